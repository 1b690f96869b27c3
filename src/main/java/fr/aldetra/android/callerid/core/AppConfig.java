/*
 * Holds the app settings as public fields that mirror the "config" SharedPreferences. Each
 * constructor loads the fields. Callers then change them and call save or saveColors to commit.
 * The one-argument constructor first checks that the encrypted per-device file exists, and if it
 * is missing it creates a random device key and seed through ContactUtils. The sharing counter,
 * the widget-use counter and the widget mode persist their own keys at once, so a fresh instance
 * elsewhere sees them.
 */
package fr.aldetra.android.callerid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import fr.aldetra.android.callerid.R;

import java.io.File;
import java.security.SecureRandom;

public class AppConfig
{
	public String showCode = "*31#";
	public String hideCode = "#31#";
	public boolean mustCheck = true;
	public String number = "";
	public boolean hidden = false;
	public boolean enabled = true;
	/**
	 * ContactUtils.getGroupPolicy treats 1 as the mode where a group can only turn a contact to
	 * SHOW; with any other value a group can only turn it to HIDE.
	 */
	public int defaultPolicy = 1;
	public String operatorCode = "0";
	public int opCodeVersion = 0;
	public String fileName = "";
	public String device = "";
	public int sharingCount = 0;
	public boolean sharingStop = false;
	public int displayMode;
	public boolean askNumber = false;
	public int askBorder = R.drawable.ask_border_t;
	public int bgColor = 0xff000000;
	public int ftColor = 0xffffffff;
	public boolean useTrans = false;
	public boolean vibrate = true;
	public boolean widgetFlag = false;
	/**
	 * 6 is the resting widget action: applyWidgetAction and disableWidget pair it with widgetFlag
	 * false, while any other action sets the flag.
	 */
	public int widgetAction = 6;
	public int widgetUses = 0;

	private SharedPreferences prefs;
	private Context context;

