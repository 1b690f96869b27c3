/*
 * Stand-in for the Play store's purchase screen (a billing service, not rebuilt here): the
 * purchase always ends not bought.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class StorePurchase extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
