/*
 * Main screen: it binds the Play in-app billing service, decides from a stored marker whether to
 * show an ad banner and the buy button, and sends button presses to the group, contact, number,
 * config and help screens. When the billing service connects, checkPurchases rewrites the marker
 * from the owned-item list and then calls updateAdVisibility, which ends by calling
 * updatePermButton. onActivityResult follows the same path after a purchase flow. The title and
 * which list buttons are enabled follow preferences.displayMode, which is reloaded each time the
 * window regains focus.
 */
package fr.aldetra.android.callerid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.core.Modes;
import fr.aldetra.android.callerid.list.ContactList;
import fr.aldetra.android.callerid.list.GroupList;
import fr.aldetra.android.callerid.list.NumberList;

import java.security.SecureRandom;
import java.util.ArrayList;

public class CallerID extends Activity
{
	private				Button					groupButton, contactButton, numberButton, configButton, helpButton, buyButton, permButton;
	private				AppConfig				preferences;
	private				LinearLayout			bottomLayout;
	private				AdBannerView			adView;
	/**
	 * Saved state read in onCreate and passed to the config screen as the "state" extra; it stays
	 * -1 until onCreate runs.
	 */
	private				int						currentState = -1;
	/**
	 * Set when the service connects and null before that and after a disconnect; onDestroy unbinds
	 * only when it is non-null.
	 */
	private				IInAppBillingService 	billingService;

