/*
 * Drives the home-screen widget through Robolectric's AppWidgetManager shadow: it creates one
 * widget, taps it twice, then deletes and disables it. After each step it checks the label, the
 * bullet image and what AppConfig has saved. Clicks and broadcasts are handled on the main looper,
 * so it is idled before every check.
 */
package fr.aldetra.android.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.aldetra.android.callerid.core.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * Compares the label text and the resource the bullet drawable was made from, so it checks
	 * which image was set.
	 */
	private static void assertShows(View widget, String word, int bullet) {
		assertEquals(word, ((TextView) widget.findViewById(R.id.WTV)).getText().toString());
		assertEquals(bullet, shadowOf(((ImageView) widget.findViewById(R.id.WIV)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapCyclesTheWidgetAndRemovingItSwitchesItOff() {
		Application app = Phone.setUp();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(CallerIDWidget.class, R.layout.caller_idwidget);
		// A new widget starts Off with the gray bullet.
		assertShows(shadowOf(manager).getViewFor(id), "Off", R.drawable.gray_bullet);

		// A tap on the image moves Off to Hide, red bullet, and saves widgetFlag true.
		shadowOf(manager).getViewFor(id).findViewById(R.id.WIV).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(shadowOf(manager).getViewFor(id), "Hide", R.drawable.red_bullet);
		assertTrue(new AppConfig(app).widgetFlag);
		// A tap on the label works too, moving Hide to Show and saving widgetAction 2.
		shadowOf(manager).getViewFor(id).findViewById(R.id.WTV).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(shadowOf(manager).getViewFor(id), "Show", R.drawable.green_bullet);
		assertEquals(2, new AppConfig(app).widgetAction);

		// Removing the only widget and then disabling the provider saves widgetFlag false and
		// widgetAction 6.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, CallerIDWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, CallerIDWidget.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new AppConfig(app).widgetFlag);
		assertEquals(6, new AppConfig(app).widgetAction);
	}
}
