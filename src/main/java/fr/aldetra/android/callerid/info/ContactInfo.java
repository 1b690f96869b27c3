/*
 * Builds a caller record from the row a contacts cursor currently points at, taking name, id and
 * photo id from whichever display-name column set the cursor holds.
 */
package fr.aldetra.android.callerid.info;

import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactInfo {

	public String id = "0";
	public String number = "";
	public String name = "";
	public String photoId = null;

	/**
	 * Instantiates a new contact info.
	 * 
	 * @param phones
	 *            the phones
	 * @param unknownNumber
	 *            the unknown number
	 */
	public ContactInfo(Cursor phones, String unknownNumber) {
		super();
		// number is always the given number; with a null or empty cursor, or no display-name
		// column, id stays "0", name stays empty and photoId stays null.
		this.number = unknownNumber;

		if (phones == null || phones.getCount() == 0)
			return;
		if (phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) != -1) {
			// Reads the current row without moving the cursor, so the caller must already have
			// positioned it on a row.
			this.name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			this.id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
			this.photoId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
		} else if (phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME) != -1) {
			this.name = phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			this.id = phones.getString(phones.getColumnIndex(ContactsContract.Data._ID));
			this.photoId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
		}
	}
}
