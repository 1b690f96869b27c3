/*
 * Checks the app's rule logic on a prepared phone: group, contact and number policies from
 * ContactUtils, contact lookups and photos, AppConfig counters and widget cycle, dialing-code
 * stripping, the CallerDao tables and operator code seeding. Before each test, setUp prepares the
 * phone, opens a CallerDao and adds Alice with one number. In every test shown, a hide state of 6
 * reads as HIDE, 7 as SHOW and any other value as DONTCARE.
 */
package fr.aldetra.android.callerid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.core.Modes.Policy;
import fr.aldetra.android.callerid.core.OperatorList;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.GroupRow;
import fr.aldetra.android.callerid.db.NumberRow;
import fr.aldetra.android.callerid.db.OpcodeRow;
import fr.aldetra.android.callerid.db.PeopleRow;
import fr.aldetra.android.callerid.info.ContactInfo;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * ALICE is Alice's number; STRANGER belongs to no contact.
	 */
	private static final String ALICE = "0611111111", STRANGER = "0799999999";

	private Application app;
	private CallerDao dao;
	private long alice;

	@Before
	public void setUp() {
		app = Phone.setUp();
		dao = new CallerDao(app);
		alice = Phone.contact("Alice", ALICE);
	}

	/**
	 * Saves a rule for a group; the provider's long id is cast to fit GroupRow.idGroup.
	 */
	private void group(long id, int hide) {
		GroupRow row = new GroupRow();
		row.idGroup = (int) id;
		row.hide = hide;
		dao.saveGroup(row);
	}

	/**
	 * A fresh AppConfig saved here is what later reads load.
	 */
	private void defaultPolicy(int policy) {
		AppConfig config = new AppConfig(app);
		config.defaultPolicy = policy;
		config.save();
	}

	/**
	 * Alice is in both groups; with the starting default, Friends at 6 alone gives DONTCARE, Work
	 * at 7 then gives SHOW, and after the default becomes 2 the result is HIDE.
	 */
	@Test
	public void groupPolicyCountsOnlyAGroupThatReversesTheDefault() {
		long friends = Phone.group("Friends", alice);
		long work = Phone.group("Work", alice);
		group(friends, 6);
		assertEquals(Policy.DONTCARE, ContactUtils.getGroupPolicy(app, ALICE));
		group(work, 7);
		assertEquals(Policy.SHOW, ContactUtils.getGroupPolicy(app, ALICE));
		defaultPolicy(2);
		assertEquals(Policy.HIDE, ContactUtils.getGroupPolicy(app, ALICE));
		assertEquals(Policy.DONTCARE, ContactUtils.getGroupPolicy(app, STRANGER));
	}

	@Test
	public void contactAndNumberRulesGiveTheirPolicy() {
		// A contact rule of 6 on Alice makes getPolicyForNumber give HIDE for her number.
		PeopleRow person = new PeopleRow();
		person.idPeople = (int) alice;
		person.hide = 6;
		dao.savePeople(person);
		assertEquals(Policy.HIDE, ContactUtils.getPolicyForNumber(app, ALICE));
		assertEquals(Policy.DONTCARE, ContactUtils.getPolicyForNumber(app, STRANGER));

		// A number rule of 7 makes getPolicy give SHOW for STRANGER, while ALICE stays DONTCARE
		// there despite her contact rule.
		dao.saveNumber(new NumberRow(STRANGER, 7));
		assertEquals(Policy.SHOW, ContactUtils.getPolicy(app, STRANGER));
		assertEquals(Policy.DONTCARE, ContactUtils.getPolicy(app, ALICE));

		assertEquals(Policy.DONTCARE, ContactUtils.policyFromState(5));
		assertEquals(Policy.HIDE, ContactUtils.policyFromState(6));
		assertEquals(Policy.SHOW, ContactUtils.policyFromState(7));
		// Any state outside 6 and 7, even a far one, gives DONTCARE.
		assertEquals(Policy.DONTCARE, ContactUtils.policyFromState(-9999));
	}

	@Test
	public void contactLookupsKnowTheContactsNumbers() throws Exception {
		assertTrue(ContactUtils.isInContacts(app, ALICE));
		assertFalse(ContactUtils.isInContacts(app, STRANGER));
		assertEquals("Alice", ContactUtils.lookupDisplayName(app, ALICE));
		// An unknown number's display name falls back to the number itself.
		assertEquals(STRANGER, ContactUtils.lookupDisplayName(app, STRANGER));

		ContactInfo known = ContactUtils.lookupContact(app, ALICE);
		assertEquals("Alice", known.name);
		assertEquals(String.valueOf(alice), known.id);
		assertNull(known.photoId);
		assertNull(ContactUtils.openContactPhoto(app, alice));
		ContactInfo unknown = ContactUtils.lookupContact(app, STRANGER);
		// An unknown number is looked up as contact id "0", keeping the number it was asked for.
		assertEquals("0", unknown.id);
		assertEquals(STRANGER, unknown.number);

		// Phone has no photo helper, so the photo data row is inserted through the resolver
		// directly.
		byte[] picture = { 1, 2, 3 };
		ContentValues photo = new ContentValues();
		photo.put(ContactsContract.Data.CONTACT_ID, alice);
		photo.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, picture);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
		InputStream stream = ContactUtils.openContactPhoto(app, alice);
		byte[] read = new byte[3];
		assertEquals(3, stream.read(read));
		assertArrayEquals(picture, read);
	}

	@Test
	public void widgetAndCountersFollowTheirCycles() {
		AppConfig config = new AppConfig(app);
		// The widget mode cycles 1, 2, 6, back to 1; mode 2 saves widgetFlag true and mode 6
		// false, checked through a fresh AppConfig after each step.
		assertEquals(2, config.cycleWidgetMode(1));
		assertTrue(new AppConfig(app).widgetFlag);
		assertEquals(6, config.cycleWidgetMode(2));
		assertFalse(new AppConfig(app).widgetFlag);
		assertEquals(1, config.cycleWidgetMode(6));
		assertEquals(1, new AppConfig(app).widgetAction);

		// Increments 1 to 24 return false; the 25th returns true and resets the saved count to 0.
		for (int i = 1; i < 25; i++) {
			assertFalse(config.incrementSharingCount());
		}
		assertTrue(config.incrementSharingCount());
		assertEquals(0, new AppConfig(app).sharingCount);
		config.stopSharing();
		config = new AppConfig(app);
		// After stopSharing, even 30 increments, past the 25 that triggered before, never return
		// true.
		for (int i = 0; i < 30; i++) {
			assertFalse(config.incrementSharingCount());
		}

		// Ten uses return false; the eleventh returns true and resets widgetUses to 0.
		for (int i = 1; i <= 10; i++) {
			assertFalse(config.incrementWidgetUses());
		}
		assertTrue(config.incrementWidgetUses());
		assertEquals(0, new AppConfig(app).widgetUses);
	}

	@Test
	public void stripCodesRemovesTheCodeOfTheCall() {
		// With hidden set, "#31#" is removed from the front; without it, "*31#" is, leaving the
		// bare number each time.
		AppConfig config = new AppConfig(app);
		config.number = "#31#" + ALICE;
		config.hidden = true;
		assertEquals(ALICE, config.stripCodes());
		config.number = "*31#" + ALICE;
		config.hidden = false;
		assertEquals(ALICE, config.stripCodes());
	}

	@Test
	public void rulesTablesStoreFindAndUpdate() {
		dao.saveNumber(new NumberRow(ALICE, 6));
		NumberRow number = dao.findNumber(ALICE);
		number.hide = 7;
		dao.updateNumber(number);
		assertEquals(7, dao.findNumber(ALICE).hide);
		// Saving a number that already has a rule replaces its hide value rather than adding a
		// second row.
		dao.saveNumber(new NumberRow(ALICE, 5));
		assertEquals(5, dao.findNumber(ALICE).hide);
		assertNull(dao.findNumber(STRANGER));
		// "111" is part of ALICE, so the search matches on part of the number.
		assertEquals(1, dao.searchNumbers("111").size());

		PeopleRow person = new PeopleRow();
		person.idPeople = 42;
		person.lib = "Alice";
		dao.savePeople(person);
		person = dao.findPeople(42);
		person.hide = 6;
		dao.savePeople(person);
		assertEquals(6, dao.findPeople(42).hide);
		// A new PeopleRow with an existing id replaces the stored hide, here 6 to 7.
		person = new PeopleRow();
		person.idPeople = 42;
		person.hide = 7;
		dao.savePeople(person);
		assertEquals(7, dao.findPeople(42).hide);

		group(9, 6);
		// findGroup takes the group id as a string.
		GroupRow group = dao.findGroup("9");
		group.hide = 5;
		dao.updateGroup(group);
		assertEquals(5, dao.findGroup("9").hide);
		group(9, 7);
		assertEquals(7, dao.findGroup("9").hide);
	}

	@Test
	public void operatorSeedingKeepsTheCustomCodes() {
		// Building an OperatorList seeds the operator codes, 7 rows here.
		OperatorList operators = new OperatorList(app, 0);
		assertEquals(7, dao.listOpcodes().size());
		OpcodeRow custom = operators.findOperator("19990000");
		custom.hide = "#99#";
		dao.updateOpcode(custom);
		// Building it again keeps the custom "#99#" and still leaves 7 rows, so seeding neither
		// overwrites nor duplicates.
		operators = new OperatorList(app, 0);
		assertEquals("#99#", operators.findOperator("19990000").hide);
		assertEquals(7, dao.listOpcodes().size());
		assertEquals("141", operators.findOperator(operators.getCodeAt(operators.findIndexByCode("1"))).hide);
		// A code that matches no operator gives index 0.
		assertEquals(0, operators.findIndexByCode("unknown"));
	}
}
