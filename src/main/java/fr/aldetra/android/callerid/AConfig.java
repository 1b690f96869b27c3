/*
 * Lets the user edit the caller-display settings held in an AppConfig and saves them whenever the
 * screen pauses. onCreate creates the config and contact store, wires the views, builds the
 * operator list and spinner, and copies stored values into the widgets. saveSettings does the
 * reverse: it reads the widgets back into config and writes the custom operator row through
 * CallerDao. Buttons open other screens or back up and restore the database; the two storage
 * actions first ask for the matching runtime permission and are retried from
 * onRequestPermissionsResult once it is granted. A stored-data comparison decides whether mode 4
 * and the add-number prompt are enabled or an ad banner is shown instead.
 */
package fr.aldetra.android.callerid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.core.OperatorList;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.OpcodeRow;

public class AConfig extends Activity {

	/**
	 * Created in onCreate before initViews, which already reads its device field.
	 */
	private AppConfig config;
	/**
	 * Built in initOperators; loadSettings and saveSettings depend on it, so they must run after
	 * that.
	 */
	private OperatorList operators;
	private CallerDao contactStore;
	private RadioGroup modeGroup;
	private RadioButton mode1Radio, mode2Radio, mode3Radio, mode4Radio, mode5Radio;
	private Spinner operatorSpinner, defaultSpinner;
	private CheckBox transparentBox, askAddNumberBox, vibrateBox;
	private Button colorButton, badAppButton, backupButton, restoreButton;
	private LinearLayout customLayout;
	private EditText hideCodeField, showCodeField;
	private AdBannerView adBanner;
	/**
	 * Taken from the "state" intent extra, and -1 when that extra is absent.
	 */
	private int state;

