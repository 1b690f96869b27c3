/*
 * Holds one row of the people table, with ids of 0, hide of 5 and an empty label by default. It
 * converts to and from cursor rows and gives the version 1 table schema.
 */
package fr.aldetra.android.callerid.db;

import android.content.ContentValues;
import android.database.Cursor;

public class PeopleRow {
    public int id = 0;
    public int idPeople = 0;
    public int hide = 5;
    public String lib = "";

    public PeopleRow() {

    }

    public PeopleRow(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("p_id"));
        this.idPeople = c.getInt(c.getColumnIndex("p_idpeople"));
        this.hide = c.getInt(c.getColumnIndex("p_hide"));
        // A NULL p_lib column reads back as null here and replaces the empty default.
        this.lib = c.getString(c.getColumnIndex("p_lib"));
    }

    /**
     * p_id is omitted, so an insert gets a fresh key and CallerDao.updatePeople must match on
     * row.id instead.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("p_idpeople", this.idPeople);
        values.put("p_hide", this.hide);
        values.put("p_lib", this.lib);
        return values;
    }

    public static String createTableSql(int version) {
        String sql = "";

        switch (version) {
            case 1:
                sql = "CREATE TABLE people(p_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "p_lib TEXT,p_idpeople INT,p_hide INT)";
                break;
            default:
                break;
        }

        return sql;
    }
}