	ServiceConnection billingConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ContactUtils.log("Billing Connected");
			billingService = IInAppBillingService.Stub.asInterface(service);
			checkPurchases();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			ContactUtils.log("Billing disconnected");
			billingService = null;
		}
	};

	public final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Unused on this activity
		}
	};

	// Ad Management
	private void checkPurchases()
	{
		try
		{
			// Uses billing API version 3 for in-app items with a null continuation token, so only
			// the first page of owned items is read.
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			ContactUtils.log("Billing response : " + String.valueOf(ownedItems.getInt("RESPONSE_CODE")));
			// A non-zero response code skips the marker update and keeps whatever was stored
			// before; the ads are still refreshed below.
			if (response == 0)
			{
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				
				ContactUtils.log("Items : " + String.valueOf(ownedSkus.size()));
				// With no owned item the marker is overwritten with a random float string, which
				// is not expected to equal the device-derived value, so the ads come back.
				if (ownedSkus.size() == 0) // = si aucun achat precedent
				{
					ContactUtils.log("Cancelled");
					ContactUtils.saveStoredData(getApplicationContext(), String.valueOf(new SecureRandom().nextFloat()));
				}
				else
				{
					ContactUtils.log(purchaseDataList.get(0));
					ContactUtils.log("Purchased");
					// Any owned item counts as the full version. The marker becomes
					// preferences.device with every match of the ANDROID_ID removed, and
					// replaceAll treats the ID as a regex. updateAdVisibility recomputes the same
					// string to compare against.
					ContactUtils.saveStoredData(getApplicationContext(), preferences.device.replaceAll(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), ""));
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		// This also runs after a RemoteException, so the banner is redrawn from whatever marker is
		// already stored.
		updateAdVisibility();
	}
	
	private void updateAdVisibility()
	{
		// The ads and the buy button show whenever the stored marker differs from the
		// device-derived string, computed exactly as in checkPurchases. In the ad branch the
		// banner is rebuilt from scratch on each call.
		if (!ContactUtils.loadStoredData(getApplicationContext()).contentEquals(preferences.device.replaceAll(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "")))
		{
			buyButton.setVisibility(View.VISIBLE);
			bottomLayout = (LinearLayout) findViewById(R.id.MLLBas);
			bottomLayout.removeAllViews();
			adView = new AdBannerView(this, this);
            bottomLayout.addView(adView);
		}
		else
		{
			bottomLayout = (LinearLayout) findViewById(R.id.MLLBas);
			buyButton.setVisibility(View.GONE);
			bottomLayout.removeAllViews();
			bottomLayout.setVisibility(View.GONE);
		}
		// Every refresh ends with the permission button check, which may also show the permission
		// toast.
		updatePermButton();
	}
	
	// Mode Management
	private void updateTitle()
	{
		String submode = "";
		// Modes 1 and 2 disable all three list buttons, mode 3 enables only the number list, and
		// mode 4 enables all three. Any other value leaves the buttons as they were and gives the
		// title an empty suffix.
		if ((preferences.displayMode == 1) || (preferences.displayMode == 2))
		{
			submode = (preferences.displayMode == 1) ? getString(R.string.ALLWAYSHIDE) : getString(R.string.ALLWAYSSHOW);
			groupButton.setEnabled(false);
			contactButton.setEnabled(false);
			numberButton.setEnabled(false);
		}
		if (preferences.displayMode == 3)
		{
			submode = getString(R.string.ALLWAYSASK);
			groupButton.setEnabled(false);
			contactButton.setEnabled(false);
			numberButton.setEnabled(true);
		}
		if (preferences.displayMode == 4)
		{
			submode = getString(R.string.FOLLOWRULES);
			groupButton.setEnabled(true);
			contactButton.setEnabled(true);
			numberButton.setEnabled(true);
		}
		setTitle(getString(R.string.title_activity_cimain) + " - " + submode);
	}
	
	// Init Methods
	private void initButtons()
	{
		groupButton = (Button) findViewById(R.id.MBtnG);
		groupButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openGroups();
			}
		});
		
		numberButton = (Button) findViewById(R.id.MBtnN);
		numberButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openNumbers();
			}
		});
		
		contactButton = (Button) findViewById(R.id.MBtnP);
		contactButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openContacts();
			}
		});

		configButton = (Button) findViewById(R.id.MBtnConfig);
		configButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openConfig();
			}
		});

		helpButton = (Button) findViewById(R.id.MBtnHelp);
		helpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openHelp();
			}
		});

		buyButton = (Button) findViewById(R.id.MBtnBuyFull);
		buyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startPurchase();
			}
		});
		
		// permButton at first sdk 23 Marshmallow
		permButton = (Button) findViewById(R.id.MBtnPerm);
		permButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				requestPermissions();
			}
		});

		// Only releases whose version string starts with "6." show the button and ask for
		// permissions at startup; for example "6.0.1" matches, while "7.0" hides the button.
		if (!Build.VERSION.RELEASE.startsWith("6."))
		{
			permButton.setVisibility(Button.GONE);
		}
		else
		{
			updatePermButton();
			requestPermissions();
		}
	}

	private void updatePermButton()
	{
		// The button disappears only when both the contact and the phone groups are granted;
		// otherwise it stays visible and the permission toast is shown.
		if (ContactUtils.hasPermission(getApplicationContext(), Modes.PermissionType.CONTACT) && ContactUtils.hasPermission(getApplicationContext(), Modes.PermissionType.PHONE))
		{
			permButton.setVisibility(Button.GONE);
		}
		else
		{
			permButton.setVisibility(Button.VISIBLE);
			showPermissionWarning();
		}
	}
	
	@SuppressLint("InlinedApi") 
	private void requestPermissions()
	{
		// Only one request can be pending at a time, so the contact permissions go out with the
		// phone permissions when both are missing.
		if (!ContactUtils.hasPermission(getApplicationContext(), Modes.PermissionType.PHONE))
		{
			// Request codes 903 and 904 only tag the two permission requests.
			ActivityCompat.requestPermissions(CallerID.this, new String[]{
					Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 903);
		}
		else if (!ContactUtils.hasPermission(getApplicationContext(), Modes.PermissionType.CONTACT))
		{
			ActivityCompat.requestPermissions(CallerID.this, new String[]{
					Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 904);
		}
		// The permission dialog is answered asynchronously, so this refresh shows the state from
		// before the user responds.
		updatePermButton();
	}
	
	private void startPurchase()
	{
		try
		{
			// Buys the single full-version in-app item. The returned intent is launched with
			// request code 1005, which onActivityResult checks for.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "fr.aldetra.android.callerid.full", "inapp", "toto");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			//noinspection deprecation
			startIntentSenderForResult(pendingIntent.getIntentSender(), 1005, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (IntentSender.SendIntentException e)
		{
			e.printStackTrace();
		}
	}

	// Event methods
	private void openHelp()
	{
		startActivity(new Intent(this, Help.class));	
	}

	private void openConfig()
	{
		final Intent intent = new Intent(this, AConfig.class);
		intent.putExtra("state", currentState);
		startActivity(intent);
	}

	private void openContacts()
	{
		// All three list screens need only the contact permission; without it the user just gets
		// the toast.
		if (ContactUtils.hasPermission(getApplicationContext(), Modes.PermissionType.CONTACT))
		{
			final Intent intent = new Intent(this, ContactList.class);
			startActivity(intent);
		}
		else
		{
			showPermissionWarning();
		}
	}

	private void openGroups()
	{
		if (ContactUtils.hasPermission(getApplicationContext(), Modes.PermissionType.CONTACT))
		{
			final Intent intent = new Intent(this, GroupList.class);
			startActivity(intent);
		}
		else
		{
			showPermissionWarning();
		}
	}

	private void openNumbers()
	{
		if (ContactUtils.hasPermission(getApplicationContext(), Modes.PermissionType.CONTACT))			
		{
			final Intent intent = new Intent(this, NumberList.class);
			startActivity(intent);
		}
		else
		{
			showPermissionWarning();
		}
	}

	private void showPermissionWarning()
	{
		Toast.makeText(getApplicationContext(), R.string.PLEASE_CHECK_PERM, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// This handles the purchase flow started by startPurchase. Success writes the same
		// device-derived marker as checkPurchases; a cancel or an error writes a random value. The
		// ads are then refreshed.
		if (requestCode == 1005)
		{
			if (resultCode == RESULT_OK)
			{
				ContactUtils.log("Purchased");
				ContactUtils.saveStoredData(getApplicationContext(), preferences.device.replaceAll(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), ""));
			}
			else
			{
				ContactUtils.log("Not Purchased");
				ContactUtils.saveStoredData(getApplicationContext(), String.valueOf(new SecureRandom().nextFloat()));
			}
			updateAdVisibility();
		}
	}

	// Activity Methods Implementation
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		currentState = ContactUtils.getSavedState(getApplicationContext());
		// Binding starts before the layout exists, but the connection callback is delivered on the
		// main thread after onCreate returns. The buttons and preferences are therefore set by the
		// time checkPurchases runs.
		final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		
		setContentView(R.layout.main);
		preferences = new AppConfig(this);
		initButtons();
		updateTitle();
		// The first drawing uses the stored marker, and checkPurchases redraws once billing
		// connects.
		updateAdVisibility();
		
		// The sharing screen opens over this one whenever incrementSharingCount returns true.
		if (preferences.incrementSharingCount())
		{
			Intent postIntent = new Intent(CallerID.this, Sharing.class);
			startActivity(postIntent);
		}
		ContactUtils.hasOutgoingCallApps(getApplicationContext());
	}

	@Override
	public void onDestroy()
	{
		// adView exists only if the ad branch ran, so each lifecycle call to it is null-guarded.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
		if (billingService != null)
			unbindService(billingConnection);
	}
	
	@Override
	public void onPause()
	{
		if (adView != null)
			adView.pause();
		super.onPause();
    }

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
			// Reloads preferences whenever the window regains focus, for example after returning
			// from the config screen, so the title and button states follow a changed display
			// mode.
			preferences = new AppConfig(this);
			updateTitle();
        }
	}
}
