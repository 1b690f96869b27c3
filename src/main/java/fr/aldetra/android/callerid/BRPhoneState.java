/*
 * Reacts to the phone returning to idle after a call. It re-arms the check for the next outgoing
 * call and removes the notification BRCallOut posted. Then, depending on a stored-data test, it
 * either offers to add the last dialed number to the contacts or counts a use that may open
 * GetFull.
 */
package fr.aldetra.android.callerid;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;

/**
 * Handle the outgoing call phoneStateChanged broadcast.
 */
public class BRPhoneState extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ContactUtils.log("Phone state changed : " + intent.getStringExtra(TelephonyManager.EXTRA_STATE));
		if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			ContactUtils.log("Call End");

			AppConfig settings = new AppConfig(context);

			// Check the next outgoing call again after a call end.
			settings.mustCheck = true;
			settings.save();

			final int CALL_OUT_NOTIFICATION = 465465; // Clean notification
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(CALL_OUT_NOTIFICATION);

			// The same test AskUser uses: when the stored data equals settings.device with the
			// ANDROID_ID text removed, this branch is taken.
			if (ContactUtils.loadStoredData(context).contentEquals(settings.device.replaceAll(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID), ""))) {
				// settings.number is the last number AskUser dialed, and AskAdd opens only when it
				// is non-empty and not already a contact.
				if (settings.askNumber && !"".equals(settings.number) && !ContactUtils.isInContacts(context, settings.number)) {
					Intent intentAsk = new Intent(context, AskAdd.class);
					intentAsk.putExtra("phonenumber", settings.number); 
					intentAsk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentAsk);
				}
			} else {
				if (settings.incrementWidgetUses()) {
					Intent getApp = new Intent(context, GetFull.class);
					getApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(getApp);
				}
			}
		}
	}
}
