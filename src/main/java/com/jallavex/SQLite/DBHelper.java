/*
 * Opens the tora.sqlite database at schema version 1 and, when the file is first created, runs
 * DBManager's CLASES statement to build its one table.
 */
package com.jallavex.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	
    private static final int DB_SCHEME_VERSION = 1;
    private static final String DB_NAME = "tora.sqlite";
    
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_SCHEME_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase defaultDB) {
         defaultDB.execSQL(DBManager.CREATE_TABLE_CLASES);
    }
    
    /**
     * Left empty, so raising DB_SCHEME_VERSION would run no migration on an existing database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
}
