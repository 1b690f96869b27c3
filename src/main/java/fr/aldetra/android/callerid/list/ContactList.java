/*
 * Activity listing contacts through ContactAdapter, narrowed by the text typed into the filter
 * box, with an ad banner at the top unless the device passes the stored-value check. Each text
 * change passes the whole filter string to the adapter and attaches the adapter to the list again.
 * The banner is created only when the check fails, and onDestroy pauses it.
 */
package fr.aldetra.android.callerid.list;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.aldetra.android.callerid.AdBannerView;
import fr.aldetra.android.callerid.R;
import fr.aldetra.android.callerid.adapter.ContactAdapter;
import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;

public class ContactList extends Activity {
	private AdBannerView adBanner;
	private ListView listView;
	private EditText filterBox;
	private ContactAdapter adapter;

	private void applyFilter() {
		ContactUtils.log("Contact filter " + filterBox.getText().toString());
		// Setting the adapter again makes the ListView rebuild its rows from the newly filtered
		// adapter.
		adapter.setFilter(filterBox.getText().toString());
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig appConfig = new AppConfig(this);
		setContentView(R.layout.cilist);
		LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.CILL);
		filterBox = (EditText) findViewById(R.id.CIETFilter);
		// Cleared before the watcher is added, so this change does not call applyFilter while
		// adapter is still null.
		filterBox.setText("");
		filterBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				applyFilter();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		String paid_device_id = ContactUtils.loadStoredData(getApplicationContext());
		// replaceAll treats the device's ANDROID_ID as a regular expression and removes every
		// match from appConfig.device; only an exact match with the stored value hides the banner.
		if (paid_device_id.contentEquals(appConfig.device.replaceAll(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), ""))) {
			bannerContainer.removeAllViews();
			bannerContainer.setVisibility(View.GONE);
		} else {
			bannerContainer.removeAllViews();
			adBanner = new AdBannerView(this, this);
			bannerContainer.addView(adBanner);
		}

		listView = (ListView) findViewById(R.id.LV);
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adBanner stays null when the banner branch was not taken.
		if (adBanner != null) {
			adBanner.pause();
		}
	}
}
