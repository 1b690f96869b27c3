/*
 * Activity listing groups through GroupAdapter, with the same layout, filter box and banner check
 * as the contact list. Here each text change makes the adapter reload itself for the new filter
 * text through refresh, and the adapter is then set on the list again.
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
import fr.aldetra.android.callerid.adapter.GroupAdapter;
import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;

public class GroupList extends Activity {
	private AdBannerView adBanner;
	private ListView listView;
	private EditText filterBox;
	private GroupAdapter adapter;

	private void applyFilter() {
		adapter.refresh(this, filterBox.getText().toString());
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig appConfig = new AppConfig(this);
		setContentView(R.layout.cilist);
		LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.CILL);
		String paid_device_id = ContactUtils.loadStoredData(getApplicationContext());
		// The banner is hidden only when the stored value equals appConfig.device with every regex
		// match of the ANDROID_ID removed; otherwise a new banner is added.
		if (paid_device_id.contentEquals(appConfig.device.replaceAll(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), ""))) {
			bannerContainer.removeAllViews();
			bannerContainer.setVisibility(View.GONE);
		} else {
			bannerContainer.removeAllViews();
			adBanner = new AdBannerView(this, this);
			bannerContainer.addView(adBanner);
		}
		filterBox = (EditText) findViewById(R.id.CIETFilter);
		// Cleared before the watcher is attached, so no applyFilter runs while adapter is still
		// null.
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
		listView = (ListView) findViewById(R.id.LV);
		adapter = new GroupAdapter(this);
		listView.setAdapter(adapter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the banner was hidden, so there is nothing to pause.
		if (adBanner != null) {
			adBanner.pause();
		}
	}
}
