package fr.aldetra.android.callerid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;

import fr.aldetra.android.callerid.adapter.BadAppAdapter;

/**
 * Lists the other installed apps that also catch outgoing calls; choosing one opens its page in
 * the system settings, where the user can stop or remove it.
 */
public class BadApp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new BadAppAdapter(this, new BadAppAdapter.BadAppListener() {
			@Override
			public void onAppSelected(String appPackage) {
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + appPackage)));
			}
		}));
		setContentView(list);
	}
}
