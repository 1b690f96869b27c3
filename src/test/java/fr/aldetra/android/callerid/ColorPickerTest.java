/*
 * Checks the colour-picker library. Values typed into the RGB and HSV pickers' fields are clamped
 * to the range of the matching bar and reported to a listener. setColor moves the bars. The picker
 * tab must be wide enough on a dense screen. The dialog's select and cancel buttons each report a
 * colour. All callbacks write into the shared reported array: slot 0 for RGB changes and selected
 * colours, slot 1 for HSV changes and cancelled ones. Each assertion therefore reads the slot that
 * the last relevant action wrote.
 */
package fr.aldetra.android.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import fr.aldetra.android.library.colorpicker.ColorPickerDialog;
import fr.aldetra.android.library.colorpicker.HsvPickerView2;
import fr.aldetra.android.library.colorpicker.ResourceIds.ViewIds;
import fr.aldetra.android.library.colorpicker.RgbPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own activity, which gives
	 * the pickers a context and the dialog a window.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final int[] reported = { 0, 0 };

	/**
	 * Selects a field's text and types over it through the field's input connection, one key at a
	 * time, each at the cursor as a keyboard does (no key clears it); tells what the field and its
	 * bar then hold.
	 */
	private static String type(View picker, int field, int bar, String text) {
		EditText edit = picker.findViewById(field);
		edit.selectAll();
		InputConnection keyboard = edit.onCreateInputConnection(new EditorInfo());
		// The loop runs max(1, length) times. "250" commits "2", "5" and "0" in turn, and an empty
		// text still commits "" once over the selection, which empties the field.
		for (int key = 0; key < Math.max(1, text.length()); key++) {
			// Math.min keeps the substring in range when the text is empty, where it becomes
			// substring(0, 0).
			keyboard.commitText(text.substring(key, Math.min(key + 1, text.length())), 1);
		}
		// Returns field text and bar progress joined by "/", for example "250/250".
		return edit.getText() + "/" + ((SeekBar) picker.findViewById(bar)).getProgress();
	}

	private final RgbPickerView.ColorChangeListener rgbReport = new RgbPickerView.ColorChangeListener() {
		@Override
		public void onColorChanged(int color) {
			reported[0] = color;
		}
	};
	private final HsvPickerView2.ValueChangeListener hsvReport = new HsvPickerView2.ValueChangeListener() {
		@Override
		public void onColorChanged(int color) {
			reported[1] = color;
		}
	};

	@Test
	public void typedValuesAreClampedToEachBarAndReported() {
		RgbPickerView rgb = new RgbPickerView(activity, Color.BLACK, new RgbPickerView.Options(true, true), rgbReport);
		assertEquals("250/250", type(rgb, ViewIds.RGBETR, ViewIds.RGBSBR, "250"));
		// 300 is above the bar's maximum of 255, so both the field and the bar end at 255.
		assertEquals("255/255", type(rgb, ViewIds.RGBETG, ViewIds.RGBSBG, "300"));
		// A cleared field ends at 255 in both places, not at black's starting blue of 0.
		assertEquals("255/255", type(rgb, ViewIds.RGBETB, ViewIds.RGBSBB, ""));
		assertEquals("17/17", type(rgb, ViewIds.RGBETA, ViewIds.RGBSBA, "17"));
		// The last report combines all four typed channels: alpha 17, red 250, green 255, blue
		// 255.
		assertEquals(Color.argb(17, 250, 255, 255), reported[0]);

		HsvPickerView2 hsv = new HsvPickerView2(activity, Color.BLACK, new HsvPickerView2.PickerOptions(true, true), hsvReport);
		// Hue is capped at 360, saturation and value at 100, and alpha at 255, as the next three
		// fields show.
		assertEquals("360/360", type(hsv, ViewIds.HSVETH, ViewIds.HSVSBH, "400"));
		assertEquals("100/100", type(hsv, ViewIds.HSVETS, ViewIds.HSVSBS, ""));
		assertEquals("100/100", type(hsv, ViewIds.HSVETV, ViewIds.HSVSBV, "250"));
		assertEquals("255/255", type(hsv, ViewIds.HSVETA, ViewIds.HSVSBA, "256"));
		// Hue 360 with full saturation and value is the same colour as hue 0, and with alpha 255
		// this is opaque red, 0xFFFF0000.
		assertEquals(Color.RED, reported[1]);
	}

	@Test
	public void setColorMovesTheBarsOfPickersWithoutFields() {
		// Built with default options, where setColor alone must still set the bars.
		RgbPickerView rgb = new RgbPickerView(activity, Color.BLACK, new RgbPickerView.Options(), rgbReport);
		rgb.setColor(Color.BLUE);
		assertEquals(255, ((SeekBar) rgb.findViewById(ViewIds.RGBSBB)).getProgress());
		HsvPickerView2 hsv = new HsvPickerView2(activity, Color.BLACK, new HsvPickerView2.PickerOptions(), hsvReport);
		hsv.setColor(Color.BLUE);
		// Pure blue sits at hue 240 and value 100 on the HSV bars.
		assertEquals(240, ((SeekBar) hsv.findViewById(ViewIds.HSVSBH)).getProgress());
		assertEquals(100, ((SeekBar) hsv.findViewById(ViewIds.HSVSBV)).getProgress());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void pickerTabHoldsItsHueBarOnADenseScreen() {
		// The picker is the first child of the tab3 layout in the dialog that was shown.
		View picker = ((LinearLayout) open(Color.RED).findViewById(ViewIds.tab3)).getChildAt(0);
		// A measure spec of 0 is UNSPECIFIED for both dimensions, so the view reports the width
		// its content asks for.
		picker.measure(0, 0);
		// at density 2 the square ends at 400 px and the hue bar 50 px further
		assertTrue(picker.getMeasuredWidth() >= 450);
	}

	/**
	 * Opens a dialog whose select callback writes slot 0 and whose cancel callback writes slot 1.
	 */
	private ColorPickerDialog open(int initial) {
		ColorPickerDialog dialog = new ColorPickerDialog(activity, initial, new ColorPickerDialog.ColorDialogListener() {
			@Override
			public void onColorSelected(int color) {
				reported[0] = color;
			}

			@Override
			public void onColorCancelled(int initialColor) {
				reported[1] = initialColor;
			}
		});
		dialog.show();
		return dialog;
	}

	@Test
	public void selectReportsTheColourAndCancelTheInitialOne() {
		ColorPickerDialog dialog = open(Color.RED);
		((EditText) dialog.findViewById(ViewIds.RGBETB)).setText("255");
		((LinearLayout) dialog.findViewById(ViewIds.LLButton)).getChildAt(0).performClick();
		// Red with blue typed in as 255 gives magenta, 0xFFFF00FF. The button row's first child is
		// select.
		assertEquals(Color.MAGENTA, reported[0]);

		dialog = open(Color.GREEN);
		((EditText) dialog.findViewById(ViewIds.RGBETB)).setText("255");
		((LinearLayout) dialog.findViewById(ViewIds.LLButton)).getChildAt(1).performClick();
		// The second child cancels, and the report is the initial green even though blue was
		// changed.
		assertEquals(Color.GREEN, reported[1]);
	}
}
