/*
 * Shows one color as a preview: a single image fills the padded layout and displays a one-pixel
 * bitmap, stretched. Each setter stores one color and rebuilds that bitmap, painting the
 * background color first and the chosen color over it, so a translucent chosen color shows blended
 * with the background. Until a setter is called, the image holds no bitmap.
 */
package fr.aldetra.android.library.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorPreviewView extends LinearLayout {

	private ImageView previewImage;
	
	private int color = Color.GRAY;
	private int backgroundColor = Color.BLACK;
	
	private int w;
	private int h;
	
	
	
	
	public ColorPreviewView(Context context, int w, int h) {
		super(context);
		this.w = w;
		this.h = h;
		
		initViews();
	}
	
	
	
	
	private void initViews() {
		setPadding(10, 0, 10, 0);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		previewImage = new ImageView(this.getContext());
		// FIT_XY stretches the one-pixel bitmap over the whole image, so it reads as a solid fill.
		previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(previewImage, param);
		
	}
	
	
	private void updatePreview() {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		Canvas canvas = new Canvas(bitmap);
		
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setColor(backgroundColor);
		canvas.drawRect(0, 0, 1, 1, p);

		p.setColor(color);
		canvas.drawRect(0, 0, 1, 1, p);
		
		previewImage.setImageBitmap(bitmap);
	}
	
	
	/**
	 * This override does not call the superclass, so the layout's own background stays unchanged
	 * and the color only feeds the preview bitmap.
	 */
	@Override
	public void setBackgroundColor(int bgColor) {
		backgroundColor = bgColor;
		updatePreview();
	}
	
	
	public void setColor(int cPreview) {
		color = cPreview;
		updatePreview();
	}
	
	
	
}
