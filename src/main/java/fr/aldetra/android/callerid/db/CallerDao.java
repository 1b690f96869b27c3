/*
 * Reads and writes the people, number, groups and opcode tables of callerid.db through a
 * DatabaseHelper at schema version 1. Every public method opens the database for its own work and
 * closes it before returning, so no handle stays open between calls. The save methods first look a
 * row up by its business key, then either copy the stored primary id into the given row and update
 * it, or insert it as new. Find and list methods turn cursor rows into row objects through their
 * Cursor constructors.
 */
package fr.aldetra.android.callerid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CallerDao {

    private DatabaseHelper helper;

    /**
     * Shared handle set by openReadable or openWritable and released by close; every method opens
     * it before use because a previous call has already closed it.
     */
    private SQLiteDatabase database;

    public CallerDao(Context context) {
        this.helper = new DatabaseHelper(context, "callerid.db", null, 1);
    }

    private void openReadable() {
        database = helper.getReadableDatabase();
    }

    private void openWritable() {
        database = helper.getWritableDatabase();
    }

    /**
     * Closing happens only when a handle exists and is still open, so a second call in the same
     * method, as when a save runs an update that already closed, does nothing.
     */
    private void close() {
        if (database != null && database.isOpen()) {
            database.close();
            helper.close();
        }
    }

    /**
     * Matches the external person id in p_idpeople, not the primary key p_id; gives null when no
     * row matches and the first row when several do.
     */
    public PeopleRow findPeople(int idPeople) {
        openReadable();

        PeopleRow row = null;
        Cursor cursor = database.rawQuery("SELECT * FROM people WHERE p_idpeople=?",
                new String[]{String.valueOf(idPeople)});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            row = new PeopleRow(cursor);
        }

        cursor.close();

        close();

        return row;
    }

    public NumberRow findNumber(String number) {
        openReadable();
        NumberRow row = null;
        Cursor cursor = database.rawQuery("SELECT * FROM number WHERE n_number=?", new String[]{number});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            row = new NumberRow(cursor);
        }

        cursor.close();

        close();

        return row;
    }

    /**
     * Matches on the primary key p_id, so row.id must already hold the stored id; toContentValues
     * leaves p_id out, so the key itself is never rewritten.
     */
    public void updatePeople(PeopleRow row) {
        openWritable();

        database.update("people", row.toContentValues(),
                "p_id=?",
                new String[]{String.valueOf(row.id)});

        close();
    }

    public void updateGroup(GroupRow row) {
        openWritable();

        database.update("groups", row.toContentValues(),
                "g_id=?",
                new String[]{String.valueOf(row.id)});

        close();
    }

    public void updateOpcode(OpcodeRow row) {
        openWritable();

        // Opcode rows are matched by opkey rather than by primary id, so no stored id has to be
        // copied into the row first.
        database.update("opcode", row.toContentValues(),
                "opkey=?",
                new String[]{row.key});

        close();
    }

    public void updateNumber(NumberRow row) {
        openWritable();

        database.update("number", row.toContentValues(),
                "n_id=?",
                new String[]{String.valueOf(row.id)});
        close();
    }

    public void savePeople(PeopleRow row) {
        // The lookup opens and closes its own handle, which is why a writable handle is opened
        // again afterwards.
        PeopleRow res = findPeople(row.idPeople);

        openWritable();

        if (res != null) {
            // The update matches the stored row's primary id, which a new row object lacks.
            row.id = res.id;
            updatePeople(row);
        } else {
            database.insert("people", null, row.toContentValues());
        }

        close();
    }

    public List<NumberRow> listNumbers() {
        List<NumberRow> rows = new ArrayList<NumberRow>();
        NumberRow row;

        openReadable();

        Cursor cursor = database.rawQuery("SELECT * FROM number ORDER BY n_number", new String[]{});

        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.getPosition() < cursor.getCount()) {
                row = new NumberRow(cursor);
                rows.add(row);
                cursor.moveToNext();
            }
        }

        cursor.close();

        close();

        return rows;
    }

    public List<OpcodeRow> listOpcodes() {
        List<OpcodeRow> rows = new ArrayList<OpcodeRow>();
        OpcodeRow opcode;

        openReadable();

        Cursor cursor = database.rawQuery("SELECT * FROM opcode ORDER BY opname", null);

        // The count check makes an empty table return an empty list without reading from the
        // cursor.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (cursor.getPosition() < cursor.getCount()) {
                opcode = new OpcodeRow(cursor);
                rows.add(opcode);
                cursor.moveToNext();
            }

        }

        cursor.close();

        close();

        return rows;
    }

    public List<NumberRow> searchNumbers(String query) {
        List<NumberRow> rows = new ArrayList<NumberRow>();
        NumberRow row;

        openReadable();

        // The query is wrapped in percent signs, so "0612" becomes "%0612%" and matches any stored
        // number containing those digits; a % or _ typed into the query also acts as a LIKE
        // wildcard.
        Cursor cursor = database.rawQuery("SELECT * FROM number WHERE n_number LIKE ? ORDER BY n_number",
                new String[]{"%" + query + "%"});

        if (cursor != null) {
            cursor.moveToFirst();

            while (cursor.getPosition() < cursor.getCount()) {
                row = new NumberRow(cursor);
                rows.add(row);
                cursor.moveToNext();
            }
        }
        cursor.close();
        close();
        return rows;
    }

    public void saveGroup(GroupRow row) {
        // Groups are found by g_id_group, passed as the text of idGroup; when found, the stored
        // g_id is copied in because updateGroup matches on g_id.
        GroupRow res = findGroup(String.valueOf(row.idGroup));

        openWritable();

        if (res != null) {
            row.id = res.id;
            updateGroup(row);
        } else {
            database.insert("groups", null, row.toContentValues());
        }

        close();
    }

    public void saveOpcode(OpcodeRow row) {
        // An existing key is updated in place and a missing one is inserted, so rows written
        // through this method keep opkey unique.
        OpcodeRow result = findOpcode(row.key);

        if (result != null) {
            // the opcode with key "19990000" is never updated
            if (!"19990000".equals(row.key)) {
                updateOpcode(row);
            }
        } else {
            openWritable();
            database.insert("opcode", null, row.toContentValues());
            close();
        }
    }

    public void saveNumber(NumberRow row) {
        // Numbers are matched on the exact text of n_number, so the same number written in two
        // formats ends up as two rows.
        NumberRow res = findNumber(row.number);

        if (res != null) {
            row.id = res.id;
            updateNumber(row);
        } else {
            openWritable();
            database.insert("number", null, row.toContentValues());
        }

        close();
    }

    public GroupRow findGroup(String idGroup) {
        openReadable();

        GroupRow row = null;

        Cursor cursor = database.rawQuery("SELECT * FROM groups WHERE g_id_group=?",
                new String[]{idGroup});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            row = new GroupRow(cursor);
        }

        cursor.close();

        close();

        return row;
    }

    public OpcodeRow findOpcode(String key) {
        OpcodeRow row = null;

        openReadable();

        Cursor cursor = database.rawQuery("SELECT * FROM opcode WHERE opkey=?", new String[]{key});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            row = new OpcodeRow(cursor);
        }

        cursor.close();

        close();

        return row;
    }
}
