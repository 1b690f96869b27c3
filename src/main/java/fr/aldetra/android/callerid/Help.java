/*
 * Shows the help screen as a list filled by HelpAdapter, then sets up the bottom bar. When the
 * stored data from ContactUtils differs from the configured device string with this device's
 * ANDROID_ID removed, an AdBannerView goes there. When they match, the bar is emptied and hidden.
 */
package fr.aldetra.android.callerid;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.aldetra.android.callerid.adapter.HelpAdapter;
import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;

/**
 * Activity for the help screen.
 */
public class Help extends Activity {

	/**
	 * Create the needed variables and the screen.
	 * 
	 * @param icicle
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.help);
        ListView helpList = (ListView) findViewById(R.id.HLV);
        helpList.setAdapter(new HelpAdapter(this));

		// Do we have to show ADVs ?
		AppConfig conf = new AppConfig(this);
		String state = ContactUtils.loadStoredData(this.getApplicationContext());
		// replaceAll reads the ANDROID_ID as a regular expression and deletes each match from
		// conf.device before the comparison.
		String device = conf.device.replaceAll(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID),"");
		
		if (!state.contentEquals(device)) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.HLLBas);
			ll.removeAllViews();
			ll.addView(new AdBannerView(this, this));
		} else {
			LinearLayout ll = (LinearLayout)findViewById(R.id.HLLBas);
			ll.removeAllViews();
			ll.setVisibility(LinearLayout.GONE);
		}
	}

}
