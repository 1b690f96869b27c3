/*
 * Holds one row of the number table: the Cursor constructor reads a query row, toContentValues
 * writes it back, and createTableSql describes the table for version 1.
 */
package fr.aldetra.android.callerid.db;

import android.content.ContentValues;
import android.database.Cursor;

public class NumberRow {
    public int id;
    public int hide;
    public int idNumber;
    public String number;

    public NumberRow() {

    }

    public NumberRow(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("n_id"));
        this.idNumber = c.getInt(c.getColumnIndex("n_id_number"));
        this.hide = c.getInt(c.getColumnIndex("n_hide"));
        this.number = c.getString(c.getColumnIndex("n_number"));
    }

    /**
     * id and idNumber stay at 0 here; CallerDao.saveNumber copies in the stored id when the number
     * text is already saved.
     */
    public NumberRow(String number, int hide) {
        this.number = number;
        this.hide = hide;
    }

    /**
     * n_id is left out, so an insert gets an autoincremented key and an update, which matches on
     * n_id, never rewrites it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("n_id_number", this.idNumber);
        values.put("n_hide", this.hide);
        values.put("n_number", this.number);
        return values;
    }

    public static String createTableSql(int version) {
        String sql = "";

        switch (version) {
            case 1:
                sql = "CREATE TABLE number ("
                        + "n_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "n_id_number INT,"
                        + "n_number TEXT,"
                        + "n_hide INT)";
                break;

            default:
                break;
        }

        return sql;
    }

}
