/*
 * Activity whose onCreate only calls the base class; it sets no content view.
 */
package fr.aldetra.android.library.colorpicker;

import android.app.Activity;
import android.os.Bundle;

public class ColorPickerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
