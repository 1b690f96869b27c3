/*
 * Exercises the outgoing-call path from start to end under Robolectric: the ordered
 * ACTION_NEW_OUTGOING_CALL broadcast, the HandleCall screen that chooses a hide or show prefix,
 * the AskUser dialog, the phone-idle broadcast and the AskAdd dialog. The helpers send each
 * broadcast and then drain the main looper, so the app's receivers have run before any assertion.
 * Every read of the settings goes through a new AppConfig, so it shows what was saved. Settings
 * and stored numbers written by one step feed the next, so the steps within a test must keep their
 * order.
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
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.NumberRow;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {

	/**
	 * The bare number most tests use. The expected dial strings are this number with "#31#"
	 * (hidden) or "*31#" (shown) in front.
	 */
	private static final String NUMBER = "0612345678";

	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
	}

	/**
	 * A new AppConfig is built on each call, so every check sees the saved values rather than
	 * fields held by an earlier object.
	 */
	private AppConfig config() {
		return new AppConfig(app);
	}

	/**
	 * The number goes in both as EXTRA_PHONE_NUMBER and as the initial result data, and the final
	 * receiver captures the result data after the app's receivers have run. A null return means
	 * the call was cancelled. The number itself means it was let through. "unset" remains only if
	 * the final receiver never ran.
	 */
	private String sendOutgoingCall(String number) {
		// A one-element array lets the anonymous receiver hand its value back to this method.
		final String[] result = { "unset" };
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts are delivered on the main looper, so without this idle the result
		// would still read "unset".
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/**
	 * Announces that the phone state has returned to idle, as at the end of a call; the tests
	 * below check what the app does then.
	 */
	private void callEnded() {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs HandleCall on a number and tells the number it dialled, or "ask" when it asked the user. */
	private String handle(String number) {
		// Creating HandleCall is enough for it to act; the helper then reads the activity it
		// started.
		Robolectric.buildActivity(HandleCall.class, new Intent(app, HandleCall.class).putExtra("phonenumber", number))
				.create();
		Intent next = shadowOf(app).getNextStartedActivity();
		// When AskUser opens instead of a call, the assertion requires that it receives the number
		// with any "#31#" removed.
		if (next.getComponent() != null && next.getComponent().getClassName().equals(AskUser.class.getName())) {
			assertEquals(number.replace("#31#", ""), next.getStringExtra("phonenumber"));
			return "ask";
		}
		assertEquals(Intent.ACTION_CALL, next.getAction());
		// The dial string is read from the scheme-specific part of the call URI and decoded, so
		// that percent-escaped characters compare as typed.
		return Uri.decode(next.getData().getSchemeSpecificPart());
	}

	/**
	 * Saves the display mode that HandleCall reads. In these tests, 1 dials hidden, 2 dials shown,
	 * 3 asks unless a rule is stored, and 4 and 5 are tested further down.
	 */
	private void setMode(int mode) {
		AppConfig config = config();
		config.displayMode = mode;
		config.save();
	}

	@Test
	public void outgoingCallIsCaughtThenDialledWithItsCode() {
		// The first pass is cancelled, with a null result, and HandleCall is started with the same
		// number instead.
		assertNull(sendOutgoingCall(NUMBER));
		Intent handler = shadowOf(app).getNextStartedActivity();
		assertEquals(HandleCall.class.getName(), handler.getComponent().getClassName());
		assertEquals(NUMBER, handler.getStringExtra("phonenumber"));

		setMode(1);
		assertEquals("#31#" + NUMBER, handle(NUMBER));
		// After HandleCall dials, mustCheck is false, so the redialled call that comes back
		// through the receiver is not intercepted again.
		assertFalse(config().mustCheck);

		// The prefixed number passes through unchanged. Its passage turns mustCheck back on and
		// posts the "number hidden" notification under id 465465.
		assertEquals("#31#" + NUMBER, sendOutgoingCall("#31#" + NUMBER));
		assertTrue(config().mustCheck);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.NUMBERISHIDDEN), shadowOf(notifications).getNotification(465465)
				.extras.getString("android.text"));

		// The idle broadcast at the end of the call removes that notification.
		callEnded();
		assertNull(shadowOf(notifications).getNotification(465465));
	}

	@Test
	public void disabledAppLetsTheCallPass() {
		// With the app disabled, the result data is left as sent and no screen is started.
		AppConfig config = config();
		config.enabled = false;
		config.save();
		assertEquals(NUMBER, sendOutgoingCall(NUMBER));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void modesOneAndTwoAndTheWidgetDecideAlone() {
		// The forced modes rewrite a prefix that is already there: mode 2 turns "#31#" into "*31#"
		// and clears hidden, and mode 1 does the reverse and sets hidden.
		setMode(2);
		assertEquals("*31#" + NUMBER, handle("#31#" + NUMBER));
		assertFalse(config().hidden);
		setMode(1);
		assertEquals("#31#" + NUMBER, handle("*31#" + NUMBER));
		assertTrue(config().hidden);

		config().cycleWidgetMode(1); // widget on "show"
		// Mode 1 is still saved, yet the number is dialled shown, so the widget's choice wins over
		// the mode.
		assertEquals("*31#" + NUMBER, handle(NUMBER));
		config().cycleWidgetMode(2); // widget off: the mode decides again
		assertEquals("#31#" + NUMBER, handle(NUMBER));
	}

	@Test
	public void askModeUsesTheStoredChoiceOfTheNumber() {
		// Stored rule values as checked below: 6 dials hidden, 7 dials shown, 5 asks, and any
		// other value, such as 1, falls back to defaultPolicy.
		setMode(3);
		assertEquals("ask", handle(NUMBER));
		CallerDao dao = new CallerDao(app);
		dao.saveNumber(new NumberRow(NUMBER, 6));
		assertEquals("#31#" + NUMBER, handle(NUMBER));
		dao.saveNumber(new NumberRow("0700000007", 7));
		assertEquals("*31#0700000007", handle("0700000007"));
		dao.saveNumber(new NumberRow("0500000005", 5));
		assertEquals("ask", handle("0500000005"));
		// any other stored value follows the default policy
		dao.saveNumber(new NumberRow("0100000001", 1));
		assertEquals("#31#0100000001", handle("0100000001"));
		AppConfig config = config();
		config.defaultPolicy = 2;
		config.save();
		// With defaultPolicy set to 2, the same stored value 1 now dials the number shown.
		assertEquals("*31#0100000001", handle("0100000001"));
	}

	@Test
	public void rulesModeAsksWhileUnpaidAndUnknownModeAsksOnlyStrangers() {
		// In mode 4, a number with a stored rule follows that rule, while a number with no rule
		// opens AskUser.
		setMode(4);
		new CallerDao(app).saveNumber(new NumberRow(NUMBER, 6));
		assertEquals("#31#" + NUMBER, handle(NUMBER));
		assertEquals("ask", handle("0799999999"));

		// In mode 5, a number found in the contacts is dialled shown without asking, while an
		// unknown number still opens AskUser.
		setMode(5);
		Phone.contact("Alice", "0711111111");
		assertEquals("*31#0711111111", handle("0711111111"));
		assertEquals("ask", handle("0799999999"));
	}

	@Test
	public void askDialogShowsTheContactAndRemembersTheChoice() {
		// All three permissions are granted, so the dialog can read the contact's name and place
		// the call itself.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS,
				Manifest.permission.CALL_PHONE);
		Phone.contact("Alice", NUMBER);
		AskUser ask = Robolectric.buildActivity(AskUser.class,
				new Intent(app, AskUser.class).putExtra("phonenumber", NUMBER)).setup().get();
		assertEquals("Alice", ((TextView) ask.findViewById(R.id.AUTVName)).getText().toString());
		assertTrue(((LinearLayout) ask.findViewById(R.id.MLLBas)).getChildAt(0) instanceof AdBannerView);

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration starts between 2400 and 2600 ms after the dialog opens: it is still off after
		// 2400 ms of looper time and on 200 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertFalse(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf(vibrator).isVibrating());

		((CheckBox) ask.findViewById(R.id.AUCBRemember)).setChecked(true);
		// With Remember checked, Yes stores rule 6 for the number, dials it hidden, clears
		// mustCheck and closes the dialog.
		ask.findViewById(R.id.AUBtnYes).performClick();
		assertEquals(6, new CallerDao(app).findNumber(NUMBER).hide);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals("#31#" + NUMBER, Uri.decode(call.getData().getSchemeSpecificPart()));
		assertFalse(config().mustCheck);
		assertTrue(ask.isFinishing());
	}

	@Test
	public void aCallThatCannotGoOutLeavesTheNextCallChecked() {
		// CALL_PHONE is withheld, so the dialog cannot place the call.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS);
		AskUser ask = Robolectric.buildActivity(AskUser.class,
				new Intent(app, AskUser.class).putExtra("phonenumber", NUMBER)).setup().get();
		ask.findViewById(R.id.AUBtnYes).performClick();
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
		// The permission request is itself recorded as a started activity and is discarded, so the
		// next check can only find a call.
		shadowOf(app).getNextStartedActivity(); // the permission request
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(config().mustCheck);
		assertTrue(ask.isFinishing());

		// no dialler
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		// With activity checking on, starting an intent that no activity resolves fails, as on a
		// device with no dialler.
		shadowOf(app).checkActivities(true);
		ask = Robolectric.buildActivity(AskUser.class,
				new Intent(app, AskUser.class).putExtra("phonenumber", NUMBER)).setup().get();
		ask.findViewById(R.id.AUBtnNo).performClick();
		assertTrue(config().mustCheck);
		setMode(1);
		Robolectric.buildActivity(HandleCall.class, new Intent(app, HandleCall.class).putExtra("phonenumber", NUMBER))
				.create();
		// HandleCall fails to dial in the same way, and mustCheck stays on for the next call.
		assertTrue(config().mustCheck);
	}

	/**
	 * The test sets mustCheck to false first, so the check below shows that the call ends turned
	 * it back on.
	 */
	@Test
	public void callEndSwitchesCheckingOnAndOffersGetFullEveryEleventhCall() {
		AppConfig config = config();
		config.mustCheck = false;
		config.save();
		for (int i = 1; i <= 10; i++) {
			callEnded();
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		assertTrue(config().mustCheck);
		callEnded();
		// The eleventh call end in a row opens GetFull.
		assertEquals(GetFull.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The add dialog, as it opens after a call to the number dialled. */
	private AskAdd askToAdd(String dialled) {
		// Saves the dialled number and the hidden flag that AskAdd reads when it opens.
		AppConfig config = config();
		config.number = dialled;
		config.hidden = true;
		config.save();
		return Robolectric.buildActivity(AskAdd.class).setup().get();
	}

	@Test
	public void addDialogOpensTheContactEditorWithTheBareNumber() {
		AskAdd add = askToAdd("#31#" + NUMBER);
		// The prompt shows the number without its "#31#" prefix, and Yes passes the same bare
		// number to the contact editor.
		assertEquals(app.getString(R.string.WOULDYOULIKETOADDNUMBERTOADRESSBOOK, NUMBER),
				((TextView) add.findViewById(R.id.AATVName)).getText().toString());
		add.findViewById(R.id.AABtnYes).performClick();
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
		assertEquals(NUMBER, editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("", config().number);
		assertTrue(add.isFinishing());
	}

	@Test
	public void addDialogNoForgetsTheNumber() {
		AskAdd add = askToAdd(NUMBER);
		add.findViewById(R.id.AABtnNo).performClick();
		// No clears the stored number too, but starts nothing.
		assertEquals("", config().number);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(add.isFinishing());
	}
}
