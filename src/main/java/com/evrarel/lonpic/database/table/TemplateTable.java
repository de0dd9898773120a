/*
 * Creates the template_tb table, called by DbManager's helper when the database is first made. IF
 * NOT EXISTS makes a repeat call harmless.
 */
package com.evrarel.lonpic.database.table;

import android.database.sqlite.SQLiteDatabase;

public class TemplateTable {
    public static void createTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS template_tb (_id INTEGER PRIMARY KEY, _name TEXT, sample_icon TEXT, select_icon TEXT, _sort INTEGER, update_time INTEGER)");
    }
}
