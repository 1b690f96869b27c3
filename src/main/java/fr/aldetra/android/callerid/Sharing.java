/*
 * Shows a title-less dialog asking the user to share or rate the app. onCreate loads the layout
 * and AppConfig before bindButtons, because the Share, Rate and Never handlers use settings. Share
 * and Rate call stopSharing and then start another activity without closing this one. Never calls
 * stopSharing and closes, while Later only closes.
 */
package fr.aldetra.android.callerid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import fr.aldetra.android.callerid.core.AppConfig;

public class Sharing extends Activity {

	private Button shareButton;

	private Button rateButton;
	
	private Button neverButton;
	
	private Button laterButton;

	private AppConfig settings;
	
	/**
	 * Bind the actions for the buttons
	 */
	private void bindButtons(){
		shareButton = (Button) findViewById(R.id.SBtnShare);
		rateButton = (Button) findViewById(R.id.SBtnRate);
		neverButton = (Button) findViewById(R.id.SBtnNever);
		laterButton = (Button) findViewById(R.id.SBtnLater);

		shareButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareApp();
			}
		});

		rateButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp();
			}
		});

		laterButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		
		neverButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableSharing();
			}
		});
	}
	
	/**
	 * Start the dialog to share the app.
	 */
	private void shareApp(){
		// stopSharing runs before the send activity starts, so the dialog stays disabled even if
		// nothing is sent.
		settings.stopSharing();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SHARELIB, getString(R.string.app_name)));

		// The package name fills the format argument of SHARETXT, so the shared text names this
		// app's package.
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.SHARETXT, getApplication().getApplicationInfo().packageName));
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}
	
	/**
	 * Open the store page to rate the app
	 */
	private void rateApp(){
		try {
			settings.stopSharing();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// The market: scheme needs a store app. Without one, startActivity throws
			// ActivityNotFoundException, which the empty catch absorbs after stopSharing has
			// already run.
			browserIntent.setData(Uri.parse("market://details?id=" + getApplication().getApplicationInfo().packageName));
			startActivity(browserIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Disable the next shows.
	 */
	private void disableSharing(){
		settings.stopSharing();
		finish();
	}
	
	/**
	 * Close the dialog
	 */
	private void closeDialog(){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, since requesting a feature after
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		settings = new AppConfig(this);
		bindButtons();
	}

}
