/*
 * Drives the settings screens AConfig, Customize, FollowConfig and CIMain, and checks what they
 * write to AppConfig. It also covers the backup and restore buttons and the list of other apps
 * that hold the outgoing-call permission. Most values are checked by reading a new AppConfig after
 * the activity is paused, so the checks prove what was saved, not only what the views show.
 * Spinner positions are saved one higher: position 1 is stored as policy 2 on each screen tested.
 */
package fr.aldetra.android.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.NumberRow;
import fr.aldetra.android.library.colorpicker.ResourceIds;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
	}

	/**
	 * Selects every entry whose label equals name, without stopping, so the last match wins. It
	 * then idles the main looper so the spinner's listener runs before the caller checks the
	 * layout.
	 */
	private static void chooseOperator(Spinner operators, String name) {
		for (int i = 0; i < operators.getCount(); i++) {
			if (operators.getItemAtPosition(i).equals(name)) {
				operators.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowTheUnpaidStateAndAreSavedOnPause() {
		ActivityController<AConfig> controller = Robolectric.buildActivity(AConfig.class).setup();
		AConfig screen = controller.get();
		// In this starting state, mode 3 is checked, mode 4 and the add-number option are
		// disabled, and a banner fills the bottom layout.
		assertTrue(((RadioButton) screen.findViewById(R.id.CRBMode3)).isChecked());
		assertFalse(screen.findViewById(R.id.CRBMode4).isEnabled());
		assertFalse(screen.findViewById(R.id.CCBAskAddNumber).isEnabled());
		assertTrue(((LinearLayout) screen.findViewById(R.id.CLLBas)).getChildAt(0) instanceof AdBannerView);
		// The default-policy spinner stays hidden until mode 4 is checked.
		assertEquals(View.GONE, screen.findViewById(R.id.CSDefault).getVisibility());
		((RadioButton) screen.findViewById(R.id.CRBMode4)).setChecked(true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.CSDefault).getVisibility());
		((Spinner) screen.findViewById(R.id.CSDefault)).setSelection(1);

		Spinner operators = (Spinner) screen.findViewById(R.id.CSOperator);
		assertEquals(View.GONE, screen.findViewById(R.id.CLLCustom).getVisibility());
		// Choosing the custom operator reveals the fields for typing custom codes.
		chooseOperator(operators, app.getString(R.string.CUSTOM));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.CLLCustom).getVisibility());
		((EditText) screen.findViewById(R.id.CETHideCode)).setText("#99#");
		((EditText) screen.findViewById(R.id.CETShowCode)).setText("*99#");
		// Mode 5 is clicked after mode 4, so 5 is the mode saved. Each click on the two check
		// boxes flips them: useTrans ends true and vibrate ends false.
		screen.findViewById(R.id.CRBMode5).performClick();
		screen.findViewById(R.id.CCBTrans).performClick();
		screen.findViewById(R.id.CCBVibrate).performClick();
		// Nothing is asserted before the pause, because the values are written when the screen
		// pauses.
		controller.pause();

		AppConfig saved = new AppConfig(app);
		assertEquals(5, saved.displayMode);
		assertEquals("19990000", saved.operatorCode);
		assertEquals("#99#", saved.hideCode);
		assertEquals("*99#", saved.showCode);
		assertEquals(2, saved.defaultPolicy);
		assertTrue(saved.useTrans);
		assertFalse(saved.vibrate);

		// the typed codes come back with the screen
		screen = Robolectric.buildActivity(AConfig.class).setup().get();
		assertEquals("#99#", ((EditText) screen.findViewById(R.id.CETHideCode)).getText().toString());
		assertTrue(((RadioButton) screen.findViewById(R.id.CRBMode5)).isChecked());
	}

	@Test
	public void emptyHideCodeIsWarnedAbout() {
		ActivityController<AConfig> controller = Robolectric.buildActivity(AConfig.class).setup();
		// The custom operator is chosen but no codes are typed, so the pause warns with a toast
		// and leaves hideCode empty.
		chooseOperator((Spinner) controller.get().findViewById(R.id.CSOperator), app.getString(R.string.CUSTOM));
		controller.pause();
		assertEquals(app.getString(R.string.YOUVENOTSETVALUES), ShadowToast.getTextOfLatestToast());
		assertEquals("", new AppConfig(app).hideCode);
	}

	@Test
	public void backupThenRestoreBringsTheRulesBack() {
		// Storage permissions let the screen write the backup file and read it back.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		CallerDao dao = new CallerDao(app);
		dao.saveNumber(new NumberRow("0612345678", 6));
		AConfig screen = Robolectric.buildActivity(AConfig.class).setup().get();
		screen.findViewById(R.id.CBtnBackup).performClick();
		File backup = new File(Environment.getExternalStorageDirectory(), "callerid.db");
		assertEquals("Backup Successful to " + backup.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// The backup is opened directly with SQL, so the check of its row does not depend on the
		// DAO.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor rules = copy.rawQuery("SELECT n_hide FROM number WHERE n_number = ?", new String[] { "0612345678" });
		assertTrue(rules.moveToFirst());
		assertEquals(6, rules.getInt(0));
		rules.close();
		copy.close();

		// After the backup, the live rule is changed to 7, so reading 6 after the restore proves
		// the backup replaced the live data.
		NumberRow rule = dao.findNumber("0612345678");
		rule.hide = 7;
		dao.updateNumber(rule);
		screen.findViewById(R.id.CBtnRestore).performClick();
		assertEquals("Import Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(6, dao.findNumber("0612345678").hide);
	}

	@Test
	public void otherCallAppsAreListedAndOpenTheirSettings() {
		// Installs a package that requests PROCESS_OUTGOING_CALLS and has it granted; it is the
		// single row the list is expected to show.
		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.dialer";
		other.requestedPermissions = new String[] { Manifest.permission.PROCESS_OUTGOING_CALLS };
		other.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		other.applicationInfo.nonLocalizedLabel = "Other dialer";
		shadowOf(app.getPackageManager()).installPackage(other);

		AConfig screen = Robolectric.buildActivity(AConfig.class).setup().get();
		screen.findViewById(R.id.CBtnBadApp).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		// BadApp is built from the intent that the settings button started.
		BadApp list = Robolectric.buildActivity(BadApp.class, open).setup().get();
		// BadApp uses a bare ListView as its content view, so the list is the first child of
		// android.R.id.content.
		ListView apps = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		// Rows are created without a layout pass, so getChildAt can return them.
		shadowOf(apps).populateItems();
		assertEquals(1, apps.getCount());
		View row = apps.getChildAt(0);
		assertEquals("Other dialer", ((android.widget.TextView) row.findViewById(R.id.bai_app)).getText().toString());
		// Clicking the row opens the system's details page for that package.
		row.performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:org.example.dialer", settings.getDataString());
	}

	@Test
	public void colourPickerSelectSavesAndCancelKeeps() {
		Customize screen = Robolectric.buildActivity(Customize.class).setup().get();
		screen.findViewById(R.id.CSTBtnColorBgd).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(ResourceIds.ViewIds.RGBETR)).setText("255");
		((EditText) picker.findViewById(ResourceIds.ViewIds.RGBETG)).setText("0");
		((EditText) picker.findViewById(ResourceIds.ViewIds.RGBETB)).setText("0");
		SeekBar red = (SeekBar) picker.findViewById(ResourceIds.ViewIds.RGBSBR);
		// Calls the red bar's listener as a user drag would, with fromUser true and the bar's
		// current progress.
		shadowOf(red).getOnSeekBarChangeListener().onProgressChanged(red, red.getProgress(), true); // a drag
		LinearLayout buttons = (LinearLayout) picker.findViewById(ResourceIds.ViewIds.LLButton);
		buttons.getChildAt(0).performClick();
		// Select saves opaque red both to bgColor and to the color field of the preview view.
		assertEquals(0xffff0000, new AppConfig(app).bgColor);
		assertEquals(0xffff0000, (int) ReflectionHelpers.getField(screen.findViewById(R.id.CPVBackground), "color"));

		screen.findViewById(R.id.CSBtnFontColor).performClick();
		picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(ResourceIds.ViewIds.RGBETG)).setText("0");
		((LinearLayout) picker.findViewById(ResourceIds.ViewIds.LLButton)).getChildAt(1).performClick();
		// The picker opens on the saved white, and after green is changed to 0, cancel leaves
		// ftColor white.
		assertEquals(0xffffffff, new AppConfig(app).ftColor);
	}

	@Test
	public void defaultPolicyScreenSavesTheChoice() {
		ActivityController<FollowConfig> controller = Robolectric.buildActivity(FollowConfig.class).setup();
		((Spinner) controller.get().findViewById(R.id.FSDefault)).setSelection(1);
		controller.pause();
		// Spinner position 1 is saved as policy 2 when the screen pauses.
		assertEquals(2, new AppConfig(app).defaultPolicy);
	}

	@Test
	public void otherMainScreenSavesEveryModeChange() {
		// Unlike AConfig, this screen saves the mode on each click, as the checks before pause
		// show.
		ActivityController<CIMain> controller = Robolectric.buildActivity(CIMain.class).setup();
		CIMain screen = controller.get();
		assertTrue(((RadioButton) screen.findViewById(R.id.MRBMode3)).isChecked());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.MBtnNumber).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.MBtnGroup).getVisibility());

		screen.findViewById(R.id.MRBMode1).performClick();
		assertEquals(1, new AppConfig(app).displayMode);
		// Mode 1 hides the per-number button, and mode 4 shows the group button.
		assertEquals(View.GONE, screen.findViewById(R.id.MBtnNumber).getVisibility());
		screen.findViewById(R.id.MRBMode4).performClick();
		assertEquals(4, new AppConfig(app).displayMode);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.MBtnGroup).getVisibility());

		screen.findViewById(R.id.MCBEnable).performClick();
		((Spinner) screen.findViewById(R.id.MSDefault)).setSelection(1);
		controller.pause();
		AppConfig saved = new AppConfig(app);
		assertFalse(saved.enabled);
		assertEquals(2, saved.defaultPolicy);
		// The hide code keeps its starting value of "#31#" after this pause.
		assertEquals("#31#", saved.hideCode);
		screen = Robolectric.buildActivity(CIMain.class).setup().get();
		// A new screen opens on the saved position 1, and opening it leaves the saved policy at 2.
		assertEquals(1, ((Spinner) screen.findViewById(R.id.MSDefault)).getSelectedItemPosition());
		assertEquals(2, new AppConfig(app).defaultPolicy);

		screen.findViewById(R.id.MBtnContact).performClick();
		assertEquals(fr.aldetra.android.callerid.list.ContactList.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
