/*
 * Upsell screen with an ad banner, a buy button and a later button. It binds the billing service
 * in onCreate and, when buy is pressed, starts the purchase flow for the full-version item. The
 * result writes the same purchase marker the main screen reads: the device-derived string on
 * success and a random value otherwise. Unlike the main screen, it does not query existing
 * purchases on connect, and its banner is always shown.
 */
package fr.aldetra.android.callerid;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;

import java.security.SecureRandom;

public class GetFull extends AppCompatActivity
{
	private	AppConfig		prefs;
	private	Button			buyButton, laterButton;
	private	LinearLayout	bottomLayout;
	private	AdBannerView	adView;
	/**
	 * Null until the connection completes and again after a disconnect; startPurchase calls it
	 * directly.
	 */
	private IInAppBillingService billingService;

	ServiceConnection billingConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ContactUtils.log("Billing Connected");
			billingService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			ContactUtils.log("Billing disconnected");
			billingService = null;
		}
	};
	
	private void initViews()
	{
		buyButton = (Button) findViewById(R.id.GFBtnBuy);
		buyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startPurchase();
			}
		});
		
		laterButton = (Button) findViewById(R.id.GFBtnLater);
		laterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeScreen();
			}
		});
		
		bottomLayout = (LinearLayout) findViewById(R.id.GFLLBas);
		bottomLayout.removeAllViews();
		// The banner is added every time, since this screen never reads the purchase marker.
		adView = new AdBannerView(this, this);
		bottomLayout.addView(adView);
	}
	
	private void closeScreen()
	{
		finish();
	}
	
	private void startPurchase()
	{
		try
		{
			// Request code 1005 links the launched flow to the check in onActivityResult.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only records the marker; this screen's layout is not refreshed and the screen stays
		// open.
		if (requestCode == 1005)
		{
			if (resultCode == RESULT_OK)
			{
				ContactUtils.log("Purchased");
				ContactUtils.saveStoredData(getApplicationContext(), prefs.device.replaceAll(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), ""));
			}
			else
			{
				ContactUtils.log("Not Purchased");
				ContactUtils.saveStoredData(getApplicationContext(), String.valueOf(new SecureRandom().nextFloat()));
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before any content is set so the window is created without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		prefs = new AppConfig(getApplicationContext());
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		
		setContentView(R.layout.activity_get_full);
		initViews();
	}
}
