/*
 * Shows a prompt asking whether to add the number held in AppConfig to the address book. Yes
 * launches the contacts insert-or-edit screen with that number prefilled. Both Yes and No then
 * clear the stored number, save the config and close the prompt. Background colors from the config
 * are applied only when the stored-data comparison in applyColors does not match.
 */
package fr.aldetra.android.callerid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;

public class AskAdd extends Activity {

	private AppConfig configStore;
	private TextView nameView;
	private Button yesButton, noButton;
	private String number;

	private void initViews() {

		noButton = (Button) findViewById(R.id.AABtnNo);

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				declineAdd();
			}

		});

		yesButton = (Button) findViewById(R.id.AABtnYes);

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmAdd();
			}

		});

		nameView = (TextView) findViewById(R.id.AATVName);

	}

	private void applyColors() {

		LinearLayout master = (LinearLayout) findViewById(R.id.AALLMaster);

		String device = ContactUtils.loadStoredData(getApplicationContext());

		// Same comparison as in AConfig: the config's device string with this device's ANDROID_ID
		// removed is checked against the data stored by ContactUtils.
		if (device
				.contentEquals(configStore.device.replaceAll(
						Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID), "")) == false) {

			if (configStore.useTrans) {

				// mutate gives this view its own drawable state, so recoloring does not change
				// other views sharing the resource. Layer 0 must be a GradientDrawable for the
				// cast to succeed.
				LayerDrawable shape = (LayerDrawable) master.getBackground()
						.mutate();

				GradientDrawable border = (GradientDrawable) shape
						.getDrawable(0).mutate();

				ContactUtils.log(Integer.toString(getResources().getColor(
						R.color.TRANSBACKGROUND)));
				ContactUtils.log(Integer.toString(configStore.bgColor));

				border.setColor(configStore.bgColor);
				border.setStroke(8, configStore.bgColor);

				shape.invalidateSelf();

			}

		}

	}

	private void declineAdd() {

		// The number is cleared and saved on both buttons, as confirmAdd also does after launching
		// the contacts screen.
		configStore.number = "";
		configStore.save();

		finish();

	}

	private void confirmAdd() {

		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

		startActivity(intent);

		configStore.number = "";
		configStore.save();

		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.arkadddlg);

		initViews();

		configStore = new AppConfig(this);

		number = configStore.stripCodes();
		String text = getString(R.string.WOULDYOULIKETOADDNUMBERTOADRESSBOOK,
				number);

		nameView.setText(text);

		applyColors();

	}

}
