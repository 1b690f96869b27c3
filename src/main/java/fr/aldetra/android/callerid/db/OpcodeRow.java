/*
 * Holds one row of the opcode table, with name, show, hide and key all kept as text. The Cursor
 * constructor reads a row, toContentValues writes one back, and createTableSql gives the version 1
 * schema.
 */
package fr.aldetra.android.callerid.db;

import android.content.ContentValues;
import android.database.Cursor;

public class OpcodeRow {
    public int id;
    public String name;
    /**
     * Stored in the column opcshow, so this field and its column do not share a name.
     */
    public String show;
    public String hide;
    /**
     * The DAO uses key to find, update and decide on inserting opcode rows, so it acts as the
     * row's identity rather than id.
     */
    public String key;

    public OpcodeRow() {

    }

    public OpcodeRow(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("opid"));
        this.name = c.getString(c.getColumnIndex("opname"));
        this.show = c.getString(c.getColumnIndex("opcshow"));
        this.hide = c.getString(c.getColumnIndex("ophide"));
        this.key = c.getString(c.getColumnIndex("opkey"));
    }

    public OpcodeRow(String name, String show, String hide, String key) {
        this.name = name;
        this.show = show;
        this.hide = hide;
        this.key = key;
    }

    /**
     * opid is not written, so inserts get an autoincremented id and updates by opkey leave it
     * unchanged.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("opname", this.name);
        values.put("opcshow", this.show);
        values.put("ophide", this.hide);
        values.put("opkey", this.key);
        return values;
    }

    public static String createTableSql(int version) {
        String sql = "";

        switch (version) {
            case 1:
                sql = "CREATE TABLE opcode (opid INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "opname TEXT, "
                        + "opcshow TEXT, "
                        + "ophide TEXT, "
                        + "opkey TEXT)";
                break;

            default:
                break;
        }

        return sql;
    }
}
