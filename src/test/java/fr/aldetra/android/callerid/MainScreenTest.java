package fr.aldetra.android.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import fr.aldetra.android.callerid.list.NumberList;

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

	private CallerID start() {
		return Robolectric.buildActivity(CallerID.class).setup().get();
	}

	@Test
	public void mainScreenShowsModeAndOpensScreens() {
		CallerID main = start();
		assertEquals("Caller ID - Always ask", main.getTitle().toString());
		assertFalse(main.findViewById(R.id.MBtnG).isEnabled());
		assertTrue(main.findViewById(R.id.MBtnN).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.MBtnBuyFull).getVisibility());
		assertTrue(((LinearLayout) main.findViewById(R.id.MLLBas)).getChildAt(0) instanceof AdBannerView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.MBtnPerm).getVisibility());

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
		assertEquals(903, shadowOf(main).getLastRequestedPermission().requestCode);
	}
}
