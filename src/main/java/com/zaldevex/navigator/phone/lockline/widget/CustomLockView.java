/*
 * Draws a 3x3 point grid and turns a touch drag into an ordered list of distinct point indices. On
 * finger-up it either reports that list or, in status 1, checks it against mIndexs. onSizeChanged
 * must run before touches or drawing, because it fills the centres and radius that addPoint and
 * onDraw read. The selection and isError are reset only on ACTION_DOWN, so the last pattern stays
 * drawn until the next touch.
 */
package com.zaldevex.navigator.phone.lockline.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldevex.navigator.phone.R;

/**
 * 3x3 手势密码控件，点的序号从左上角起按行 0~8。
 * status 0：画完把连线的序号交给 onComplete；status 1：和 mIndexs 比对，对了 onComplete，
 * 错了 errorTimes 减一后 onError，减到 0 就不再接受绘制。
 */
public class CustomLockView extends View {

	public interface OnCompleteListener {
		void onComplete(int[] indexs);

		void onError();
	}

	private int[] mIndexs;
	private int status = 0;
	private boolean isShow = true;
	/**
	 * Attempts left in status 1; once it reaches 0, onTouchEvent accepts no more input.
	 */
	private int errorTimes = 4;
	private OnCompleteListener onCompleteListener;

	private float[] pointX = new float[9];
	private float[] pointY = new float[9];
	private float radius;

	/**
	 * Indices in the order touched; addPoint never adds one twice.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	private boolean isError = false;

	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;
	private Drawable errorDrawable;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		unselectedDrawable = context.getResources().getDrawable(R.drawable.unselected);
		selectedDrawable = context.getResources().getDrawable(R.drawable.selected);
		errorDrawable = context.getResources().getDrawable(R.drawable.selected_error);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setmIndexs(int[] indexs) {
		mIndexs = indexs;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setErrorTimes(int errorTimes) {
		this.errorTimes = errorTimes;
	}

	public int getErrorTimes() {
		return errorTimes;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is a square of side min(w, h), centred in the view. For example, w=600 and
		// h=900 give cell 200, left 0 and top 150, so point 4 sits at (300, 450) and radius is 50.
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2;
			pointY[i] = top + cell * (i / 3) + cell / 2;
		}
		radius = cell / 4;
		linePaint.setStrokeWidth(radius / 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With isShow false, no path is drawn and every point uses the unselected drawable.
		boolean track = isShow && !selected.isEmpty();
		if (track) {
			linePaint.setColor(isError ? Color.RED : Color.rgb(0x33, 0x99, 0xFF));
			for (int i = 1; i < selected.size(); i++) {
				int a = selected.get(i - 1);
				int b = selected.get(i);
				canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
			}
		}
		for (int i = 0; i < 9; i++) {
			Drawable d = unselectedDrawable;
			if (track && selected.contains(i)) {
				d = isError ? errorDrawable : selectedDrawable;
			}
			d.setBounds((int) (pointX[i] - radius), (int) (pointY[i] - radius),
					(int) (pointX[i] + radius), (int) (pointY[i] + radius));
			d.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In status 1 with no attempts left, every touch is ignored and reported as unhandled.
		if (status == 1 && errorTimes <= 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			isError = false;
			addPoint(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (!selected.isEmpty()) {
				// A tap that hits no point reports nothing.
				complete();
			}
			break;
		}
		invalidate();
		return true;
	}

	private void addPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			// A point counts as hit within radius times sqrt(2) of its centre, about 70.7 pixels
			// for radius 50. Only the sampled touch positions are tested, and no points between
			// two samples are filled in.
			if (dx * dx + dy * dy <= radius * radius * 2 && !selected.contains(i)) {
				selected.add(i);
			}
		}
	}

	private void complete() {
		int[] indexs = new int[selected.size()];
		for (int i = 0; i < indexs.length; i++) {
			indexs[i] = selected.get(i);
		}
		// In status 1 a wrong pattern costs one attempt and turns the path red. In status 0, or
		// when it matches, the listener gets the indices.
		if (status == 1 && !Arrays.equals(indexs, mIndexs)) {
			isError = true;
			errorTimes--;
			if (onCompleteListener != null) {
				onCompleteListener.onError();
			}
		} else if (onCompleteListener != null) {
			onCompleteListener.onComplete(indexs);
		}
	}
}
