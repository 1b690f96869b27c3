/*
 * Lets the user pick the background and font colors, shown in two preview swatches. One color
 * dialog is shared by both buttons, and the target field records which color it is editing. A
 * chosen color is written into AppConfig, saved at once and shown in the previews; cancelling
 * changes nothing.
 */
package fr.aldetra.android.callerid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.drawable.PreviewColor;
import fr.aldetra.android.library.colorpicker.ColorPickerDialog;

public class Customize extends Activity
{
	private				PreviewColor		bgPreview, fontPreview;
	private				Button				bgButton, fontButton;
	private				ColorPickerDialog	colorPicker;
	private				AppConfig prefs;
	/**
	 * Set by openPicker before the dialog shows; the selection callback reads it to decide which
	 * color to store.
	 */
	private				ColorTarget			target = ColorTarget.BGD;
	
	private enum ColorTarget
	{
		BGD,
		FONT
	}
	
	private void applyColors()
	{
		bgPreview.setColor(prefs.bgColor);
		fontPreview.setColor(prefs.ftColor);
	}
	
	private void openPicker(ColorTarget ct)
	{
		target = ct;
		if (ct == ColorTarget.BGD)
		{
			// The dialog opens at the current stored color rather than the black it was built
			// with.
			colorPicker.setColor(prefs.bgColor);
		}
		else
		{
			colorPicker.setColor(prefs.ftColor);
		}
		colorPicker.show();
	}
	
	private void findViews()
	{
		bgPreview = (PreviewColor) findViewById(R.id.CPVBackground);
		fontPreview = (PreviewColor) findViewById(R.id.CPVFont);
		
		colorPicker = new ColorPickerDialog(this, Color.BLACK, new ColorPickerDialog.ColorDialogListener()
		{
			@Override
			public void onColorSelected(int color)
			{
				if (target == ColorTarget.BGD)
				{
					prefs.bgColor = color;
					// Saved as soon as a color is picked, so leaving the screen needs no further
					// step.
					prefs.saveColors();
				}
				else
				{
					prefs.ftColor = color;
					prefs.saveColors();
				}
				applyColors(); 
			}
			
			@Override
			public void onColorCancelled(int color)
			{
				// Nothing to do
			}
		});

		bgButton = (Button) findViewById(R.id.CSTBtnColorBgd);
		bgButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openPicker(ColorTarget.BGD);
			}
		});
		
		fontButton = (Button) findViewById(R.id.CSBtnFontColor);
		fontButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openPicker(ColorTarget.FONT);
			}
		});
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_customize);
		prefs = new AppConfig(getApplicationContext());
		findViews();
		applyColors();
	}
}
