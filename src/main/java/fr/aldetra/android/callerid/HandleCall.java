package fr.aldetra.android.callerid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;
import fr.aldetra.android.callerid.core.Modes;
import fr.aldetra.android.callerid.db.CallerDao;
import fr.aldetra.android.callerid.db.NumberRow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Decides whether the outgoing number is dialled with the hide or show prefix, or hands it to
 * AskUser, based on the saved display mode.
 */
public class HandleCall extends Activity {

	private String lastNumber;

	private AppConfig conf;

	private boolean mustHide;

	/**
	 * Prepare the rebuilding of the phone number with the prefixes.
	 * 
	 * @param phonenumber number without prefix
	 * @param action true to hide the caller id, false to show it
	 * @return the number with the matching prefix
	 */
	private String prepareNumber(String phonenumber, boolean action) {
		// Stores the result in lastNumber and mustHide, so this must run before every placeCall.
		String nbr = "";
		if (action) {
			nbr = conf.hideCode + phonenumber;
		} else {
			nbr = conf.showCode + phonenumber;
		}
		lastNumber = nbr;

		ContactUtils.log("Calling to : " + nbr);

		mustHide = action;

		return nbr;
	}

	/**
	 * Place the call with the previous number
	 */
	private void placeCall() {
		try {

			Intent myCallIntent = new Intent(Intent.ACTION_CALL);
			// URLEncoder escapes characters such as '#' (as %23), which would otherwise be read as
			// a URI fragment and cut off the dialled digits.
			myCallIntent.setData(Uri.parse("tel:" + URLEncoder.encode(lastNumber, "UTF-8")));
			myCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The dialled number and hide flag are saved with mustCheck cleared before the call is
			// started, so the state is already stored when the call goes out.
			conf.number = lastNumber;
			conf.mustCheck = false;
			conf.hidden = mustHide;
			conf.save();
			startActivity(myCallIntent);

		} catch (ActivityNotFoundException | SecurityException activityException) {
			// No call went out, without a dialler or the call permission: the next outgoing call
			// is checked again.
			conf.mustCheck = true;
			conf.save();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs on every path, including when no dialler activity exists or encoding fails.
		finish();
	}

	private void useStoredChoiceOrAsk(Context context, String phonenumber) {
		CallerDao dao = new CallerDao(context);

		NumberRow nr = dao.findNumber(phonenumber);

		// A stored row with hide 5 is handled like an unknown number, so the user is asked.
		if (nr != null && nr.hide != 5) {
			ContactUtils.log("phone known");
			if (nr.hide == 6) {
				prepareNumber(phonenumber, true);
				placeCall();
			} else if (nr.hide == 7) {
				prepareNumber(phonenumber, false);
				placeCall();
			} else  if (conf.defaultPolicy == 1) {
					prepareNumber(phonenumber, true);
					placeCall();
				} else {
					prepareNumber(phonenumber, false);
					placeCall();
				}
		} else {
			Intent intent = new Intent(context, AskUser.class);
			intent.putExtra("phonenumber", phonenumber);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			finish();
		}
	}

	/**
	 * Must check if the destination number must be hidden or not without user interaction.
	 * 
	 * @param toCall destination number
	 * 
	 * @return True if the caller id must be hidden for this number. False else.
	 */
	private boolean shouldHideNumber(final String toCall) {
		Modes.Policy pol = Modes.Policy.DONTCARE;
		Modes.Policy polGroup = ContactUtils.getGroupPolicy(this.getApplicationContext(), toCall);
		Modes.Policy polContact = ContactUtils.getPolicy(this.getApplicationContext(), toCall);
		Modes.Policy polNumber = ContactUtils.getPolicyForNumber(this.getApplicationContext(), toCall);

		// Number policy overrides group policy, contact policy is only a fallback
		if (polGroup != Modes.Policy.DONTCARE) {
			pol = polGroup;
		}
		if (polNumber != Modes.Policy.DONTCARE) {
			pol = polNumber;
		}
		if (polContact != Modes.Policy.DONTCARE && pol == Modes.Policy.DONTCARE) {
			pol = polContact;
		}

		// No rule found: use the default policy
		if (pol == Modes.Policy.DONTCARE) {
			// Same convention as elsewhere: a default policy of 1 hides, any other value shows.
			if (conf.defaultPolicy == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			if (pol == Modes.Policy.HIDE) {
				return true;
			} else {
				return false;
			}
		}
	}

	private String stripPrefix(String number) {
		// Every occurrence of either code is removed, not only a leading one, so the result has no
		// prefix before a new one is added. The input must not be null.
		if (number.contains(conf.hideCode) || number.contains(conf.showCode)) {
			number = number.replace(conf.hideCode, "");
			number = number.replace(conf.showCode, "");
		}
		return number;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Own configuration
		conf = new AppConfig(this.getApplicationContext());

		// Get outgoing number
		Intent i = getIntent();
		String phoneNumber = stripPrefix(i.getStringExtra("phonenumber"));

		// The widget setting takes precedence over the display mode.
		if (conf.widgetFlag == true) {
			if (conf.widgetAction == 1) {
				ContactUtils.log("AllwaysHide - Widget");
				prepareNumber(phoneNumber, true);
				placeCall();
			} else {
				ContactUtils.log("AllwaysShow - Widget");
				prepareNumber(phoneNumber, false);
				placeCall();
			}
		} else {

			switch (conf.displayMode) {
			case 1:
				ContactUtils.log("AllwaysHide");
				prepareNumber(phoneNumber, true);
				placeCall();
				break;
			case 2:
				ContactUtils.log("AllwaysShow");
				prepareNumber(phoneNumber, false);
				placeCall();
				break;
			case 3:
				ContactUtils.log("AllwaysAsk");
				useStoredChoiceOrAsk(getApplicationContext(), phoneNumber);
				break;
			case 4:
				ContactUtils.log("FollowRules");
				String state = ContactUtils.loadStoredData(this.getApplicationContext());
				// Rules are applied directly only when the stored data equals the configured
				// device string with this device's ANDROID_ID removed. Otherwise the user is
				// asked. replaceAll reads the id as a regular expression.
				String device = conf.device.replaceAll(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID), "");
				if (!state.contentEquals(device)) {
					useStoredChoiceOrAsk(getApplicationContext(), phoneNumber);
				} else {
					prepareNumber(phoneNumber, shouldHideNumber(phoneNumber));
					placeCall();
				}
				break;
			case 5:
				ContactUtils.log("AskUnkown");
				if (!ContactUtils.isInContacts(getApplicationContext(), phoneNumber)) {
					useStoredChoiceOrAsk(getApplicationContext(), phoneNumber);
				} else {
					prepareNumber(phoneNumber, false);
					placeCall();
				}
				break;
			// For an unknown mode no call is placed and the activity is not finished.
			default:
				break;
			}
		}
	}
}
