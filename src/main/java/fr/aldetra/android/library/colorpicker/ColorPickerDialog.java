/*
 * Dialog for choosing a color through an RGB tab, an HSV slider tab and a picker tab, with a
 * preview strip and Select and Cancel buttons. The color field always holds the latest choice: the
 * RGB and HSV views report changes through listeners that call applyColor, which updates the
 * preview, and each listener pushes the new color into the other view. Views exist only after
 * onCreate, so before that the constructor and setColor only store the color. Select reports color
 * and Cancel reports initialColor, then the dialog dismisses itself.
 */
package fr.aldetra.android.library.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import fr.aldetra.android.library.colorpicker.ResourceIds.LayoutIds;
import fr.aldetra.android.library.colorpicker.ResourceIds.StringIds;
import fr.aldetra.android.library.colorpicker.ResourceIds.ViewIds;

public class ColorPickerDialog extends Dialog {

	/**
	 * Called by both buttons without a null check, so a listener must be supplied.
	 */
	private ColorDialogListener listener;
	private boolean rgbEnabled, hsvEnabled, pickerEnabled;
	private int color;
	/**
	 * The color given to the constructor; every tab view starts from it and Cancel reports it back
	 * unchanged.
	 */
	private int initialColor;
	private Button cancelButton, selectButton;
	private RgbPickerView rgbView;
	private HsvPickerView2 hsvView;
	private HsvPickerView pickerView;
	private LinearLayout previewLayout;
	private ColorPreviewView previewView;

	public interface ColorDialogListener {
		void onColorSelected(int color);

		void onColorCancelled(int initialColor);
	}

	public ColorPickerDialog(Context context, int color, ColorDialogListener listener) {
		super(context);
		this.listener = listener;
		this.initialColor = color;
		// Default to enable all picker tabs.
		enableTabs();
		// Initialize color
		applyColor(this.initialColor);
	}

	/**
	 * All three flags are set here and nothing shown clears them, so all three tabs are always
	 * added.
	 */
	private void enableTabs() {
		hsvEnabled = rgbEnabled = pickerEnabled = true;
	}

	private void setupButtons() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorCancelled(initialColor);
				ColorPickerDialog.this.dismiss();
			}
		});
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(color);
				ColorPickerDialog.this.dismiss();
			}
		});
	}

	private void applyColor(int color) {
		this.color = color;
		// previewLayout is assigned in onCreate, so before the dialog is created only the field is
		// updated.
		if (previewLayout != null) {
			previewView.setColor(color);
		}
	}

	/**
	 * After onCreate this updates the preview at once, while the tab views pick the color up on
	 * the next window focus change.
	 */
	public void setColor(int color) {
		applyColor(color);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.dlg);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams pickerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Weight 1 on the shared params gives Select and Cancel equal shares of the horizontal
		// button row.
		params.weight = 1.0f;

		TabHost tabHost = (TabHost) findViewById(ViewIds.CPDTH);

		// ************************************
		// *** Initialize picker views ********
		// ************************************

		rgbView = new RgbPickerView(getContext(), initialColor, new RgbPickerView.Options(true, true),
				new RgbPickerView.ColorChangeListener() {
					@Override
					public void onColorChanged(int color) {
						applyColor(color);
						// hsvView.setColor sets the HSV bars and text fields from code, which
						// does not call back, so the two views do not loop.
						hsvView.setColor(color);
					}
				});

		hsvView = new HsvPickerView2(getContext(), initialColor, new HsvPickerView2.PickerOptions(true, true),
				new HsvPickerView2.ValueChangeListener() {

					@Override
					public void onColorChanged(int c) {
						applyColor(c);
						rgbView.setColor(c);
					}
				});

		pickerView = new HsvPickerView(getContext(), initialColor, new Point(rgbView.getWidth(), rgbView.getHeight()),
				new HsvPickerView.Listener() {

				});

		((LinearLayout) findViewById(ViewIds.tab1)).addView(rgbView, params);
		((LinearLayout) findViewById(ViewIds.tab2)).addView(hsvView, params);
		((LinearLayout) findViewById(ViewIds.tab3)).addView(pickerView, params);

		// Initialize tab host
		tabHost.setup();

		// Add tabs
		if (rgbEnabled) {
			// setup must already have run, because a TabHost found by id rather than hosted by a
			// TabActivity needs it before tabs can be added; each tab shows the container its
			// content id names.
			tabHost.addTab(tabHost.newTabSpec("rgb").setIndicator("rgb").setContent(ViewIds.tab1));
		}
		if (hsvEnabled) {
			tabHost.addTab(tabHost.newTabSpec("hsv").setIndicator("hsv").setContent(ViewIds.tab2));
		}
		if (pickerEnabled) {
			tabHost.addTab(tabHost.newTabSpec("picker").setIndicator("picker").setContent(ViewIds.tab3));
		}

		previewLayout = (LinearLayout) findViewById(ViewIds.LLPreview);
		previewLayout.setOrientation(LinearLayout.HORIZONTAL);
		previewLayout.setMinimumHeight(20);
		previewView = new ColorPreviewView(getContext(), 80, 40);
		previewView.setMinimumHeight(40);
		previewView.setMinimumWidth(20);
		previewView.setColor(initialColor);

		previewLayout.addView(previewView, pickerViewParams);

		// ************************************
		// *** Initialize buttons *************
		// ************************************

		LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.LLButton);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The buttons are created here, so setupButtons can only run after this point; earlier it
		// would dereference null fields.
		selectButton = new Button(getContext());
		selectButton.setText(getContext().getResources().getString(StringIds.CPD_SELECT));
		cancelButton = new Button(getContext());
		cancelButton.setText(getContext().getResources().getString(StringIds.CPD_CANCEL));
		linearLayout.addView(selectButton, params);
		linearLayout.addView(cancelButton, params);

		// Set the layout size
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Widens the dialog window to the full screen width instead of wrapping its content.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		setupButtons();

		// The picker draws in density-scaled units, so its size scales the same way.
		float density = getContext().getResources().getDisplayMetrics().density;
		pickerView.setSize(new Point((int) (300 * density), (int) (300 * density)));

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs whenever focus is gained or lost and pushes color into both views, which brings
		// them in line with setColor calls made while the dialog was showing or before it was
		// created.
		rgbView.setColor(color);
		hsvView.setColor(color);
	}

}