	public AppConfig(Context context)
	{
		this.context = context;
		prefs = context.getSharedPreferences("config", 0);
		// The device file is the ANDROID_ID plus ".dat" in the app's files directory, the same
		// name ContactUtils reads and writes.
		File path = new File(context.getFilesDir().getPath() + "/" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID).concat(".dat"));
		if (!path.exists())
		{
			// generateDeviceId runs before load so that load picks up the device key it commits.
			generateDeviceId();
		}
		load();
	}

	/**
	 * Skips the device-file check. ContactUtils.loadStoredData and saveStoredData use this form
	 * because the one-argument form would call saveStoredData again before the file exists and
	 * never stop.
	 */
	public AppConfig(Context context, boolean genId)
	{
		this.context = context;
		prefs = context.getSharedPreferences("config", 0);
		load();
	}

	/**
	 * Only action 6 clears widgetFlag. The full save commits every pending field edit, not only
	 * the two widget keys.
	 */
	private void applyWidgetAction(int action)
	{
		if (action == 6)
		{
			widgetAction = action;
			widgetFlag = false;
		}
		else
		{
			widgetAction = action;
			widgetFlag = true;
		}
		ContactUtils.log("Save WidgetState : " + String.valueOf(widgetFlag) + " - "
				+ String.valueOf(widgetAction));
		save();
	}

	private void load()
	{
		// A missing key falls back to the field's current value or a literal. bgColor instead
		// falls back to the R.color.BACKGROUND resource.
		displayMode = prefs.getInt("mode", 3);
		hideCode = prefs.getString("hidecode", hideCode);
		showCode = prefs.getString("showcode", showCode);
		mustCheck = prefs.getBoolean("mustcheck", true);
		number = prefs.getString("number", number);
		enabled = prefs.getBoolean("enable", enabled);
		operatorCode = prefs.getString("operatorcode", operatorCode);
		opCodeVersion = prefs.getInt("opcodeversion", opCodeVersion);
		defaultPolicy = prefs.getInt("defaultpolicie", defaultPolicy);
		hidden = prefs.getBoolean("hidden", hidden);
		fileName = prefs.getString("filename", "");
		device = prefs.getString("device", "");
		vibrate = prefs.getBoolean("vibrate", true);
		sharingCount = prefs.getInt("sharing_count", sharingCount);
		sharingStop = prefs.getBoolean("sharing_stop", sharingStop);
		askNumber = prefs.getBoolean("asknumber", false);
		bgColor = prefs.getInt("bgcolor", context.getResources().getColor(R.color.BACKGROUND));
		ftColor = prefs.getInt("ftcolor", ftColor);
		useTrans = prefs.getBoolean("usetrans", false);
		widgetFlag = prefs.getBoolean("wf", false);
		widgetAction = prefs.getInt("wa", 6);
		widgetUses = prefs.getInt("wu", 0);
	}

	private void generateDeviceId()
	{
		// Acts only while no "filename" preference is stored. The device key is committed before
		// saveStoredData runs, because that call builds a new AppConfig which reads the key from
		// preferences to encrypt the random seed.
		if (prefs.getString("filename", "").length() == 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			SecureRandom sr = new SecureRandom();
			editor.putString("device", String.valueOf(sr.nextFloat()));
			editor.commit();
			ContactUtils.saveStoredData(context, String.valueOf(sr.nextDouble()));
		}
	}

	public int cycleWidgetMode(int mode)
	{
		final int mToggleOffMode = 1;
		final int mToggleOnMode = 2;
		final int mToggleDefaultMode = 6;
		int nMode;

		// Cycles 1 to 2 to 6 to 1, and any unknown mode restarts at 1. For example,
		// cycleWidgetMode(2) stores wa=6 and wf=false and returns 6.
		switch (mode)
		{
		case mToggleOffMode:
			nMode = mToggleOnMode;
			break;
		case mToggleOnMode:
			nMode = mToggleDefaultMode;
			break;
		case mToggleDefaultMode:
		default:
			nMode = mToggleOffMode;
			break;
		}
		applyWidgetAction(nMode);
		return nMode;
	}

	public String stripCodes()
	{
		// Removes every occurrence of the code for the current state. For example, with hidden
		// true and hideCode "#31#", "#31#123" becomes "123".
		return ((hidden) ? number.replace(hideCode, "") : number.replace(showCode, ""));
	}

	public void disableWidget()
	{
		ContactUtils.log("Widget disabled");
		widgetFlag = false;
		widgetAction = 6;
		save();
	}

	public void save()
	{
		// Writes every field except fileName, device, bgColor and ftColor. The colors go through
		// saveColors, and the other two stay as stored.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("mode", displayMode);
		editor.putString("hidecode", hideCode);
		editor.putString("showcode", showCode);
		editor.putBoolean("mustcheck", mustCheck);
		editor.putString("number", number);
		editor.putBoolean("enable", enabled);
		editor.putString("operatorcode", operatorCode);
		editor.putInt("defaultpolicie", defaultPolicy);
		editor.putInt("opcodeversion", opCodeVersion);
		editor.putBoolean("hidden", hidden);
		editor.putBoolean("vibrate", vibrate);
		editor.putInt("sharing_count", sharingCount);
		editor.putBoolean("sharing_stop", sharingStop);
		editor.putBoolean("asknumber", askNumber);
		editor.putBoolean("usetrans", useTrans);
		editor.putBoolean("wf", widgetFlag);
		editor.putInt("wa", widgetAction);
		editor.putInt("wu", widgetUses);
		editor.commit();
	}

	public void saveColors()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("bgcolor", bgColor);
		editor.putInt("ftcolor", ftColor);
		editor.commit();
	}

	public void stopSharing()
	{
		// Writes only the stop flag, so the sharing count stays as last stored.
		sharingStop = true;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("sharing_stop", true);
		editor.commit();
	}

	public boolean incrementSharingCount()
	{
		boolean act = false;
		// When sharing is stopped nothing changes and false is returned. Otherwise the 25th
		// increment returns true and resets the count: 24 becomes 25, true is returned and 0 is
		// stored.
		if (sharingStop == false)
		{
			ContactUtils.log("Inc sharing count");
			sharingCount++;
			if (sharingCount >= 25)
			{
				act = true;
				sharingCount = 0;
			}
			else
			{
				act = false;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("sharing_count", sharingCount);
			editor.commit();
		}
		return act;
	}

	public boolean incrementWidgetUses()
	{
		boolean act = false;
		widgetUses++;
		// The check uses > 10, so starting from 0 the eleventh call returns true: 10 becomes 11,
		// then 0 is stored.
		if (widgetUses > 10)
		{
			act = true;
			widgetUses = 0;
		}
		else
		{
			act = false;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("wu", widgetUses);
		editor.commit();
		return act;
	}

}
