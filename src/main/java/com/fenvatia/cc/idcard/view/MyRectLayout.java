/*
 * A RelativeLayout that draws green 5 px outlined rectangles behind its child views. setRect
 * stores the array and invalidates the view. The next onDraw outlines each rectangle and then
 * clears hasRect, so any later redraw draws only rectDef, an empty rectangle at the origin.
 * Children are drawn after onDraw, so they appear on top of the outlines.
 */
package com.fenvatia.cc.idcard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class MyRectLayout extends RelativeLayout {

	private Rect[] rectNew;

	private Rect rectDef;

	private Context mContext;

	private int width;

	private int height;

	private int colorType = 1;

	private boolean hasRect = false;

	private static int drawTime = 0;

	public MyRectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		rectDef = new Rect(0, 0, 0, 0);
		init();
	}

	public MyRectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		rectDef = new Rect(0, 0, 0, 0);
		this.mContext = context;
		attrs.getAttributeCount();
		init();
	}

	public MyRectLayout(Context context) {
		super(context);
		rectDef = new Rect(0, 0, 0, 0);
		this.mContext = context;
		init();

	}

	private void init() {
		// 为 true 不执行 draw(Canvas) 为 false 执行 draw(Canvas)
		setWillNotDraw(false);
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5F);
		// The outlines last one frame. Example: setRect with two rectangles draws both once; a
		// later invalidate, such as one from a layout change, draws only the zero-size rectDef.
		if (hasRect) {

			for (Rect rect : rectNew) {

				canvas.drawRect(rect, paint);

			}

			hasRect = false;

		} else {

			canvas.drawRect(rectDef, paint);
		}

		super.onDraw(canvas);
	}

	public void setCircleState(int state) {
		setWillNotDraw(false);
		colorType = state;
	}

	/**
	 * The array is stored without copying, so changes the caller makes before the next draw are
	 * shown. An empty array draws nothing for that frame.
	 */
	public void setRect(Rect[] rect) {

		setWillNotDraw(false);
		hasRect = true;
		rectNew = rect;
		invalidate();

	}

}
