/*
 * Activity listing phone numbers read from CallerDao, with the same banner check as the other
 * lists and a filter box that uses a phone keypad. An empty filter reloads every number with
 * listNumbers, any other text goes to searchNumbers, and either way a fresh NumberAdapter replaces
 * the old one. A long press opens the system contact editor prefilled with a number from the
 * numbers list, looked up by the pressed item's id.
 */
package fr.aldetra.android.callerid.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.aldetra.android.callerid.AdBannerView;
import fr.aldetra.android.callerid.R;
import fr.aldetra.android.callerid.adapter.NumberAdapter;
import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.NumberRow;

import java.util.List;

public class NumberList extends Activity {

	private AdBannerView adBanner;
	private CallerDao numberSource;
	private ListView listView;
	/**
	 * The list that the adapter shows; openContactEditor indexes into it.
	 */
	private List<NumberRow> numbers;
	private EditText filterBox;
	private NumberAdapter adapter;

	private class CustomItemLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			openContactEditor(id);
			// Returning false reports the long click as not consumed.
			return false;
		}
	}

	private void applyFilter() {
		ContactUtils.log("Number filter " + filterBox.getText().toString());
		// Checks length rather than content, so a filter made only of spaces still goes to
		// searchNumbers.
		if (filterBox.getText().length() > 0) {
			numbers = numberSource.searchNumbers(filterBox.getText().toString());
			adapter = new NumberAdapter(this, numbers);
			listView.setAdapter(adapter);
		} else {
			numbers = numberSource.listNumbers();
			adapter = new NumberAdapter(this, numbers);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig appConfig = new AppConfig(this);
		setContentView(R.layout.cilist);
		LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.CILL);
		String paid_device_id = ContactUtils.loadStoredData(getApplicationContext());
		if (paid_device_id.contentEquals(appConfig.device.replaceAll(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), ""))) {
			bannerContainer.removeAllViews();
			bannerContainer.setVisibility(View.GONE);
		} else {
			bannerContainer.removeAllViews();
			adBanner = new AdBannerView(this, this);
			bannerContainer.addView(adBanner);
		}
		filterBox = (EditText) findViewById(R.id.CIETFilter);
		filterBox.setText("");
		// Switches the filter box to a phone keypad, since its text is passed to searchNumbers.
		filterBox.setInputType(InputType.TYPE_CLASS_PHONE);
		filterBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				applyFilter();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		listView = (ListView) findViewById(R.id.LV);
		// Built on the application context, so the DAO is not tied to this activity's context.
		numberSource = new CallerDao(getApplicationContext());
		numbers = numberSource.listNumbers();
		adapter = new NumberAdapter(this, numbers);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new CustomItemLongClickListener());

	}

	/**
	 * id is the item id that ListView passes for the pressed row; it is cast to int and used as an
	 * index into numbers.
	 */
	private void openContactEditor(long id) {

		// ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact
		// or create a new one, with the phone extra filled in.
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		addContactIntent.setType("vnd.android.cursor.item/contact");
		addContactIntent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, numbers.get((int) id).number);

		startActivity(addContactIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adBanner is set only when the banner was shown.
		if (adBanner != null) {
			adBanner.pause();
		}
	}
}
