/*
 * Lists device contacts that have a phone number, sorted by display name and optionally narrowed
 * to names containing a filter string. Each row shows the name, the contact photo or a default
 * picture, and a colored icon whose color comes from a PeopleRow stored through CallerDao for that
 * contact. Tapping the name or the icon advances the stored value through a ColorCycler: the first
 * tap creates and saves a PeopleRow, and later taps update it. One Cursor is shared by every
 * method, and each method moves it to the requested position before reading columns, so every read
 * depends on the last moveToPosition.
 */
package fr.aldetra.android.callerid.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import fr.aldetra.android.callerid.R;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.PeopleRow;
import fr.aldetra.android.callerid.drawable.ColorCycler;

public class ContactAdapter extends BaseAdapter {

	private Context context;

	private Cursor cursor;

	/**
	 * Holds the per-contact PeopleRow records, looked up by contact id.
	 */
	private CallerDao store;

	/**
	 * A null or empty value means no name filter.
	 */
	private String filter;

	public ContactAdapter(Context context) {
		this.store = new CallerDao(context);
		this.context = context;
		// The cursor must exist before any count or view call, because they all read it.
		loadCursor();
	}

	private void loadCursor() {
		ContentResolver cr = this.context.getContentResolver();

		// The cursor of the previous filter is closed before it is replaced.
		if (cursor != null) {
			cursor.close();
		}
		// A null filter and an empty filter both take the unfiltered query.
		if (filter == null || filter.length() == 0) {
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + ">0", null, Contacts.DISPLAY_NAME);
		} else {
			// The filter is passed as a bound argument wrapped in %, so it matches anywhere in the
			// name; for example "an" matches both "Dan" and "Jane".
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + ">0 AND " + Contacts.DISPLAY_NAME + " LIKE ?", new String[] { "%" + filter + "%" }, Contacts.DISPLAY_NAME);
		}
	}

	/**
	 * This re-queries at once, but nothing here calls notifyDataSetChanged, so the caller must do
	 * that for the list to redraw.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
		loadCursor();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return this.cursor.getCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return this.cursor.getPosition();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Moving the shared cursor is a side effect, so code that reads the cursor afterwards sees
		// this row.
		this.cursor.moveToPosition(position);
		return this.cursor.getLong(this.cursor.getColumnIndex(Contacts._ID));
	}

	/**
	 * contactId is refreshed on every bind, so the click handlers, which are created once per
	 * inflated row, act on whichever contact the recycled row now shows.
	 */
	static class ContactHolder {
		protected TextView nameView;
		protected ImageView iconView;
		protected QuickContactBadge photoBadge;
		protected int contactId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		// This must run first, because every column read below comes from the row the cursor
		// points at.
		this.cursor.moveToPosition(position);
		ContactUtils.log(String.valueOf(position));
		final int contactId = this.cursor.getInt(this.cursor.getColumnIndex(ContactsContract.Contacts._ID));
		ContactUtils.log(String.valueOf(contactId) + ":" + this.cursor.getString(this.cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		// Listeners are attached only when a row is first inflated; they read the holder rather
		// than the position, so they still act on the right contact after the row is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.contact_item, null);
			final ContactHolder holder = new ContactHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.CIName);
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The icon's tag holds the PeopleRow loaded at bind time, or null when no row
					// was stored for the contact.
					PeopleRow prow = (PeopleRow) holder.iconView.getTag();

					if (prow == null) {
						// The store is checked again before a new row is made. A new value starts
						// the cycler at 5 and calls next once, so the saved value is whatever
						// follows 5.
						prow = ContactAdapter.this.store.findPeople(holder.contactId);
						if (prow == null) {
							prow = new PeopleRow();
						}
						ColorCycler pcc = new ColorCycler(5);
						pcc.next();
						prow.hide = pcc.getValue();
						prow.idPeople = holder.contactId;
						prow.lib = holder.nameView.getText().toString();
						ContactUtils.log("People NEW : " + prow.lib + ":" + String.valueOf(prow.idPeople) + ":" + String.valueOf(holder.contactId));
						ContactAdapter.this.store.savePeople(prow);
						// The saved row is read back into the tag, so the next tap takes the
						// update branch.
						holder.iconView.setTag(ContactAdapter.this.store.findPeople(holder.contactId));
						holder.iconView.setImageDrawable(ContactAdapter.this.context.getResources().getDrawable(pcc.getDrawableId()));
					} else if (prow != null) {
						// Later taps advance from the stored value, persist it with updatePeople
						// and redraw the icon to match.
						ColorCycler pcc = new ColorCycler(prow.hide);
						pcc.next();
						prow.hide = pcc.getValue();
						ContactAdapter.this.store.updatePeople(prow);
						ContactUtils.log("People : " + prow.lib + " : " + String.valueOf(prow.idPeople) + ":" + String.valueOf(holder.contactId) + ":" + String.valueOf(contactId));
						holder.iconView.setImageDrawable(ContactAdapter.this.context.getResources().getDrawable(pcc.getDrawableId()));
					}

				}
			});

			holder.iconView = (ImageView) convertView.findViewById(R.id.CICB);

			holder.photoBadge = (QuickContactBadge) convertView.findViewById(R.id.CIQCB);
			// The badge gets an empty click listener, so tapping the photo does nothing here.
			holder.photoBadge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// This repeats the name handler, so tapping either the name or the icon cycles the
			// same contact's value.
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					PeopleRow prow = (PeopleRow) holder.iconView.getTag();

					if (prow == null) {
						prow = ContactAdapter.this.store.findPeople(holder.contactId);
						if (prow == null) {
							prow = new PeopleRow();
						}
						ColorCycler pcc = new ColorCycler(5);
						pcc.next();
						prow.hide = pcc.getValue();
						prow.idPeople = holder.contactId;
						prow.lib = holder.nameView.getText().toString();
						ContactUtils.log("People NEW : " + prow.lib + ":" + String.valueOf(prow.idPeople) + ":" + String.valueOf(holder.contactId));
						ContactAdapter.this.store.savePeople(prow);
						holder.iconView.setTag(ContactAdapter.this.store.findPeople(holder.contactId));
						holder.iconView.setImageDrawable(ContactAdapter.this.context.getResources().getDrawable(pcc.getDrawableId()));
					} else if (prow != null) {
						ColorCycler pcc = new ColorCycler(prow.hide);
						pcc.next();
						prow.hide = pcc.getValue();
						ContactAdapter.this.store.updatePeople(prow);
						ContactUtils.log("People : " + prow.lib + " : " + String.valueOf(prow.idPeople) + ":" + String.valueOf(holder.contactId) + ":" + String.valueOf(contactId));
						holder.iconView.setImageDrawable(ContactAdapter.this.context.getResources().getDrawable(pcc.getDrawableId()));
					}

				}
			});
			convertView.setTag(holder);
			// The tag is refreshed on every bind, here and in the else branch; otherwise a
			// recycled row would cycle the previous contact's record.
			holder.iconView.setTag(this.store.findPeople(contactId));
		} else {
			final ContactHolder holder = (ContactHolder) convertView.getTag();
			holder.iconView.setTag(this.store.findPeople(contactId));
		}

		final ContactHolder holder = (ContactHolder) convertView.getTag();

		holder.nameView.setText(this.cursor.getString(this.cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

		// A non-null PHOTO_ID marks a contact with a photo, which is decoded from the stream
		// ContactUtils.openContactPhoto returns.
		if (this.cursor.getString(this.cursor.getColumnIndex(Contacts.PHOTO_ID)) != null) {

			Bitmap bmp = BitmapFactory.decodeStream(ContactUtils.openContactPhoto(this.context, this.cursor.getInt(this.cursor.getColumnIndex(ContactsContract.Contacts._ID))));

			holder.photoBadge.setImageBitmap(bmp);

		} else {
			holder.photoBadge.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_contact_picture));
		}

		// Contacts with a stored row show the icon for their saved value; the others show the icon
		// for a cycler at 5 that has not been advanced.
		if (this.store.findPeople(this.cursor.getInt(this.cursor.getColumnIndex(ContactsContract.Contacts._ID))) != null) {
			ColorCycler pcc = new ColorCycler(this.store.findPeople(contactId).hide);
			holder.iconView.setImageDrawable(this.context.getResources().getDrawable(pcc.getDrawableId()));
		} else {
			ColorCycler pcc = new ColorCycler(5);
			holder.iconView.setImageDrawable(this.context.getResources().getDrawable(pcc.getDrawableId()));
		}

		// This is set after binding, so the handlers work on this row's contact.
		holder.contactId = contactId;

		// Odd positions get the alternate background: position 3 gives 3 & 1 == 1 and is shaded,
		// while position 4 stays transparent.
		convertView.setBackgroundColor((position & 1) == 1 ? this.context.getResources().getColor(R.color.LISTBACKGROUNDALT) : Color.TRANSPARENT);

		return convertView;
	}
}
