/*
 * Draws a saturation/value square for one hue and a vertical hue bar beside it, and reports the
 * width and height given to the constructor or setSize as its measured size. onDraw paints the
 * square first because the bar's rectangle is placed from squareRect, which drawSquare sets on
 * each pass. The square multiplies a top-to-bottom white-to-black gradient with a left-to-right
 * white-to-hue gradient. The value and hue gradients are built on the first draw and then reused,
 * while the saturation gradient is rebuilt on every draw from the hue field.
 */
package fr.aldetra.android.library.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public class HsvPickerView extends View {
	
	
	
	/**
	 * Density is read once here, and drawSquare scales the square's far corner by it.
	 */
	public HsvPickerView(Context context, int iniColor, Point size, Listener listener) {
		super(context);
		this.w = size.x;
		this.h = size.y;
		this.currentColor = iniColor;
		this.listener = listener;
		
		readDensity();
	}
	
	
	
	
	
	/**
	 * Global
	 */
	
	private int w;
	private int h;
	
	private int currentColor;
	
	private float density = 1f;
	
	private Listener listener;
	
	public static interface Listener {
	}
	
	
	
	private void readDensity() {
		density = this.getContext().getResources().getDisplayMetrics().density;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawSquare(canvas);
		drawHueBar(canvas);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored; the stored size is used as it stands.
		setMeasuredDimension(w, h);
	}
	
	
	public void setSize(Point size) {
		w = size.x;
		h = size.y;
		invalidate();
	}
	
	
	/**
	 * ColorSquare
	 */
	private float hue = 0.5f;
	/**
	 * Created on the first drawHueBar and reused afterward, so its end points stay where the first
	 * drawn bar was.
	 */
	private Shader hueShader;
	private Shader valueShader;
	private Shader saturationShader;
	private Paint huePaint = new Paint();
	private RectF hueRect = new RectF();
	private Paint unusedPaint = new Paint();
	private RectF squareRect = new RectF();
	private Paint squarePaint = new Paint();
	
	
	
	/**
	 * Huebar
	 * @param canvas
	 */
	private void drawHueBar(Canvas canvas) {
		// The bar starts 40 px past the square's width (not its right edge), is 30 px wide and
		// ends 20 px below the square's height. At density 2 the square is 20..400, its width and
		// height are 380, so the bar spans x 420..450 and y 20..400.
		hueRect.set(squareRect.width() + 40, squareRect.top, squareRect.width() + 40 + 30, squareRect.height() + 20);
		if (hueShader == null) {
			hueShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom, buildHueColors(), null, Shader.TileMode.CLAMP);
			huePaint.setShader(hueShader);
		}
		canvas.drawRect(hueRect, huePaint);
	}
	
	
	/**
	 * Square
	 * @param canvas
	 */
	private void drawSquare(Canvas canvas) {
		squareRect.set(20, 20, 200*density, 200*density);
		
		if (valueShader == null) {
			valueShader = new LinearGradient(squareRect.left, squareRect.top, squareRect.left, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		}
		
		// HSVToColor takes hue in degrees, 0 to 360; a hue of 0.5 gives a red at the square's
		// right edge.
		int colorHsv = Color.HSVToColor(new float[]{hue, 1f, 1f});
		
		saturationShader = new LinearGradient(squareRect.left, squareRect.top, squareRect.right, squareRect.top, Color.WHITE, colorHsv, Shader.TileMode.CLAMP);
		
		
		// MULTIPLY combines the gradients channel by channel: the top row runs from white to the
		// hue color, and the bottom row is black.
		ComposeShader compose = new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY);
		squarePaint.setShader(compose);
		canvas.drawRect(squareRect, squarePaint);
	}

	
	
	/**
	 * Fills index 0 with hue 360 and counts down to hue 0 at index 360. Index 180 gets hue 180, a
	 * cyan. Both ends are red, and with null positions the gradient spaces the 361 colors evenly
	 * from the bar's top to its bottom.
	 */
	private int[] buildHueColors() {
		int[] hue = new int[361];
		
		int count = 0;
		for (int i = hue.length -1; i >= 0; i--, count++) {
			hue[count] = Color.HSVToColor(new float[] {i, 1f, 1f});
		}
		
		return hue;
	}

	
	
	
}
