/*
 * Covers the three rule lists, for saved numbers, contacts and contact groups, each filtered by
 * the text typed in CIETFilter. Tapping a row's name or its bullet moves that entry's stored rule
 * through 5, 6 and 7 in turn via CallerDao. The bullet shows the rule: red for 6, green for 7, and
 * gray for 5 or for no rule. The helpers idle the main looper before reading rows, so loads and
 * filter results have reached the ListView.
 */
package fr.aldetra.android.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.NumberRow;
import fr.aldetra.android.callerid.list.ContactList;
import fr.aldetra.android.callerid.list.GroupList;
import fr.aldetra.android.callerid.list.NumberList;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private Application app;
	private CallerDao dao;

	@Before
	public void setUp() {
		app = Phone.setUp();
		dao = new CallerDao(app);
	}

	/**
	 * Idles the looper after finding the list so that pending adapter updates land before rows are
	 * read.
	 */
	private static ListView rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.LV);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the bullet's drawable was created from, which the tests compare with
	 * R.drawable ids.
	 */
	private static int bullet(View row, int id) {
		Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Setting the text starts a reload, so callers read the rows through rows() afterwards.
	 */
	private static void filter(Activity list, String text) {
		((EditText) list.findViewById(R.id.CIETFilter)).setText(text);
	}

	@Test
	public void numberListFiltersCyclesAndOpensTheContactEditor() {
		dao.saveNumber(new NumberRow("0612345678", 6));
		dao.saveNumber(new NumberRow("0799999999", 5));
		NumberList list = Robolectric.buildActivity(NumberList.class).setup().get();
		ListView view = rows(list);
		assertEquals(2, view.getCount());
		View first = view.getChildAt(0);
		assertEquals("0612345678", text(first, R.id.NITVNumber));
		assertEquals(R.drawable.red_bullet, bullet(first, R.id.NICB));

		// The number text and the bullet each advance the rule: 6 becomes 7, then 7 becomes 5.
		first.findViewById(R.id.NITVNumber).performClick();
		assertEquals(7, dao.findNumber("0612345678").hide);
		assertEquals(R.drawable.green_bullet, bullet(first, R.id.NICB));
		first.findViewById(R.id.NICB).performClick();
		assertEquals(5, dao.findNumber("0612345678").hide);
		assertEquals(R.drawable.gray_bullet, bullet(first, R.id.NICB));

		// Filtering by "079" keeps only the number that contains that text.
		filter(list, "079");
		view = rows(list);
		assertEquals(1, view.getCount());
		assertEquals("0799999999", text(view.getChildAt(0), R.id.NITVNumber));

		// A long press on a row opens the contact editor, prefilled with that row's number.
		holdFinger(view, view.getChildAt(0));
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
		assertEquals("0799999999", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	/** A finger held for a second at the right end of a row, where it shows nothing. */
	private static void holdFinger(ListView view, View row) {
		// The point is one pixel inside the row's right edge, at half its height.
		float x = row.getRight() - 1, y = (row.getTop() + row.getBottom()) / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time passes the long-press timeout, so the long click fires before
		// the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void contactListShowsContactsWithANumberAndStoresTheirRule() {
		// The returned contact id is the key for findPeople, cast to int.
		long alice = Phone.contact("Alice", "0611111111");
		Phone.contact("Bob", "0622222222");
		ContactList list = Robolectric.buildActivity(ContactList.class).setup().get();
		ListView view = rows(list);
		assertEquals(2, view.getCount());
		View first = view.getChildAt(0);
		assertEquals("Alice", text(first, R.id.CIName));
		// A contact with no stored rule shows the gray bullet, and its first tap stores 6.
		assertEquals(R.drawable.gray_bullet, bullet(first, R.id.CICB));

		first.findViewById(R.id.CIName).performClick();
		assertEquals(6, dao.findPeople((int) alice).hide);
		// The rule for a contact also stores the contact's name in lib.
		assertEquals("Alice", dao.findPeople((int) alice).lib);
		assertEquals(R.drawable.red_bullet, bullet(first, R.id.CICB));
		first.findViewById(R.id.CICB).performClick();
		assertEquals(7, dao.findPeople((int) alice).hide);
		assertEquals(R.drawable.green_bullet, bullet(first, R.id.CICB));

		// The adapter's cursor is taken before filtering, so the test can check that swapping in a
		// new cursor closed the old one.
		Cursor shown = ReflectionHelpers.getField(view.getAdapter(), "cursor");
		filter(list, "bo");
		assertTrue(shown.isClosed());
		view = rows(list);
		assertEquals(1, view.getCount());
		assertEquals("Bob", text(view.getChildAt(0), R.id.CIName));
	}

	@Test
	public void groupListShowsGroupsAndCyclesTheirRule() {
		long friends = Phone.group("Friends");
		Phone.group("Work");
		GroupList list = Robolectric.buildActivity(GroupList.class).setup().get();
		ListView view = rows(list);
		assertEquals(2, view.getCount());
		View first = view.getChildAt(0);
		// The label puts "me@phone : " before the group title.
		assertEquals("me@phone : Friends", text(first, R.id.GIName));
		// A group has no rule until its first tap; rules are keyed by the group id as a string.
		assertNull(dao.findGroup(String.valueOf(friends)));

		first.findViewById(R.id.GICB).performClick();
		assertEquals(6, dao.findGroup(String.valueOf(friends)).hide);
		assertEquals(R.drawable.red_bullet, bullet(first, R.id.GICB));
		first.findViewById(R.id.GIName).performClick();
		assertEquals(7, dao.findGroup(String.valueOf(friends)).hide);

		Cursor shown = ReflectionHelpers.getField(view.getAdapter(), "cursor");
		filter(list, "wor");
		assertTrue(shown.isClosed());
		view = rows(list);
		assertEquals(1, view.getCount());
		assertEquals("me@phone : Work", text(view.getChildAt(0), R.id.GIName));
	}
}
