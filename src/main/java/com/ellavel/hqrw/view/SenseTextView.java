/*
 * Draws its text flipped left to right by rotating a Camera 180 degrees about the Y axis and
 * applying that to the canvas before TextView draws. The pivot is the measured center, recomputed
 * on each draw.
 */
package com.ellavel.hqrw.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.TextView;

public class SenseTextView extends TextView {
	private GestureDetector			detector;
	private Matrix					matrix;
	private Camera					camera;
	private int						rotY	= 0;
	private int						rotX	= 0;
	int								roxZ	= 0;
	boolean							roxboolean = false;
	public int					deltaX;
	public int 					deltaY;
	/**
	 * makeMeasureSpec(0, UNSPECIFIED) is 0, so adding 30 gives an UNSPECIFIED spec whose size
	 * field is 30. The attrs constructor measures once with it.
	 */
	int init_w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) + 30;
	int init_h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) + 30;
	public SenseTextView(Context context) {
		super(context);
		matrix = new Matrix();
		camera = new Camera();
	}

	public SenseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		camera = new Camera();
		measure(init_w, init_h);

	}

	private int	centerX;

	private int	centerY;

	// Draws the text mirrored around its vertical center axis
	@Override
	protected void onDraw(Canvas canvas) {
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;
		camera.save();
		camera.rotateY(-180);
		camera.getMatrix(matrix);
		// Shifting the center to the origin before the rotation and back after it makes the flip
		// pivot on the center; without both steps it would pivot on the top-left corner and move
		// the text outside the view.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		camera.restore();
		canvas.concat(matrix);
		super.onDraw(canvas);
	}
}
