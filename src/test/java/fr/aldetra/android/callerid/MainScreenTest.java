/*
 * Covers the CallerID main screen, the store purchase round trip, GetFull, Help, the sharing
 * prompt and its start counter, and the Permissions screen. A purchase is run by building the
 * StorePurchase activity the app started and passing its result code back to the buyer under
 * request code 1005. After a purchase, the banner, the Buy button and the disabled mode 4 are all
 * still there.
 */
package fr.aldetra.android.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StorePurchase;

import fr.aldetra.android.callerid.core.AppConfig;

import fr.aldetra.android.callerid.list.NumberList;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
	}

	/**
	 * setup runs the activity through create, start and resume, so its start-up work has happened
	 * when this returns.
	 */
	private CallerID start() {
		return Robolectric.buildActivity(CallerID.class).setup().get();
	}

	@Test
	public void mainScreenShowsModeAndOpensScreens() {
		CallerID main = start();
		// With mode 3 saved, the title names "Always ask". The group button is disabled, the
		// number button is enabled, and the buy button, the banner and the permission button are
		// all shown.
		assertEquals("Caller ID - Always ask", main.getTitle().toString());
		assertFalse(main.findViewById(R.id.MBtnG).isEnabled());
		assertTrue(main.findViewById(R.id.MBtnN).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.MBtnBuyFull).getVisibility());
		assertTrue(((LinearLayout) main.findViewById(R.id.MLLBas)).getChildAt(0) instanceof AdBannerView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.MBtnPerm).getVisibility());

		// Without READ_CONTACTS, the number button only shows a toast and starts nothing.
		main.findViewById(R.id.MBtnN).performClick();
		assertEquals(app.getString(R.string.PLEASE_CHECK_PERM), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		main.findViewById(R.id.MBtnN).performClick();
		assertEquals(NumberList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.MBtnConfig).performClick();
		Intent config = shadowOf(main).getNextStartedActivity();
		assertEquals(AConfig.class.getName(), config.getComponent().getClassName());
		main.findViewById(R.id.MBtnHelp).performClick();
		assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.MBtnPerm).performClick();
		// The permission button asks for permissions under request code 903.
		assertEquals(903, shadowOf(main).getLastRequestedPermission().requestCode);
	}

	/** Runs the store's purchase screen that the app started, and hands its answer back. */
	private static void purchase(Activity buyer) {
		Intent screen = shadowOf(buyer.getApplication()).getNextStartedActivity();
		assertEquals(StorePurchase.class.getName(), screen.getComponent().getClassName());
		StorePurchase store = Robolectric.buildActivity(StorePurchase.class, screen).setup().get();
		// StorePurchase finishes during setup, so its result code is already set.
		assertTrue(store.isFinishing());
		shadowOf(buyer).callOnActivityResult(1005, shadowOf(store).getResultCode(), null);
	}

	@Test
	public void buyingThroughTheStoreLeavesTheAppFree() {
		CallerID main = start();
		main.findViewById(R.id.MBtnBuyFull).performClick();
		purchase(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.MBtnBuyFull).getVisibility());
		assertTrue(((LinearLayout) main.findViewById(R.id.MLLBas)).getChildAt(0) instanceof AdBannerView);
		// A new AConfig screen still has mode 4 disabled after the purchase.
		assertFalse(Robolectric.buildActivity(AConfig.class).setup().get().findViewById(R.id.CRBMode4).isEnabled());
	}

	@Test
	public void getFullScreenBuysOrCloses() {
		GetFull screen = Robolectric.buildActivity(GetFull.class).setup().get();
		assertTrue(((LinearLayout) screen.findViewById(R.id.GFLLBas)).getChildAt(0) instanceof AdBannerView);
		screen.findViewById(R.id.GFBtnBuy).performClick();
		purchase(screen);
		// Buying leaves GetFull open, while Later closes it.
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.GFBtnLater).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpListsEveryEntryWithTheBanner() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.HLV);
		shadowOf(list).populateItems();
		// There is one row for each HELP_TITLE entry, and the fourth row shows the fourth
		// HELP_DESC text.
		assertEquals(app.getResources().getStringArray(R.array.HELP_TITLE).length, list.getCount());
		View row = list.getChildAt(3);
		assertEquals(app.getResources().getStringArray(R.array.HELP_DESC)[3],
				((TextView) row.findViewById(R.id.HITVDesc)).getText().toString());
		assertTrue(((LinearLayout) help.findViewById(R.id.HLLBas)).getChildAt(0) instanceof AdBannerView);
	}

	@Test
	public void everyTwentyFifthStartOpensTheSharingPrompt() {
		AppConfig config = new AppConfig(app);
		// Starting from a saved count of 23, the first start opens nothing and the second opens
		// Sharing.
		config.sharingCount = 23;
		config.save();
		start();
		assertNull(shadowOf(app).getNextStartedActivity());
		start();
		assertEquals(Sharing.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// stopSharing alone does not persist; only after save does a new AppConfig read
		// sharingStop as true.
		config.stopSharing();
		config.save();
		assertTrue(new AppConfig(app).sharingStop);
	}

	@Test
	public void sharingPromptSharesRatesOrStops() {
		Sharing prompt = Robolectric.buildActivity(Sharing.class).setup().get();
		// Later closes the prompt without setting sharingStop.
		prompt.findViewById(R.id.SBtnLater).performClick();
		assertTrue(prompt.isFinishing());
		assertFalse(new AppConfig(app).sharingStop);

		prompt = Robolectric.buildActivity(Sharing.class).setup().get();
		// Share sends an ACTION_SEND whose text contains the package name and sets sharingStop;
		// Rate opens the store URI for the package; Never closes the prompt.
		prompt.findViewById(R.id.SBtnShare).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
		assertTrue(new AppConfig(app).sharingStop);

		prompt.findViewById(R.id.SBtnRate).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
		prompt.findViewById(R.id.SBtnNever).performClick();
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void permissionsScreenAsksForWhatIsMissing() {
		Permissions screen = Robolectric.buildActivity(Permissions.class).setup().get();
		// The first request includes READ_CONTACTS and CALL_PHONE. Once READ_CONTACTS is granted,
		// the next request includes PROCESS_OUTGOING_CALLS.
		screen.findViewById(R.id.PBtnValid).performClick();
		assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)));
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		screen.findViewById(R.id.PBtnValid).performClick();
		assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.PROCESS_OUTGOING_CALLS));
	}
}
