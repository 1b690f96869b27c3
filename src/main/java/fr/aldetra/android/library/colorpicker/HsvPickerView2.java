/*
 * LinearLayout that inflates an HSV form of four seek bars, for hue, saturation, value and alpha,
 * each paired with a text field. Moving a bar by hand runs notifyColorChanged, which copies all
 * bar positions into the text fields, builds an ARGB color with Color.HSVToColor and reports it to
 * the listener. When valueVisible is set, typing in a field runs updateComponent, which clamps the
 * number, moves the matching bar and reports the color, leaving the fields as typed. Bars moved
 * and fields written from code never call the listener, which keeps updates coming from the
 * dialog from echoing back.
 */
package fr.aldetra.android.library.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;

/**
 * hsv picker based on seekbar
 */
public class HsvPickerView2 extends LinearLayout {

	public interface ValueChangeListener {
		void onColorChanged(int color);
	}

	/**
	 * Options of the hsv picker.
	 */
	public static class PickerOptions {
		/**
		 * Defaults apply only to options built with the no-argument constructor: alpha on, text
		 * fields hidden.
		 */
		private boolean alphaEnabled = true;
		private boolean valueVisible = false;

		public PickerOptions() {

		}

		/**
		 * 
		 * @param alphaEnabled
		 *            Whether alpha value part is enabled.
		 * @param valueVisible
		 *            Whether value part is visible.
		 */
		public PickerOptions(boolean alphaEnabled, boolean valueVisible) {
			this.alphaEnabled = alphaEnabled;
			this.valueVisible = valueVisible;
		}

		public boolean isAlphaEnabled() {
			return alphaEnabled;
		}

	}

	// Seek bar for hue, saturation, value(intencity) and alpha value(alpha
	// transparency).
	private SeekBar hueBar, saturationBar, valueBar, alphaBar;
	// Editable text part for corresponding seek bar's values.
	private EditText hueText, saturationText, valueText, alphaText;
	// Picker option
	private PickerOptions options = new PickerOptions();

	/**
	 * Constant-valued finals, so they can serve as case labels in updateComponent; without final
	 * the switch would not compile.
	 */
	private final int hueComponent = 1, saturationComponent = 2, valueComponent = 3, alphaComponent = 4;

	// Color changed listener callback
	private ValueChangeListener listener;
	// True while the fields are written from code, so only typed values are reported.
	private boolean settingText = false;

	public HsvPickerView2(Context context, int color, PickerOptions options, ValueChangeListener listener) {
		super(context);
		this.listener = listener;
		// options is assigned before initViews, which reads both of its flags.
		this.options = options;
		// Initialize views
		initViews();
		// Initialize color
		setSeekBarFromColor(color);
		// Sets the bars first and then the text; when text watchers are installed, each setText
		// reruns updateComponent, which sets the same bar values again.
		setValueFromColor(color);
	}

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added to fill this view in both directions.
		View layout = inflater.inflate(ResourceIds.LayoutIds.hsv, null);
		this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// hue seek bar
		hueBar = (SeekBar) findViewById(ResourceIds.ViewIds.HSVSBH);

		SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Only moves made by hand get through; setProgress calls from setSeekBarFromColor or
			// updateComponent arrive with fromUser false.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Notify when a color changed
				if (fromUser) {
					notifyColorChanged(true);
				}
			}
		};
		hueBar.setOnSeekBarChangeListener(barChangeListener);

		// saturation seek bar
		saturationBar = (SeekBar) findViewById(ResourceIds.ViewIds.HSVSBS);
		saturationBar.setOnSeekBarChangeListener(barChangeListener);
		// value(intensity) seek bar
		valueBar = (SeekBar) findViewById(ResourceIds.ViewIds.HSVSBV);

		valueBar.setOnSeekBarChangeListener(barChangeListener);
		// alpha(transparency) seek bar
		alphaBar = (SeekBar) findViewById(ResourceIds.ViewIds.HSVSBA);

		if (options.isAlphaEnabled()) {
			// With alpha disabled the alpha bar gets no listener, its row is hidden, and
			// notifyColorChanged builds opaque colors.
			alphaBar.setOnSeekBarChangeListener(barChangeListener);
		} else {
			// Hide the Alpha section
			TableRow tr = (TableRow) findViewById(ResourceIds.ViewIds.HSVTRA);
			tr.setVisibility(View.GONE);
		}
		// hue value editable text
		hueText = (EditText) findViewById(ResourceIds.ViewIds.HSVETH);

		// saturation value editable text
		saturationText = (EditText) findViewById(ResourceIds.ViewIds.HSVETS);

		// value(intensity) value editable value
		valueText = (EditText) findViewById(ResourceIds.ViewIds.HSVETV);

		// alpha value editable text
		alphaText = (EditText) findViewById(ResourceIds.ViewIds.HSVETA);

		// The text watchers exist only when valueVisible is true; otherwise the fields are hidden
		// and never drive the bars.
		setValueVisibility(options.valueVisible);
	}

	/**
	 * Clamps typed text to 0..max, where max is 360 for hue, 255 for alpha and 100 otherwise, then
	 * moves that bar. Text that is not an integer, such as an empty field, becomes max, so
	 * clearing the saturation field sets it to 100. When it clamps, the field is rewritten first:
	 * typing 400 for hue writes 360, which fires the watcher again with an in-range value, so only
	 * the bar is set and the recursion stops.
	 */
	private void updateComponent(int componentId, String strValue) {
		int max, value;
		boolean outOfRange = false;
		// Assign max value of selected component
		if (componentId == hueComponent) {
			max = 360;
		} else if (componentId == alphaComponent) {
			max = 255;
		} else {
			max = 100;
		}
		try {
			value = Integer.parseInt(strValue);
		} catch (NumberFormatException ex) {
			value = max;
			outOfRange = true;
		}

		if (value < 0) {
			value = 0;
			outOfRange = true;
		}

		if (value > max) {
			value = max;
			outOfRange = true;
		}
		switch (componentId) {
		case hueComponent:
			if (outOfRange) {
				// Set the text value
				hueText.setText(String.valueOf(value));
			}
			// Set the seek bar value
			hueBar.setProgress(value);
			break;
		case saturationComponent:
			if (outOfRange) {
				// Set the text value
				saturationText.setText(String.valueOf(value));
			}
			// Set the seek bar value
			saturationBar.setProgress(value);
			break;
		case valueComponent:
			if (outOfRange) {
				// Set the text value
				valueText.setText(String.valueOf(value));
			}
			// Set the seek bar value
			valueBar.setProgress(value);
			break;
		case alphaComponent:
			if (outOfRange) {
				// Set the text value
				alphaText.setText(String.valueOf(value));
			}
			// Set the seek bar value
			alphaBar.setProgress(value);
			break;
		}
		// A typed value is reported like a moved bar.
		if (!settingText) {
			notifyColorChanged(false);
		}
	}

	/**
	 * With updateText (a bar was moved by hand), the fields take the bars' values. When text
	 * watchers are installed, each setText below calls updateComponent with the bar's own value,
	 * which leaves the bar where it is. A typed value leaves the fields alone, as setText would put
	 * the cursor back at the start of the field being typed in.
	 */
	private void notifyColorChanged(boolean updateText) {
		settingText = true;
		if (updateText) {
			// Update corresponding text for each seek bar's value.
			hueText.setText(String.valueOf(hueBar.getProgress()));
			saturationText.setText(String.valueOf(saturationBar.getProgress()));
			valueText.setText(String.valueOf(valueBar.getProgress()));
		}
		// Update color by selected seek bar's value
		int color;
		// Bars hold whole units; saturation and value are scaled from 0..100 to 0..1, so hue 120,
		// saturation 50 and value 100 become {120, 0.5, 1.0}.
		float[] hsvData = new float[] { hueBar.getProgress(), saturationBar.getProgress() / 100.0f,
				valueBar.getProgress() / 100.0f };

		// Create combined color value
		if (options.isAlphaEnabled()) {
			// Alpha comes straight from the bar's 0..255 progress.
			color = Color.HSVToColor(alphaBar.getProgress(), hsvData);
			if (updateText) {
				alphaText.setText(String.valueOf(alphaBar.getProgress()));
			}
		} else {
			// Without alpha the result is fully opaque.
			color = Color.HSVToColor(hsvData);
		}
		settingText = false;

		// Call registered listener
		listener.onColorChanged(color);
	}

	/**
	 * The casts truncate: a hue of 210.7 becomes 210 and a saturation of 0.999 becomes 99.
	 */
	private void setSeekBarFromColor(int color) {
		float[] hsv = new float[3];

		Color.colorToHSV(color, hsv);

		hueBar.setProgress((int) hsv[0]);
		saturationBar.setProgress((int) (hsv[1] * 100));
		valueBar.setProgress((int) (hsv[2] * 100));
		// Alpha is set from the color even when alpha editing is disabled.
		alphaBar.setProgress(Color.alpha(color));
	}

	private void setValueFromColor(int color) {
		float[] hsv = new float[3];

		Color.colorToHSV(color, hsv);

		// Uses the same truncated values as the bars, so each field and its bar start equal.
		settingText = true;
		hueText.setText(String.valueOf((int) hsv[0]));
		saturationText.setText(String.valueOf((int) (hsv[1] * 100)));
		valueText.setText(String.valueOf((int) (hsv[2] * 100)));
		alphaText.setText(String.valueOf(Color.alpha(color)));
		settingText = false;
	}

	/**
	 * Called once, from initViews, so each field gets a single watcher.
	 */
	private void setValueVisibility(boolean visible) {
		if (visible) {
			// Enable the text component

			hueText.setVisibility(View.VISIBLE);
			hueText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					updateComponent(hueComponent, s.toString());
				}
			});

			saturationText.setVisibility(View.VISIBLE);

			saturationText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					updateComponent(saturationComponent, s.toString());
				}
			});

			valueText.setVisibility(View.VISIBLE);

			valueText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					updateComponent(valueComponent, s.toString());
				}
			});

			alphaText.setVisibility(View.VISIBLE);

			alphaText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					updateComponent(alphaComponent, s.toString());
				}
			});
		} else {
			hueText.setVisibility(View.GONE);
			saturationText.setVisibility(View.GONE);
			valueText.setVisibility(View.GONE);
			alphaText.setVisibility(View.GONE);
		}
	}

	/**
	 * Set the color
	 * 
	 * @param color
	 *            The color represented by 32 bits int value (ARGB8888 format)
	 */
	public void setColor(int color) {
		// The bars and the text fields both take the color; the listener is not called.
		setSeekBarFromColor(color);
		setValueFromColor(color);
	}
}
