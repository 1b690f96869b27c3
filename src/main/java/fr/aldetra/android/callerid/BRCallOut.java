/*
 * Handles each outgoing-call broadcast in one of three ways, using state shared through AppConfig
 * with AskUser and BRPhoneState. When the feature is off or no number arrived, the dialed number
 * passes through unchanged. When mustCheck is false, as AskUser.callNumber leaves it just before
 * placing its own call, the check is re-armed and the stored number replaces the dialed one, with
 * a notification telling whether it is hidden. Otherwise the call is cancelled and handed to
 * HandleCall with the original number.
 */
package fr.aldetra.android.callerid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.core.NotificationHelper;

/**
 * Handle the outgoing call broadcast.
 */
public class BRCallOut extends BroadcastReceiver {
	private String  phoneNumber;

	private AppConfig settings;
	/**
	 * Set at the start of each onReceive so the helpers can start activities and read resources.
	 */
	private Context context;

	// Hand the call over to HandleCall and cancel the original call.
	private void redirectToCallHandler() {
		Intent intent = new Intent(context, HandleCall.class);
		intent.putExtra("phonenumber", phoneNumber);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		// A null result cancels the outgoing call, so only the call HandleCall later places goes
		// through.
		setResultData(null);
	}
	
	/**
	 * Post a notification telling whether the number is hidden.
	 */

	@SuppressWarnings("deprecation")
	private void showCallNotification(boolean hidden) {
		NotificationManager notificationManager;
		Notification notification;

		String message;
		PendingIntent pendingIntent;
		// BRPhoneState cancels this same id when the phone returns to idle, which removes the
		// notice after the call.
		final int CALL_OUT_NOTIFICATION = 465465;

		int icon;

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();

		// Choose the message and icon :
		if (hidden) {
			message = context.getString(R.string.NUMBERISHIDDEN);
			icon = R.drawable.ic_notif_hide;
		} else {
			message = context.getString(R.string.NUMBERISSHOWN);
			icon = R.drawable.ic_notif_show;
		}

		// Compose notification
		notification.tickerText = message;
		notification.icon = icon;
		notification.when = System.currentTimeMillis();

		// Dismiss the notification when it is clicked
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

		// Empty intent : clicking does nothing
		Intent intent = new Intent();
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notificationManager.notify(CALL_OUT_NOTIFICATION, NotificationHelper.create(context, pendingIntent, context.getString(R.string.app_name), message, icon));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		settings = new AppConfig(context);

		ContactUtils.log("Intent phone " + intent.getStringExtra("phonenumber"));
		phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		ContactUtils.log("CallOut detected to : " + phoneNumber);
		
		if (settings.enabled && phoneNumber != null) {
			if (!settings.mustCheck) {
				// Re-armed and saved before substituting, so only this one call skips the check
				// and the next one goes to HandleCall.
				settings.mustCheck = true;
				settings.save();

				if (settings.hidden){
					showCallNotification(true);
				} else {
					showCallNotification(false);
				}
				ContactUtils.log("Calling to : " + settings.number);

				// Substitute the requested destination with the given number.
				setResultData(settings.number);
			} else {
				redirectToCallHandler();
			}
		} else {
			setResultData(phoneNumber);
		}
	}
}
