package fr.aldetra.android.callerid;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.NumberRow;
import fr.aldetra.android.callerid.info.ContactInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Ask the user to choose what if the modifications apply.
 */
public class AskUser extends Activity {
	private String phoneNumber;
	private CheckBox rememberBox;
	private AppConfig settings; // Settings
	private CountDownTimer timer;
	private AdBannerView adBanner;
	private LinearLayout bottomLayout;
	private RelativeLayout mainLayout;

	/**
	 * Initiate theme settings.
	 */
	private void prepareTheme() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.AURLMain);
		
		if (!ContactUtils.loadStoredData(getApplicationContext()).contentEquals(settings.device.replaceAll(Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID), "")) && settings.useTrans) {
			// mutate() gives this screen its own copy of the background, so recolouring it does
			// not change other views that share the same drawable.
			LayerDrawable shape = (LayerDrawable)rl.getBackground().mutate();
			GradientDrawable gradientDrawable = (GradientDrawable)shape.getDrawable(0).mutate();
			ContactUtils.log(String.valueOf(getResources().getColor(R.color.TRANSBACKGROUND)));
			ContactUtils.log(String.valueOf(settings.bgColor));
			// The fill and the 8-pixel stroke both use the configured colour.
			gradientDrawable.setColor(settings.bgColor);
			gradientDrawable.setStroke(8, settings.bgColor);
			shape.invalidateSelf();
		}
	}

	/**
	 * Saves the user choice.
	 * @param v the choice to store for the number
	 */
	private void saveChoice(int v) {
		if (rememberBox.isChecked()) {
			ContactUtils.log("Saved" + String.valueOf(v) + ":" + phoneNumber);
			// A number already stored has its choice replaced rather than getting a second row; a
			// new number is inserted with the choice.
			CallerDao dao = new CallerDao(getApplicationContext());
			NumberRow rec = dao.findNumber(phoneNumber);
			if (rec != null) {
				rec.hide = v;
				dao.updateNumber(rec);
			}
			else {
				rec = new NumberRow(phoneNumber, v);
				dao.saveNumber(rec);
			}
		}
		else {
			ContactUtils.log("Don't remember");
		}
	}

	/**
	 * Checks a permission and requests it if it is missing.
	 * @param p the permission
	 * @param r the request code
	 * @return true if the permission is already granted
	 */
	private boolean requestPermission(String p, int r) {
		// Returns false as soon as a request is made; the answer arrives later in
		// onRequestPermissionsResult with the same request code.
		boolean ok = true;
		if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{p}, r);
			ok = false;
		}
		return ok;
	}


	/**
	 * Starts a timer that vibrates when it ends.
	 */
	private void startTimer() {
		// A single 2500 ms period makes one tick at the end, so onFinish fires once about 2.5 s
		// after the dialog opens. onPause cancels it, so no vibration happens if the user has
		// already left.
		timer = new CountDownTimer(2500, 2500) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				vibrate();
			}
		};
		timer.start();
	}

	private void vibrate() {
		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 0 ms, vibrates 150 ms, pauses 20 ms, then vibrates 300 ms; a repeat
		// index of -1 plays it once.
		if (vibe != null)
			vibe.vibrate(new long[]{0, 150, 20, 300}, -1);
	}
	
	// Display the ads banner
	private void refreshAdBanner() {
		if (!ContactUtils.loadStoredData(getApplicationContext()).contentEquals(settings.device.replaceAll(Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID), ""))) {
			bottomLayout = (LinearLayout) findViewById(R.id.MLLBas);
			// Both branches clear the bottom bar first, so a repeated layout pass never stacks two
			// banners.
			bottomLayout.removeAllViews(); // Clears any view already shown.
			adBanner = new AdBannerView(this, this);
			bottomLayout.addView(adBanner);
		} else {
			bottomLayout = (LinearLayout) findViewById(R.id.MLLBas);
			bottomLayout.removeAllViews();
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Install action handlers for various buttons.
	 */
	private void setupButtons() {
		rememberBox = (CheckBox)findViewById(R.id.AUCBRemember);
		
		if (!ContactUtils.loadStoredData(getApplicationContext()).contentEquals(settings.device.replaceAll(Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID), ""))) {
		}

		// Hide the number for this call.
		Button b = (Button) findViewById(R.id.AUBtnYes);
		// 6 stores "hide" for this number and 7 stores "show"; the dial code is then built with
		// the matching flag before the call is placed.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChoice(6);
				settings.hidden = true;
				phoneNumber = ContactUtils.buildDialCode(getApplicationContext(), phoneNumber, true);
				callNumber();
			}
		});

		// Show the number for this call.
		b = (Button) findViewById(R.id.AUBtnNo);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChoice(7);
				settings.hidden = false;
				phoneNumber = ContactUtils.buildDialCode(getApplicationContext(), phoneNumber, false);
				callNumber();
			}
		});

		TextView dialogName = (TextView)findViewById(R.id.AUTVName);
		ContactInfo mContactInfo = ContactUtils.lookupContact(getApplicationContext(), phoneNumber);
		QuickContactBadge qCB =(QuickContactBadge)findViewById(R.id.AUQCB);

		if (mContactInfo.photoId != null) {
			// The badge uses the contact photo when one exists, else the default picture. The
			// contact id must parse as a long.
			Bitmap bm = BitmapFactory.decodeStream(ContactUtils.openContactPhoto(getApplicationContext(), Long.parseLong(mContactInfo.id)));
			qCB.setImageBitmap(bm);
		} else {
			qCB.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture));
		}

		dialogName.setText(ContactUtils.lookupDisplayName(getApplicationContext(), phoneNumber));

		if (settings.vibrate)
			startTimer(); // Give time to read the dialog, then vibrate if possible.
	}

	/**
	 * Invoke the Android dialer to call the given number.
	 */
	private void callNumber() {
		try {
			// This number already holds the hide or show code added by buildDialCode.
			String number = phoneNumber;

			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.putExtra("phonenumber", number);
			intent.putExtra("mustcheck", false);
			intent.setData(Uri.parse("tel:" + URLEncoder.encode(number, "UTF-8")));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Store the number to dial and skip the check for the next outgoing call.
			settings.number = number;
			settings.mustCheck = false;
			// Without the outgoing-call or the call permission, the call is not started and nothing
			// is saved here, but the activity still finishes below.
			if (requestPermission(Manifest.permission.PROCESS_OUTGOING_CALLS, 903)
					&& requestPermission(Manifest.permission.CALL_PHONE, 904)) {
				settings.save();
				startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			// Failed to start the phone application: the next outgoing call is checked again.
			settings.mustCheck = true;
			settings.save();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This runs on every path, including a denied permission or a missing dialer, so the
		// dialog never stays open after a choice.
		finish(); // Exit this activity
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askshowdlg);

		mainLayout = (RelativeLayout)findViewById(R.id.AURLMain);
		ViewTreeObserver vto = mainLayout.getViewTreeObserver(); 
		// The banner is added only after the first layout pass; the listener removes itself so
		// this happens once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override
			public void onGlobalLayout() {
				// Version check
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					@SuppressWarnings("deprecation")
					ViewTreeObserver deprecated = mainLayout.getViewTreeObserver();
					deprecated.removeGlobalOnLayoutListener(this);
				}
				refreshAdBanner();
			}
		});

		settings = new AppConfig(this);
		prepareTheme();
		Intent intent = getIntent();
		// phoneNumber is read before setupButtons, which looks up the contact by this number.
		phoneNumber = intent.getStringExtra("phonenumber");

		// Without contact access the buttons stay unset until permission is granted; if it is
		// refused the dialog closes.
		if (requestPermission(Manifest.permission.READ_CONTACTS, 902))
			setupButtons();
	}

	@Override
	public void onDestroy() {
		if (adBanner != null) adBanner.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (timer != null)
			timer.cancel();
		if (adBanner != null) adBanner.pause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Process outgoing calls
		case 903:
			// The call permission result changes nothing here; the call is not retried.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
			break;
		// Read contacts
		case 902:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setupButtons();
			}
			else finish();
		}
	}
}
