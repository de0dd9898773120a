/*
 * Creates the border_tb table, called by DbManager's helper when the database is first made. IF
 * NOT EXISTS lets a repeated call pass without error.
 */
package com.evrarel.lonpic.database.table;

import android.database.sqlite.SQLiteDatabase;

public class BorderTable {
    public static void createTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS border_tb (_id INTEGER PRIMARY KEY, _name TEXT, normal_icon TEXT, selected_icon TEXT, template_name TEXT, _sort INTEGER, update_time INTEGER)");
    }
}
