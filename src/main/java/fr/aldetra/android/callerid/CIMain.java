/*
 * Main settings screen: it binds the controls, fills the operator spinner, copies AppConfig values
 * into the widgets and shows the list buttons that the chosen mode uses. Settings are written back
 * through saveSettings on every mode change and again in onPause, which is the only point where
 * the enable box and the spinners are saved on their own. onCreate must run initViews,
 * loadOperators and restoreSettings in that order, because restoring checks a radio button, whose
 * listener saves and so needs the operator list loaded.
 */
package fr.aldetra.android.callerid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.OperatorList;
import fr.aldetra.android.callerid.list.ContactList;
import fr.aldetra.android.callerid.list.GroupList;
import fr.aldetra.android.callerid.list.NumberList;

public class CIMain extends Activity {
	private Button helpButton;
	private Button buyButton;
	private Button numberButton;
	private Button contactButton;
	private Button groupButton;
	
	private CheckBox enableBox;
	
	private RadioButton mode1Radio;
	private RadioButton mode2Radio;
	private RadioButton mode3Radio;
	private RadioButton mode4Radio;
	private RadioGroup modeGroup;
	
	private EditText hideCodeInput;
	private EditText showCodeInput;
	
	private Spinner  operatorSpinner;
	private Spinner  defaultSpinner;
	
	private AppConfig settings; // Settings
	private LinearLayout bottomLayout;
	/**
	 * Created by loadOperators; saveSettings dereferences it, so it must exist before the first
	 * save.
	 */
	private OperatorList operatorProvider;