	/**
	 * Copies widget values back into config and saves it. It is called from onPause, so leaving
	 * for Customize, BadApp or another app also saves.
	 */
	private void saveSettings() {

		OpcodeRow operator;

		// When none of the five buttons is checked, displayMode keeps its previous value.
		switch (modeGroup.getCheckedRadioButtonId()) {

		case R.id.CRBMode1:
			config.displayMode = 1;
			break;

		case R.id.CRBMode2:
			config.displayMode = 2;
			break;

		case R.id.CRBMode3:
			config.displayMode = 3;
			break;

		case R.id.CRBMode4:
			config.displayMode = 4;
			break;

		case R.id.CRBMode5:
			config.displayMode = 5;
			break;

		}

		// The row with key "19990000" is the one whose codes are typed into the two fields, and
		// customLayout is visible only while that row is selected.
		operator = operators.findOperator("19990000");

		operator.hide = hideCodeField.getText().toString();
		operator.show = showCodeField.getText().toString();

		// This write-back happens before the selected operator's codes are read below, so those
		// lookups come after the edit is stored.
		contactStore.updateOpcode(operator);

		// Maps the spinner position back to an operator code; initOperators uses findIndexByCode
		// for the opposite direction.
		config.operatorCode = operators.getCodeAt(operatorSpinner
				.getSelectedItemPosition());
		config.hideCode = operators.findOperator(config.operatorCode).hide;
		config.showCode = operators.findOperator(config.operatorCode).show;

		// An empty hide code only triggers a warning toast; the settings are still saved.
		if (0 == config.hideCode.length())
			Toast.makeText(this, getString(R.string.YOUVENOTSETVALUES),
					Toast.LENGTH_SHORT).show();

		// Position 0 stores policy 1 and any other position stores 2. loadSettings inverts this,
		// so policy 2 shows position 1.
		if (0 == defaultSpinner.getSelectedItemPosition()) {
			config.defaultPolicy = 1;
		} else {
			config.defaultPolicy = 2;
		}

		config.askNumber = askAddNumberBox.isChecked();
		config.useTrans = transparentBox.isChecked();
		config.vibrate = !vibrateBox.isChecked(); // vibrate box is "mute"

		config.save();

	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it starts the
	 * asynchronous system prompt and returns false, and the caller's action is retried from
	 * onRequestPermissionsResult with the same request code.
	 */
	private boolean requestPermission(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { permission },
					requestCode);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Mirror of saveSettings, filling the widgets from config. The radio setChecked calls can fire
	 * the modeGroup listener set up in initViews.
	 */
	private void loadSettings() {

		// A displayMode outside 1 to 5 leaves the radio buttons as the layout defines them.
		switch (config.displayMode) {

		case 1:
			mode1Radio.setChecked(true);
			break;

		case 2:
			mode2Radio.setChecked(true);
			break;

		case 3:
			mode3Radio.setChecked(true);
			break;

		case 4:
			mode4Radio.setChecked(true);
			break;

		case 5:
			mode5Radio.setChecked(true);
			break;

		}

		operatorSpinner.setSelection(operators
				.findIndexByCode(config.operatorCode));

		// The custom fields show the stored codes of the custom row, whichever operator is
		// selected.
		OpcodeRow operator = operators.findOperator("19990000");

		hideCodeField.setText(operator.hide);
		showCodeField.setText(operator.show);

		if (config.defaultPolicy == 1) {
			defaultSpinner.setSelection(0);
		} else {
			defaultSpinner.setSelection(1);
		}

		transparentBox.setChecked(config.useTrans);
		askAddNumberBox.setChecked(config.askNumber);
		vibrateBox.setChecked(!config.vibrate); // vibrate box is "mute"

	}

	private void openCustomize() {
		startActivity(new Intent(this, Customize.class));
	}

	private void initViews() {

		askAddNumberBox = (CheckBox) findViewById(R.id.CCBAskAddNumber);
		transparentBox = (CheckBox) findViewById(R.id.CCBTrans);
		colorButton = (Button) findViewById(R.id.CBtnColor);

		colorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openCustomize();
			}

		});

		modeGroup = ((RadioGroup) findViewById(R.id.CRGMode));
		mode1Radio = ((RadioButton) findViewById(R.id.CRBMode1));
		mode2Radio = ((RadioButton) findViewById(R.id.CRBMode2));
		mode3Radio = ((RadioButton) findViewById(R.id.CRBMode3));
		mode4Radio = ((RadioButton) findViewById(R.id.CRBMode4));
		mode5Radio = ((RadioButton) findViewById(R.id.CRBMode5));

		operatorSpinner = (Spinner) findViewById(R.id.CSOperator);

		customLayout = (LinearLayout) findViewById(R.id.CLLCustom);

		hideCodeField = (EditText) findViewById(R.id.CETHideCode);
		showCodeField = (EditText) findViewById(R.id.CETShowCode);

		defaultSpinner = (Spinner) findViewById(R.id.CSDefault);

		// Keeps defaultSpinner in step with the mode radio buttons as the user changes them.
		modeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {

						updateDefaultVisibility();

					}

				});

		String device = ContactUtils.loadStoredData(getApplicationContext());

		// stored value does not match this device: disable mode 4 and the
		// number prompt, and show the banner view
		if (device
				.contentEquals(config.device.replaceAll(
						Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID), "")) == false) {

			mode4Radio.setEnabled(false);
			askAddNumberBox.setEnabled(false);

			((LinearLayout) findViewById(R.id.CLLBas)).removeAllViews();

			adBanner = new AdBannerView(this, this);
			((LinearLayout) findViewById(R.id.CLLBas))
					.addView(adBanner);

		} else {
			((LinearLayout) findViewById(R.id.CLLBas)).removeAllViews();
			((LinearLayout) findViewById(R.id.CLLBas))
					.setVisibility(View.GONE);
			mode4Radio.setEnabled(true);
			askAddNumberBox.setEnabled(true);
		}

		badAppButton = (Button) findViewById(R.id.CBtnBadApp);

		badAppButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openBadApps();
			}

		});

		backupButton = (Button) findViewById(R.id.CBtnBackup);

		backupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				backupData();
			}

		});

		restoreButton = (Button) findViewById(R.id.CBtnRestore);

		restoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				restoreData();
			}

		});

		vibrateBox = (CheckBox) findViewById(R.id.CCBVibrate);

	}

	private void restoreData() {
		// Request code 902 must match the case in onRequestPermissionsResult that calls
		// restoreData again after the grant.
		if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 902)) {
			ContactUtils.importDatabase(getApplicationContext());
		}
	}

	private void backupData() {
		// Request code 901 ties the grant back to backupData in onRequestPermissionsResult.
		if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 901)) {
			ContactUtils.backupDatabase(getApplicationContext());
		}
	}

	private void openBadApps() {
		startActivity(new Intent(this, BadApp.class));
	}

	/**
	 * defaultSpinner is shown only while mode 4 is checked, so the default policy can be edited
	 * only in that mode.
	 */
	private void updateDefaultVisibility() {
		if (mode4Radio.isChecked()) {
			defaultSpinner.setVisibility(View.VISIBLE);
		} else {
			defaultSpinner.setVisibility(View.GONE);
		}
	}

	private void initOperators() {

		// The operator list depends on config.opCodeVersion, so config must already exist.
		operators = new OperatorList(getApplicationContext(),
				config.opCodeVersion);

		operatorSpinner.setAdapter(operators.createAdapter(this));
		// Selects the stored operator; loadSettings sets the same selection again.
		operatorSpinner.setSelection(operators
				.findIndexByCode(config.operatorCode));

		operatorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						OpcodeRow operator = operators
								.findOperator(operators.getCodeAt(position));

						// Only the "19990000" entry shows the custom hide and show code fields.
						if (operator.key.contentEquals("19990000") == true) {
							customLayout.setVisibility(View.VISIBLE);
						} else {
							customLayout.setVisibility(View.GONE);
						}

					}

				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps the keyboard closed at start, even though the screen holds two text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		state = getIntent().getIntExtra("state", -1);

		setContentView(R.layout.config);

		// The order below matters: config comes before initViews for the device check, the views
		// come before initOperators for the spinner, and the operators come before loadSettings.
		config = new AppConfig(this);

		contactStore = new CallerDao(this);

		initViews();
		initOperators();
		loadSettings();

		// Needed when loadSettings changed no radio button, since the visibility listener then
		// never ran.
		updateDefaultVisibility();

	}

	@Override
	public void onPause() {

		// adBanner exists only when initViews took the mismatch branch, hence the null checks here
		// and in onResume and onDestroy.
		if (adBanner != null)
			adBanner.pause();
		super.onPause();

		// Saving on every pause means settings persist without an explicit save button.
		saveSettings();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (adBanner != null)
			adBanner.resume();
	}

	@Override
	public void onDestroy() {
		if (adBanner != null)
			adBanner.destroy();
		super.onDestroy();
	}

	/**
	 * grantResults is empty when the request is dismissed, hence the length check. On a grant, the
	 * same action method is called again and now passes its permission check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 901: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					backupData();
				}
				break;
			}
			case 902: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					restoreData();
				}
				break;
			}
		}
	}
}
