/*
 * Stand-in for the phone's contacts provider (part of the device, which Robolectric stands for but
 * does not bring), for the authority com.android.contacts. It keeps contacts, their data rows
 * (phone numbers, group memberships, photos) and groups in an SQLite database of its own, filled
 * through insert() as a phone's own contacts would be, and answers the app's queries from them.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT_PHOTO = 2, PHONE_LOOKUP = 3, GROUPS = 4, DATA = 5;
	private static final String[] TABLES = { null, "contacts", null, null, "groups", "data" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER,"
						+ " has_phone_number INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data15 BLOB)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT)");
				// A phone lookup gives the contact's own _id beside the number that matched.
				db.execSQL("CREATE VIEW phone_lookup AS SELECT c._id AS _id, c.display_name AS display_name,"
						+ " c.photo_id AS photo_id, c.in_visible_group AS in_visible_group, d.data1 AS number"
						+ " FROM contacts c JOIN data d ON d.contact_id = c._id WHERE d.mimetype = '"
						+ Phone.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int match = MATCHER.match(uri);
		switch (match) {
		case PHONE_LOOKUP:
			// The number in the path is the whole filter, as on a phone.
			return db.query("phone_lookup", projection, "number = ?", new String[] { uri.getLastPathSegment() },
					null, null, null);
		case CONTACT_PHOTO:
			return db.query("data", projection, "contact_id = ? AND mimetype = ?",
					new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE }, null, null, null);
		case CONTACTS:
		case GROUPS:
		case DATA:
			return db.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != CONTACTS && match != GROUPS && match != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLES[match], null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app changes no contact");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app removes no contact");
	}
}
