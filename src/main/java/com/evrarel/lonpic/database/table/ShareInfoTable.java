/*
 * Stores per-activity share counts in share_info_tb and reads them back. createTable builds the
 * table and seeds it with starting counts. query turns rows into ShareInfo objects, filtered by a
 * WHERE clause from QueryFilter, and getFrequencies folds those rows into a map keyed by
 * ShareInfo.getKey. insert adds a new row, and update rewrites the count of rows that match a
 * package and activity pair.
 */
package com.evrarel.lonpic.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.database.QueryFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareInfoTable {
    /**
     * Nine seed rows with counts from 9 down to 1, giving these targets a starting rank before any
     * recorded use.
     */
    private static final String[] seedSqls = {
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.facebook.katana\",\"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias\",9); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.twitter.android\",\"com.twitter.android.composer.ComposerActivity\",8); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.twitter.android\",\"com.twitter.app.dm.DMActivity\",7); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.google.android.apps.plus\",\"com.google.android.libraries.social.gateway.GatewayActivity\",6); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.instagram.android\",\"com.instagram.android.activity.ShareHandlerActivity\",5); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.pinterest\",\"com.pinterest.activity.create.PinItActivity\",4); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.tencent.mm\",\"com.tencent.mm.ui.tools.ShareToTimeLineUI\",3); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.tencent.mm\",\"com.tencent.mm.ui.tools.ShareImgUI\",2); ",
            "INSERT INTO share_info_tb (package_name,activity_name, _frequency) VALUES (\"com.tencent.mobileqq\",\"com.tencent.mobileqq.activity.JumpActivity\",1); "
    };

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS share_info_tb (_id INTEGER PRIMARY KEY, package_name TEXT, activity_name TEXT, _frequency INTEGER );");

        // Seeding runs right after the table is made, so it happens when the database is first
        // created.
        for (String sql : seedSqls) {
            db.execSQL(sql);
        }
    }

    /**
     * Filters pass straight through to query, and with none every row is read. If two rows share a
     * key, the one read later wins.
     */
    public HashMap<String, Integer> getFrequencies(SQLiteDatabase db, QueryFilter... filters) {
        HashMap<String, Integer> frequencies = new HashMap<>();
        ArrayList<ShareInfo> shareInfoList = query(db, filters);
        if(shareInfoList != null && shareInfoList.size() > 0) {
            for(ShareInfo shareInfo : shareInfoList) {
                frequencies.put(ShareInfo.getKey(shareInfo) , shareInfo.frequency);
            }
        }
        return frequencies;
    }

    public void insert(SQLiteDatabase db, ShareInfo item) {
        ContentValues cv = new ContentValues();
        cv.put("package_name" , item.packageName);
        cv.put("activity_name", item.activityName);
        cv.put("_frequency", item.frequency);
        // _id is left out so that SQLite assigns it.
        db.insert("share_info_tb", null, cv);
    }


    public ArrayList<ShareInfo> query(SQLiteDatabase db,QueryFilter ...filters) {
        StringBuffer sqlBuffer = new StringBuffer(512);
        sqlBuffer.append("select * from share_info_tb");
        // buildWhere always adds at least " where 1=1 ", so the statement stays valid with no
        // filters.
        sqlBuffer.append(QueryFilter.buildWhere(filters));
        ArrayList<ShareInfo> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sqlBuffer.toString(), null);
        try {
            while (cursor.moveToNext()) {
                ShareInfo item = new ShareInfo();
                item.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                item.activityName = cursor.getString(cursor.getColumnIndex("activity_name"));
                item.frequency = cursor.getInt(cursor.getColumnIndex("_frequency"));
                list.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, including after an error.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public void update(SQLiteDatabase db, ShareInfo item)  {
        ContentValues values = new ContentValues();
        values.put("_frequency", item.frequency);
        // Bound arguments match on both package and activity. Every matching row gets the new
        // count, and no row is added when none matches.
        db.update("share_info_tb", values,
                "package_name = ? and activity_name = ?",
                new String[] { item.packageName, item.activityName });
    }
}
