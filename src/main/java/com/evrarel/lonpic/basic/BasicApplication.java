/*
 * Application subclass that publishes itself through a static getInstance, records the main
 * thread, and opens the DbManager at startup, closing it on termination.
 */
package com.evrarel.lonpic.basic;

import android.app.Application;
import android.os.Handler;

import com.evrarel.lonpic.database.DbManager;

public class BasicApplication extends Application {
	private static BasicApplication instance;
	private Handler handler = new Handler();

	private Thread mainThread;

	public static BasicApplication getInstance() {
		return instance;
	}

	private DbManager database;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		instance.mainThread = Thread.currentThread();
		try {

			database = DbManager.getInstance(this);

			// Calls getVersion on the database right away, so problems appear at startup; any
			// exception is only printed and startup continues.
			DbManager.getDatabase().getVersion();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if(database !=null) {
			database.close();
		}
	}
}
