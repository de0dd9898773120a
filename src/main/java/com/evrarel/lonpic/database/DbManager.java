/*
 * Keeps one process-wide database connection. getInstance creates the shared manager on its first
 * call and opens it, and the static getDatabase hands that connection to the table classes. The
 * inner helper creates the three tables when the database file is first made, and replays the
 * statement lists in upgradeSqls when the schema version rises. close releases the connection and
 * clears the helper, so a later getInstance opens it again.
 */
package com.evrarel.lonpic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrarel.lonpic.database.table.BorderTable;
import com.evrarel.lonpic.database.table.ShareInfoTable;
import com.evrarel.lonpic.database.table.TemplateTable;

public class DbManager {
	
    /**
     * Shared manager, set on the first getInstance call and never replaced, so the context passed
     * on that first call is the one kept.
     */
    private static DbManager instance;
    private DatabaseOpenHelper helper;
    private SQLiteDatabase database;
    private Context context;

    /**
     * Upgrade statements by step: entry v-1 holds the statements that move version v to v+1, so
     * the array needs one entry per version step.
     */
    public static final String[][] upgradeSqls= new String[][] {
    		new String[0] // 1 -> 2
    };
    
    public DbManager(Context context){
        this.context=context;
    }

    /**
     * Returns the connection opened by getInstance, so getInstance must have run first.
     */
    public static SQLiteDatabase getDatabase() {
        return instance.database;
    }

    public static DbManager getInstance(Context context){
        if (instance == null) {
            instance = new DbManager(context);
        }
        // Runs on every call, which reopens the connection after close because open only acts
        // while helper is null.
        instance.open();
        return instance;
    }

    private void open(){
        if (helper == null) {
            helper = new DatabaseOpenHelper(context);
            database = helper.getWritableDatabase();
        }
    }

    public void close() {
        if (helper != null) {
            database.close();
            helper.close();
            // Clearing helper is what lets the next open call create a fresh helper and
            // connection.
            helper = null;
        }
    }

    public class DatabaseOpenHelper extends SQLiteOpenHelper{
    	
    	DatabaseOpenHelper(Context context){
            // Schema version 1; raising this number makes onUpgrade replay upgradeSqls from the
            // stored version.
            super(context, "long_photo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            TemplateTable.createTable(db);
            BorderTable.createTable(db);
            ShareInfoTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Example: going from version 1 to 3 runs upgradeSqls[0] and then upgradeSqls[1], in
            // that order.
            for (int v=oldVersion; v<newVersion; v++) {
            	String[] upgradeSqlsWithVersion = upgradeSqls[v-1];
            	
            	for (String sql : upgradeSqlsWithVersion) {
            		db.execSQL(sql);
            	}
            }
        }
    	
    }
}
