/*
 * Edits a color as red, green, blue and optional alpha channels, each a seek bar with an optional
 * number field, and reports user changes to a ColorChangeListener. Dragging a bar calls
 * notifyColorChanged(true), which rewrites the fields from the bars and reports. Typing goes
 * through setChannelFromText, which clamps the value to 0..255, moves the bar and reports. The
 * settingText flag is shared by these paths: while code writes the fields it is true, so the field
 * watchers move the bars without reporting. setColor updates bars and fields with no report.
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

public class RgbPickerView extends LinearLayout {

	private SeekBar redSeekBar; 
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;
	
	private SeekBar alphaSeekBar;
	
	private EditText redText;
	private EditText greenText;
	private EditText blueText;
	private EditText alphaText;
	
	/**
	 * Replaced by the constructor argument before initViews reads it, so a null argument fails in
	 * initViews.
	 */
	private Options options = new Options();
	
	private ColorChangeListener listener;
	
	// True while the fields are written from code, so only typed values are reported.
	private boolean settingText = false;
	

	/**
	 * Channel selectors that each field's watcher passes to setChannelFromText.
	 */
	private final int RED = 1;
	private final int GREEN = 2;
	private final int BLUE = 3;
	private final int ALPHA = 4;
	

	
	
	/**
	 * initViews must run first because the two setters use the bars and fields it looks up.
	 */
	public RgbPickerView(Context context, int curColor, Options options, final ColorChangeListener listener) {
		super(context);
		
		this.listener = listener;
		
		this.options = options;
		
		initViews();
		
		this.setSeekBarFromColor(curColor);
		this.setValueFromColor(curColor);
	}
	
	
	/**
	 * Inflates the RGB layout and wires the seek bars and value fields.
	 */
	private void initViews() {
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rgbView = inflater.inflate(ResourceIds.LayoutIds.rgb, null);
		this.addView(rgbView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Only drags report from here; setProgress from code arrives with fromUser false.
				if (fromUser) {
					notifyColorChanged(true);
				}
				
			}
		};
		
		
		redSeekBar = (SeekBar) this.findViewById(ResourceIds.ViewIds.RGBSBR);
		redSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

					
		greenSeekBar = (SeekBar) this.findViewById(ResourceIds.ViewIds.RGBSBG);
		greenSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

			

		blueSeekBar = (SeekBar) this.findViewById(ResourceIds.ViewIds.RGBSBB);
		blueSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		
		alphaSeekBar = (SeekBar) this.findViewById(ResourceIds.ViewIds.RGBSBA);
		
		// With alpha off, the alpha bar gets no listener and its row is hidden, and
		// notifyColorChanged ignores its progress.
		if (options.isAlphaEnabled()) {
			alphaSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		} else {
			TableRow rowAlpha = (TableRow) this.findViewById(ResourceIds.ViewIds.RGBTRA);
			rowAlpha.setVisibility(View.GONE);
		}
		
		redText = (EditText) this.findViewById(ResourceIds.ViewIds.RGBETR);
		greenText = (EditText) this.findViewById(ResourceIds.ViewIds.RGBETG);
		blueText = (EditText) this.findViewById(ResourceIds.ViewIds.RGBETB);
		alphaText = (EditText) this.findViewById(ResourceIds.ViewIds.RGBETA);
		
		
		// Text watchers are attached only when the fields are shown.
		this.setValueVisibility(options.textVisible);
	}
	

	/**
	 * Parses one field, clamps it to 0..255 and moves the matching bar. Text that does not parse
	 * becomes 255: "" or "-" gives 255, "-4" gives 0 and "300" gives 255. In each of these cases
	 * the field is rewritten with the clamped number, and that rewrite comes back through the
	 * watcher with a valid value.
	 */
	private void setChannelFromText(int channel, String col) {
		
		boolean edit = false;
		
		int colInt = 0;
		try {
			colInt = Integer.parseInt(col);
		} catch (NumberFormatException e) {
			colInt = 255;
			edit = true;
		}
		
		
		if (colInt < 0) {
			colInt = 0;
			edit = true;
		}
		
		if (colInt > 255) {
			colInt = 255;
			edit = true;
		}
		
		
		switch (channel) {
		case RED:
							
			if (edit) redText.setText(String.valueOf(colInt));
			// Programmatic progress changes arrive with fromUser false, so the typed value is
			// reported below.
			redSeekBar.setProgress(colInt);
			break;
		case GREEN:
							
			if (edit) greenText.setText(String.valueOf(colInt));
			greenSeekBar.setProgress(colInt);
			break;
		case BLUE:
							
			if (edit) blueText.setText(String.valueOf(colInt));
			blueSeekBar.setProgress(colInt);
			break;
						
		case ALPHA:
							
			if (edit) alphaText.setText(String.valueOf(colInt));
			alphaSeekBar.setProgress(colInt);
			break;
		
		default:
			break;
		}
		// Skipped while code writes the fields, so setColor and drag updates do not report again
		// through the watchers.
		if (!settingText) {
			notifyColorChanged(false);
		}
	}
	
	
	/**
	 * With updateText (a bar was dragged), rewrites every visible field from the seek bars before
	 * notifying; each setText re-enters setChannelFromText with the same value, so progress stays
	 * unchanged. A typed value leaves the fields alone, as setText would put the cursor back at the
	 * start of the field being typed in.
	 */
	private void notifyColorChanged(boolean updateText) {
		// Set for the rewrites below, so that the watchers they trigger only set progress.
		settingText = true;
		if (updateText) {
			redText.setText(String.valueOf(redSeekBar.getProgress()));
			greenText.setText(String.valueOf(greenSeekBar.getProgress()));
			blueText.setText(String.valueOf(blueSeekBar.getProgress()));
		}
		
		int col;
		
		if (options.isAlphaEnabled()) {
			col = Color.argb(alphaSeekBar.getProgress(), redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
			if (updateText) alphaText.setText(String.valueOf(alphaSeekBar.getProgress()));
		} else {
			// Color.rgb sets alpha to 255, so with alpha off the reported color is always opaque.
			col = Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
		}
		settingText = false;
		
		listener.onColorChanged(col);
	}
	
	
	/**
	 * These calls arrive at the bar listener with fromUser false, so nothing is reported.
	 */
	private void setSeekBarFromColor(int color) {
		redSeekBar.setProgress(Color.red(color));
		greenSeekBar.setProgress(Color.green(color));
		blueSeekBar.setProgress(Color.blue(color));
		alphaSeekBar.setProgress(Color.alpha(color));
	}
	
	
	private void setValueFromColor(int color) {
		// When fields are shown, each setText still runs its watcher, which sets the bar to the
		// same value; the flag only suppresses the report.
		settingText = true;
		redText.setText(String.valueOf(Color.red(color)));
		greenText.setText(String.valueOf(Color.green(color)));
		blueText.setText(String.valueOf(Color.blue(color)));
		alphaText.setText(String.valueOf(Color.alpha(color)));
		settingText = false;
	}
	
	
	/**
	 * Each call with true adds one more watcher per field; initViews calls it once.
	 */
	private void setValueVisibility(boolean isVisible) {
		if (isVisible) {
			redText.setVisibility(View.VISIBLE);
			redText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					
				}
				

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					
				}
				

				@Override
				public void afterTextChanged(Editable s) {
					setChannelFromText(RED, s.toString());
				}
			});
			
			greenText.setVisibility(View.VISIBLE);
			greenText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					
				}
				

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					
				}
				

				@Override
				public void afterTextChanged(Editable s) {
					setChannelFromText(GREEN, s.toString());
				}
			});
			
			blueText.setVisibility(View.VISIBLE);
			blueText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					
				}
				

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					
				}
				

				@Override
				public void afterTextChanged(Editable s) {
					setChannelFromText(BLUE, s.toString());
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
					setChannelFromText(ALPHA, s.toString());
				}
			});
		} else {
			redText.setVisibility(View.GONE);
			greenText.setVisibility(View.GONE);
			blueText.setVisibility(View.GONE);
			alphaText.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Updates the seek bars and the text fields without notifying the listener.
	 */
	public void setColor(int color) {
		setSeekBarFromColor(color);
		setValueFromColor(color);
	}
	
	
	/**
	 * Defaults are alpha on and fields hidden. textVisible has no getter; the outer class reads it
	 * directly.
	 */
	public static class Options {
		private boolean alphaEnabled = true;
		private boolean textVisible = false;
		
		
		public Options() {
			
		}
		
		public Options(boolean isEnabled, boolean isVisible) {
			alphaEnabled = isEnabled;
			textVisible = isVisible;
		}
		

		public boolean isAlphaEnabled() {
			return alphaEnabled;
		}
	}
	
	
	/**
	 * Receives the packed ARGB int built from the bars.
	 */
	public static interface ColorChangeListener {
		public void onColorChanged(int color);
	}
}