	/**
	 * Looks up every control and attaches the click handlers; the other setup methods dereference
	 * these fields, so this runs first.
	 */
	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.MLLBas);
		numberButton  = (Button) findViewById(R.id.MBtnNumber);
		numberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNumberList();
			}
		});
		contactButton = (Button) findViewById(R.id.MBtnContact);
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContactList();
			}
		});
		groupButton = (Button) findViewById(R.id.MBtnGroup);
		groupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGroupList();
			}
		});
		defaultSpinner = (Spinner) findViewById(R.id.MSDefault);
		hideCodeInput = (EditText) findViewById(R.id.METCodeHide);
		showCodeInput = (EditText) findViewById(R.id.METCodeShow);

		operatorSpinner = (Spinner) findViewById(R.id.MSOperator);

		modeGroup = (RadioGroup) findViewById(R.id.MRGMode);
		enableBox = (CheckBox) findViewById(R.id.MCBEnable);
		mode1Radio = (RadioButton) findViewById(R.id.MRBMode1);
		mode2Radio = (RadioButton) findViewById(R.id.MRBMode2);
		mode3Radio = (RadioButton) findViewById(R.id.MRBMode3);
		mode4Radio = (RadioButton) findViewById(R.id.MRBMode4);

		// Fires on user clicks and also when restoreSettings checks a button, and it saves every
		// setting, not only the mode.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				saveSettings();
				updateButtonVisibility();
			}
		});

		helpButton = (Button) findViewById(R.id.MBtnHelp);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelp();
			}
		});
		
		buyButton = (Button) findViewById(R.id.MBtnBuyFull);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuyClick();
			}
		});
	}

	// Does nothing yet.
	private void onBuyClick() {
	}

	private void openHelp() {
		startActivity (new Intent(this, Help.class));
	}

	/**
	 * The stored operatorCode is turned into a spinner index so the saved operator appears
	 * selected.
	 */
	private void loadOperators() {
		operatorProvider = new OperatorList(getApplicationContext(), settings.opCodeVersion);
		operatorSpinner.setAdapter(operatorProvider.createAdapter(this));
		operatorSpinner.setSelection(operatorProvider.findIndexByCode(settings.operatorCode));
	}

	/**
	 * Reads the radio buttons rather than settings.displayMode, so it reflects a click at once;
	 * any state other than mode 1, 2 or 3 being checked, including none, falls to the mode 4
	 * layout.
	 */
	private void updateButtonVisibility() {
		// Modes 1 and 2 use no lists. Mode 3 shows only the number list. Mode 4 shows all three
		// lists and the default spinner.
		if (mode1Radio.isChecked() || mode2Radio.isChecked()) {
			// Mode 1 & 2
			defaultSpinner.setVisibility(View.GONE);
			numberButton.setVisibility(View.GONE);
			contactButton.setVisibility(View.GONE);
			groupButton.setVisibility(View.GONE);
		} else {
			if (mode3Radio.isChecked()) {
				// Mode 3
				defaultSpinner.setVisibility(View.GONE);
				contactButton.setVisibility(View.GONE);
				groupButton.setVisibility(View.GONE);
				numberButton.setVisibility(View.VISIBLE);
			} else { // Mode 4
				defaultSpinner.setVisibility(View.VISIBLE);
				numberButton.setVisibility(View.VISIBLE);
				contactButton.setVisibility(View.VISIBLE);
				groupButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void restoreSettings() {
		// Restore checkbox and radiobuttons.
		enableBox.setChecked(settings.enabled);
		// Policy 1 maps to spinner position 0, and any other value to position 1; saveSettings
		// writes back only 1 or 2. The spinner comes first, since checking a radio button below
		// saves the settings, spinner included.
		if (settings.defaultPolicy == 1)
			defaultSpinner.setSelection(0);
		else
			defaultSpinner.setSelection(1);
		// Values outside 1 to 3 fall to mode 4, so a stored 0 or 5 checks the fourth button.
		if (settings.displayMode == 1)
			mode1Radio.setChecked(true);
		else if (settings.displayMode == 2)
			mode2Radio.setChecked(true);
		else if (settings.displayMode == 3)
			mode3Radio.setChecked(true);
		else
			mode4Radio.setChecked(true);
	}

	/**
	 * Copies every control into settings and persists them with a single save at the end.
	 */
	private void saveSettings() {
		settings.enabled = enableBox.isChecked();

		// Get the radiobutton checked.
		switch (modeGroup.getCheckedRadioButtonId()) {
		// With no button checked the id is -1, no case matches and displayMode keeps its loaded
		// value.
		case R.id.MRBMode1:
			settings.displayMode = 1;
			break;
		case R.id.MRBMode2:
			settings.displayMode = 2;
			break;
		case R.id.MRBMode3:
			settings.displayMode = 3;
			break;
		case R.id.MRBMode4:
			settings.displayMode = 4;
		}

		if (defaultSpinner.getSelectedItemPosition() == 0)
			settings.defaultPolicy = 1;
		else
			settings.defaultPolicy = 2;

		// The code is taken from the spinner position, then the operator with that code supplies
		// the hide and show codes; for example, position 2 gives the code at index 2 and that
		// operator's pair.
		settings.operatorCode = operatorProvider.getCodeAt(operatorSpinner.getSelectedItemPosition());
		settings.hideCode = operatorProvider.findOperator(settings.operatorCode).hide;
		settings.showCode = operatorProvider.findOperator(settings.operatorCode).show;

		settings.save();
	}

	private void openGroupList() {
		startActivity(new Intent(this, GroupList.class));
	}

	private void openContactList() {
		startActivity(new Intent(this, ContactList.class));
	}

	private void openNumberList() {
		startActivity(new Intent(this, NumberList.class));
	}

	/**
	 * The layout is set before settings load, since initViews and the spinner setup need both;
	 * updateButtonVisibility runs last so it sees the restored mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cimain);

		settings = new AppConfig(getApplicationContext());

		initViews();
		loadOperators();
		restoreSettings();
		updateButtonVisibility();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_cimain, menu);
		return true;
	}

	/**
	 * Saving here keeps changes to the enable box and both spinners, which have no listeners of
	 * their own.
	 */
	@Override
	public void onPause() {
		// Store values between instances here
		super.onPause();  // Always call the superclass method first

		saveSettings();
	}
}
