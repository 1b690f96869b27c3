/*
 * Prepares the Robolectric application as a device would be before the app runs, and fills its
 * contacts for tests. setUp must come first: it writes the secure ANDROID_ID, registers
 * ContactsProvider under the contacts authority and binds the billing intent to a StoreBilling
 * binder. contact and group then insert through the application's content resolver, which reaches
 * that provider. The id that contact returns is what group takes as a member.
 */
package fr.aldetra.android.callerid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.Settings;

import com.android.providers.contacts.ContactsProvider;
import com.android.vending.billing.StoreBilling;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part, done before the app starts as a phone would have it: an ANDROID_ID, the
 * contacts provider and the Play store's billing service.
 */
final class Phone {

	/**
	 * Fixed, so any code reading Settings.Secure.ANDROID_ID gets the same value on every run.
	 */
	static final String ANDROID_ID = "5e1f00d2a7c4b391";

	/**
	 * Only static helpers; no instance is ever made.
	 */
	private Phone() {
	}

	/**
	 * Returns the same application that the tests then use, so the settings, provider and binding
	 * made here are the ones the app sees.
	 */
	static Application setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// Without this registration, resolver calls on contacts URIs, including insert below, have
		// no provider to reach.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		bindStore(app, new StoreBilling(app));
		return app;
	}

	/** A contact with one phone number, as the phone's address book would hold it. */
	static long contact(String name, String number) {
		ContentValues row = new ContentValues();
		row.put(Contacts.DISPLAY_NAME, name);
		// ContactsProvider keeps what is inserted and defaults has_phone_number to 0, so the flag
		// is set here by hand.
		row.put(Contacts.HAS_PHONE_NUMBER, 1);
		// The contact row goes in first because its id links the phone data row.
		long id = insert(Contacts.CONTENT_URI, row);
		// A fresh ContentValues keeps the contact's columns out of the data row.
		row = new ContentValues();
		row.put(Data.CONTACT_ID, id);
		row.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		insert(Data.CONTENT_URI, row);
		return id;
	}

	/**
	 * Adds one groups row, then one membership data row per member id; with no members the group
	 * is empty, and a repeated id gives repeated rows.
	 */
	static long group(String title, long... members) {
		ContentValues row = new ContentValues();
		row.put(Groups.TITLE, title);
		row.put(Groups.ACCOUNT_NAME, "me@phone");
		long id = insert(Groups.CONTENT_URI, row);
		for (long member : members) {
			row = new ContentValues();
			row.put(Data.CONTACT_ID, member);
			row.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			row.put(GroupMembership.GROUP_ROW_ID, id);
			insert(Data.CONTENT_URI, row);
		}
		return id;
	}

	private static long insert(android.net.Uri uri, ContentValues row) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// parseId takes the trailing id of the URI that insert returns, so a row added as
		// .../data/3 gives 3.
		return ContentUris.parseId(resolver.insert(uri, row));
	}

	/**
	 * Registers store as the binder that bindService hands back for an intent with this action and
	 * package, so the app's bind intent must carry both to receive it.
	 */
	static void bindStore(Application app, IBinder store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
	}
}
