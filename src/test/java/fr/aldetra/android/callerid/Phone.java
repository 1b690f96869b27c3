package fr.aldetra.android.callerid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;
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

	static final String ANDROID_ID = "5e1f00d2a7c4b391";

	private Phone() {
	}

	static Application setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		bindStore(app, new StoreBilling(app));
		return app;
	}

	static void bindStore(Application app, IBinder store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
	}
}
