/*
 * Builds the four caller-id tables the first time the database file is created, using the version
 * 1 CREATE TABLE statement of each row class.
 */
package fr.aldetra.android.callerid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PeopleRow.createTableSql(1));
        db.execSQL(NumberRow.createTableSql(1));
        db.execSQL(GroupRow.createTableSql(1));
        db.execSQL(OpcodeRow.createTableSql(1));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is passed to createTableSql, which holds SQL for version 1 alone, so any
        // other version yields an empty string for each of the four statements.
        db.execSQL(PeopleRow.createTableSql(oldVersion));
        db.execSQL(NumberRow.createTableSql(oldVersion));
        db.execSQL(GroupRow.createTableSql(oldVersion));
        db.execSQL(OpcodeRow.createTableSql(oldVersion));
    }

}
