/*
 * Edits the default policy through a two-item spinner, with position 0 standing for policy 1 and
 * position 1 for policy 2. The selection is loaded in onCreate and saved in onPause.
 */
package fr.aldetra.android.callerid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Spinner;

import fr.aldetra.android.callerid.core.AppConfig;

public class FollowConfig extends Activity
{
	private AppConfig prefs;
	private Spinner spinner;

	private void loadSelection()
	{
		if (prefs.defaultPolicy == 1)
		{
			spinner.setSelection(0);
		}
		else
		{
			// Any policy other than 1 shows as position 1 and is saved back as 2.
			spinner.setSelection(1);
		}		
	}

	private void saveSelection()
	{
		if (spinner.getSelectedItemPosition() == 0)
		{
			prefs.defaultPolicy = 1;
		}
		else
		{
			prefs.defaultPolicy = 2;
		}
		prefs.save();
	}
	
	private void findViews()
	{
		spinner = (Spinner) findViewById(R.id.FSDefault);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.follow);
		prefs = new AppConfig(this);
		findViews();
		loadSelection();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saving on pause keeps the choice however the user leaves the screen.
		saveSelection();
	}
}
