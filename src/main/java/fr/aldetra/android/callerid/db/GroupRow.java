/*
 * Maps one row of the groups table to public fields and back: the Cursor constructor reads a query
 * result, toContentValues builds the values for an insert or update, and createTableSql gives the
 * schema.
 */
package fr.aldetra.android.callerid.db;

import android.content.ContentValues;
import android.database.Cursor;

public class GroupRow {
    public int id;
    public int idGroup;
    /**
     * A group built with the empty constructor starts with hide at 5 until a stored value replaces
     * it.
     */
    public int hide = 5;

    public GroupRow() {

    }

    public GroupRow(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("g_id"));
        this.idGroup = c.getInt(c.getColumnIndex("g_id_group"));
        this.hide = c.getInt(c.getColumnIndex("g_hide"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // g_id is left out, so an insert gets an autoincremented key and an update never changes
        // it.
        values.put("g_id_group", this.idGroup);
        values.put("g_hide", this.hide);

        return values;
    }

    public static String createTableSql(int version) {
        String sql = "";

        switch (version) {
            case 1:
                sql = "CREATE TABLE groups (g_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "g_id_group INT,"
                        + "g_hide INT)";
                break;

            default:
                break;
        }

        return sql;
    }

}
