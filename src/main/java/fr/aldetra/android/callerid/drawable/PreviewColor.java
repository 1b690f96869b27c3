/*
 * Draws a square color preview: a row of equal-width vertical stripes, one per entry of colors,
 * with a horizontal band in the current color painted over them. The band is inset from top and
 * bottom by ratio times the height, so the stripes stay visible above and below it. onSizeChanged
 * records the height that onDraw reads, onMeasure forces a square, and setColor stores the band
 * color and requests a redraw.
 */
package fr.aldetra.android.callerid.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PreviewColor extends View {
	private int width;
	private int height;

	/**
	 * Fraction of the height left uncovered above and below the band; with a height of 200 the
	 * band spans 30 to 170.
	 */
	private float ratio = 0.15f;

	private int color;
	private int[] colors = { Color.BLACK, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN, Color.WHITE };
	private Paint paint;
	private Rect rect;

	public PreviewColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PreviewColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PreviewColor(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		color = Color.BLUE;
		rect = new Rect();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Integer division: a view 304 px wide gives 50 px stripes and leaves 4 px on the right
		// without a stripe.
		int width = getWidth() / colors.length;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(width * i, 0, width * i + width, height, paint);
			rect.top = height;
			rect.bottom = 0;
			rect.left = width * i;
			rect.right = width * 1 + width;
		}
		paint.setColor(color);
		this.width = getWidth();
		canvas.drawRect(0f, height * ratio, (colors.length + 1) * width, height - height * ratio, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Takes the smaller offered size for both sides, so a view offered 480 by 200 asks for 200
		// by 200.
		int size = Math.min(widthSize, heightSize);

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
		this.getLayoutParams().height = size;
		this.getLayoutParams().width = size;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		// height is set only here, so a draw before the first size change paints everything with
		// height 0.
		height = h;
	}

	public void setColor(int color) {
		this.color = color;
		// invalidate schedules onDraw, which applies color to paint again after the stripes.
		invalidate();
	}
}
