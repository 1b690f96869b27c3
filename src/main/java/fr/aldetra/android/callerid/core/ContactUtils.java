/*
 * Static helpers that tie the phone's contacts to the app's own CallerDao rules. Numbers are
 * matched through the PhoneLookup filter URI, and the stored hide codes (per number, per contact,
 * per group) become a Policy through policyFromState. The class also checks permissions and finds
 * other non-system apps that hold PROCESS_OUTGOING_CALLS. It copies callerid.db to and from
 * external storage, and it reads and writes the AES-encrypted per-device file keyed by the
 * "device" preference. log has an empty body, so its calls have no effect.
 */
package fr.aldetra.android.callerid.core;

import static android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME;
import static android.provider.ContactsContract.PhoneLookup.NUMBER;
import static android.provider.ContactsContract.PhoneLookup._ID;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import fr.aldetra.android.callerid.core.Modes.PermissionType;
import fr.aldetra.android.callerid.core.Modes.Policy;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.GroupRow;
import fr.aldetra.android.callerid.db.NumberRow;
import fr.aldetra.android.callerid.db.PeopleRow;
import fr.aldetra.android.callerid.info.AppEntry;
import fr.aldetra.android.callerid.info.ContactInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ContactUtils
{
	public static int getSavedState(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns -9999 when no "state" value is stored.
		return prefs.getInt("state", -9999);
	}

	// State codes: 5 = don't care, 6 = hide, 7 = show
	public static Policy policyFromState(int state)
	{
		Policy policy = Policy.DONTCARE;
		switch (state)
		{
			case 5:
				policy = Policy.DONTCARE; break;
			case 6:
				policy = Policy.HIDE; break;
			case 7:
				policy = Policy.SHOW; break;
		}
		// Any other state, such as -9999 from getSavedState, yields DONTCARE.
		return policy;
	}

	public static InputStream openContactPhoto(Context context, long contactId)
	{
		Uri uri;
		Cursor cursor;
		
		try
		{
			// Queries the contact's Data rows of the photo MIME type only to test that one exists.
			// The cursor is closed before the photo stream is opened.
			cursor = context.getContentResolver().query(
			    ContactsContract.Data.CONTENT_URI,
			    null,
			    ContactsContract.Data.CONTACT_ID + "=" + String.valueOf(contactId)
			    + " AND " + ContactsContract.Data.MIMETYPE + "='"
			    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
			if (cursor == null)
				return null;
			boolean found = cursor.moveToFirst();
			cursor.close();
			if (!found)
				return null;

			uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		// Returns null when the query fails or finds no photo row. The Contacts API call can also
		// return null when the contact has no photo.
		return ContactsContract.Contacts.openContactPhotoInputStream(
		    context.getContentResolver(), uri);
	}

	public static String buildDialCode(final Context context, final String number, boolean shouldHide)
	{
		// A new AppConfig reads the latest committed codes on each call. With the defaults,
		// shouldHide true turns "0123" into "#31#0123".
		final AppConfig config = new AppConfig(context);
		if (shouldHide)
			return config.hideCode + number;
		return config.showCode + number;
	}

	public static void log(String v)
	{
	}

	public static boolean hasPermission(final Context context, PermissionType type)
	{

		// Returns false only when the matching permission is PERMISSION_DENIED. Any other result,
		// for either type, returns true.
		switch (type)
		{
			case CONTACT:
			{
				if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
					return false;
				break;
			}
			case PHONE:
			{
				if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED)
					return false;
				break;
			}
		}
		return true;
	}

	public static boolean isInContacts(Context context, String query)
	{

		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		    Uri.encode(query));
		// The number is URI-encoded into the filter path. True means at least one contact row
		// matched.
		Cursor cursor = cr.query(uri, new String[]
		{DISPLAY_NAME, NUMBER}, NUMBER, new String[]
		{query}, "");
		// A null cursor throws here.
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	public static Cursor queryGroups(Context context)
	{
		String[] groupColumns = new String[]
		{Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME};
		// Sorted by account name, then title. The caller owns the returned cursor and must close
		// it.
		return context.getContentResolver().query(Groups.CONTENT_URI, groupColumns, null, null,
		    Groups.ACCOUNT_NAME + "," + Groups.TITLE + " ASC");
	}

	public static String lookupDisplayName(Context context, String query)
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		    Uri.encode(query));
		Cursor cursor = cr.query(uri, new String[]
		{DISPLAY_NAME, NUMBER, Phone.IN_VISIBLE_GROUP}, NUMBER, new String[]
		{query}, "");
		// Uses the display name of the first match. With no match, the query string itself is
		// returned, so "0123" comes back as "0123".
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			query = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
		}
		cursor.close();
		return query;
	}

	public static ContactInfo lookupContact(Context context, String query)
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		    Uri.encode(query));
		Cursor cursor = cr.query(uri, new String[]
		{DISPLAY_NAME, NUMBER, Phone._ID, Phone.PHOTO_ID}, NUMBER, new String[]
		{query}, "");

		ContactInfo info = null;
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			// The PhoneLookup _ID of the first match is used to fetch the full Contacts row.
			String id = cursor.getString(cursor.getColumnIndex(Phone._ID));

			Cursor contactCursor = cr.query(Contacts.CONTENT_URI, new String[]
			{Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, Contacts._ID}, Contacts._ID + "=" + id,
			    null, null);
			// Prefers the Contacts row. If that row is missing, the ContactInfo is built from the
			// lookup row. With no match at all, it is built from null, so this method never
			// returns null.
			if (contactCursor != null && contactCursor.getCount() > 0)
			{
				contactCursor.moveToFirst();
				info = new ContactInfo(contactCursor, query);
			}
			else
			{
				info = new ContactInfo(cursor, query);
			}
			if (contactCursor != null)
				contactCursor.close();
		}
		else
		{
			info = new ContactInfo(null, query);
		}
		cursor.close();
		return info;
	}

	public static String loadStoredData(Context context)
	{
		final AppConfig config = new AppConfig(context, false);
		String data = "";
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(
			    context.openFileInput(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID).concat(".dat"))));
			String line = null;
			StringBuffer buff = new StringBuffer();

			// Lines are joined without separators before decryption with the "device" key. Any
			// failure, including a missing file, leaves the result as "".
			while ((line = br.readLine()) != null)
			{
				buff.append(line);
			}
			data = AesCrypto.decrypt(config.device, buff.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	public static Policy getPolicyForNumber(Context context, String number)
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		    Uri.encode(number));
		Cursor cursor = cr.query(uri, new String[]
		{_ID, NUMBER}, NUMBER, new String[]
		{number}, "");
		Policy policy = Policy.DONTCARE;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();

			log(cursor.getString(cursor.getColumnIndex(_ID)));
			// Looks up the per-contact rule by the first match's contact id. DONTCARE stays when
			// there is no match or no stored row.
			PeopleRow peopleRow = new CallerDao(context)
			.findPeople(cursor.getInt(cursor.getColumnIndex(_ID)));
			if (peopleRow != null)
				policy = ContactUtils.policyFromState(peopleRow.hide);
		}
		cursor.close();
		return policy;
	}

	public static boolean hasOutgoingCallApps(Context context)
	{
		boolean res = false;
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		// Scans every installed app without stopping early. The result is true if at least one
		// passes isOutgoingCallHandler.
		for (ApplicationInfo app : apps)
		{
			if (ContactUtils.isOutgoingCallHandler(context, app.packageName))
			{
				log("Outgoing KO : " + app.packageName);
				res = true;
			}
		}
		return res;
	}

	public static Policy getGroupPolicy(Context context, String number)
	{
		int policy = 0, result = 0, defaultP = 0;

		CallerDao dao = new CallerDao(context);
		AppConfig config = new AppConfig(context);
		// defaultP starts as 1 only when defaultPolicy is 1, and later holds the direction of the
		// first group that matched.
		defaultP = (config.defaultPolicy == 1) ? 1 : 0;

		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		    Uri.encode(number));
		Cursor cursor = cr.query(uri, new String[]
		{_ID}, NUMBER, new String[]
		{number}, "");

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();

			Cursor contactCursor = cr.query(Contacts.CONTENT_URI, new String[]
			{Contacts.DISPLAY_NAME}, Contacts._ID + "=" + cursor.getString(cursor.getColumnIndex(_ID)),
			    null, null);

			// The Contacts row is read only to confirm the contact exists. Group membership is
			// looked up by the PhoneLookup _ID.
			if (contactCursor.getCount() > 0)
			{
				contactCursor.moveToFirst();
				log(contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME)));

				Cursor membershipCursor = context.getContentResolver().query(Data.CONTENT_URI,
				    new String[]
				    {Data._ID, GroupMembership.GROUP_ROW_ID},
				    ContactsContract.Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID
				    + " = ?",
				    new String[]
				    {GroupMembership.CONTENT_ITEM_TYPE,
				        cursor.getString(cursor.getColumnIndex(_ID))}, null);

				if (membershipCursor.getCount() > 0)
				{
					membershipCursor.moveToFirst();
			
					GroupRow groupRow;
					// moveToNext after the last row sets the position equal to the count, which
					// ends the loop. Groups with no stored GroupRow are skipped.
					while (membershipCursor.getPosition() < membershipCursor.getCount())
					{
						groupRow = dao.findGroup(membershipCursor.getString(membershipCursor
								.getColumnIndex(GroupMembership.GROUP_ROW_ID)));
						if (groupRow != null)
						{
							// Once result is set, later groups are ignored. With defaultPolicy 1,
							// the first group marked 7 gives SHOW. Otherwise the first group
							// marked 6 gives HIDE. For example, defaultPolicy 1 with groups marked
							// 6 then 7 yields SHOW.
							if (config.defaultPolicy == 1) {
								if (groupRow.hide == 7 && result == 0)
								{
									if (defaultP == 1)
										result = 1;
									defaultP = 0;
								}	
							}	
							else
							{
								if (groupRow.hide == 6 && result == 0)
								{
									if (defaultP != 1)
										result = 1;
									defaultP = 1;
								}
							}
						}
						membershipCursor.moveToNext();
					}
				}
				membershipCursor.close();
			}
			contactCursor.close();
		}
		cursor.close();

		// A contact in no matching group gets code 5, which is DONTCARE.
		if (result != 0)
		{
			if (defaultP == 1)
				policy = 6;
			else
				policy = 7;	
		}
		else
			policy = 5;

		return policyFromState(policy);

	}

	public static List<AppEntry> listOutgoingApps(Context context)
	{
		List<AppEntry> apps = new ArrayList<AppEntry>();
		PackageManager packageManager = context.getPackageManager();

		List<ApplicationInfo> installedApplications = packageManager
		    .getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo applicationInfo : installedApplications)
		{
			if (ContactUtils.isOutgoingCallHandler(context, applicationInfo.packageName))
			{
				// Skips this app's own package and wraps each remaining handler in an AppEntry.
				if (!(applicationInfo.packageName.contentEquals(context.getPackageName())))
					apps.add(new AppEntry(context, applicationInfo.packageName));
			}
		}

		return apps;

	}

	public static Cursor queryGroupsFiltered(Context context, String query)
	{
		String[] groupColumns = new String[]
		{Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME};
		// The title is matched as a substring through a bound argument. Per SQL LIKE, % and _
		// typed in the query still act as wildcards.
		return context.getContentResolver().query(Groups.CONTENT_URI, groupColumns,
		    Groups.TITLE + " LIKE ?", new String[]
		    {"%" + query + "%"}, Groups.ACCOUNT_NAME + ","
		        + Groups.TITLE + " ASC");
	}

	public static void importDatabase(Context context)
	{

		try
		{

			File sd = Environment.getExternalStorageDirectory();

			// When external storage is not writable, nothing is copied and no toast is shown.
			if (sd.canWrite())
			{
				File currentDB = context.getDatabasePath("callerid.db");
				File backupDB = new File(sd, "callerid.db");

				// Opening the output stream truncates the app database before the copy.
				// Try-with-resources closes both channels even when the transfer throws.
				try (FileChannel src = new FileInputStream(backupDB).getChannel();
				    FileChannel dst = new FileOutputStream(currentDB).getChannel())
				{
					dst.transferFrom(src, 0, src.size());
				}
				Toast.makeText(context.getApplicationContext(), "Import Successful!",
				    Toast.LENGTH_SHORT).show();

			}
		}
		catch (Exception e)
		{

			// Any exception during the copy, including a missing backup file, shows the failure
			// toast instead of propagating.
			Toast.makeText(context.getApplicationContext(), "Import Failed!", Toast.LENGTH_SHORT)
			    .show();

		}
	}

	public static Modes.Policy getPolicy(Context context, String number)
	{
		// A per-number rule from CallerDao. With no stored row, the policy is DONTCARE.
		NumberRow dbrow = new CallerDao(context).findNumber(number);
		if (dbrow != null)
		{
			return ContactUtils.policyFromState(dbrow.hide);
		}
		return Policy.DONTCARE;
	}

	public static void backupDatabase(Context context)
	{

		try
		{

			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite())
			{

				File currentDB = context.getDatabasePath("callerid.db");
				File backupDB = new File(sd, "callerid.db");

				// The reverse of importDatabase: the app database overwrites callerid.db at the
				// external storage root.
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
				    FileChannel dst = new FileOutputStream(backupDB).getChannel())
				{
					dst.transferFrom(src, 0, src.size());
				}
				Toast.makeText(
				    context.getApplicationContext(),
				    "Backup Successful to " + backupDB.getAbsolutePath(),
				    Toast.LENGTH_SHORT).show();

			}
		}
		catch (Exception e)
		{

			Toast.makeText(context.getApplicationContext(),
			    "Backup Failed!", Toast.LENGTH_SHORT).show();

		}
	}

	public static void saveStoredData(Context context, String data)
	{
		final AppConfig config = new AppConfig(context, false);
		try
		{
			// MODE_PRIVATE replaces any existing file. The data is encrypted with the current
			// "device" preference, the same key loadStoredData uses. Errors are printed and
			// swallowed.
			FileOutputStream out = context.openFileOutput(
			    Settings.Secure.getString(context.getContentResolver(),
	                Settings.Secure.ANDROID_ID).concat(".dat"), Context.MODE_PRIVATE);
			String dataEnc = AesCrypto.encrypt(config.device, data);
			out.write(dataEnc.getBytes());
			out.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// A non-system app other than this one that holds PROCESS_OUTGOING_CALLS
	public static boolean isOutgoingCallHandler(Context context, String pkg)
	{

		// Checks run in order: own package, then permission, then the system flag. Only the system
		// check needs PackageInfo.
		if (context.getPackageName().equals(pkg))
			return false;

		if (context.getPackageManager().checkPermission(Manifest.permission.PROCESS_OUTGOING_CALLS, pkg) != PackageManager.PERMISSION_GRANTED)
			return false;

		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);

			ApplicationInfo appInfo = context.getPackageManager()
			    .getApplicationInfo(pkg, 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				return false;

			// These loops only pass values to log, which does nothing, so they never change the
			// result.
			if (packageInfo.receivers != null)
			{
				for (int i = 0; i < packageInfo.receivers.length; i++)
				{
					log(packageInfo.receivers[i].permission);
				}
			}

			if (packageInfo.services != null)
			{
				for (int i = 0; i < packageInfo.services.length; i++)
				{
					log(packageInfo.services[i].permission);
				}
			}

			if (packageInfo.requestedPermissions != null)
			{
				for (int i = 0; i < packageInfo.requestedPermissions.length; i++)
				{
					log(packageInfo.requestedPermissions[i]);
				}
			}
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// If getPackageInfo throws NameNotFoundException, the result is still true because both
		// earlier checks passed.
		return true;
	}
}
