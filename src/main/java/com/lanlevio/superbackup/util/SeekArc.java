/*
 * Draws a 270-degree gauge. onDraw fits a square ring in the view and draws the track, then the
 * progress arc over it. setProgress clamps to 0 through max, where max comes from the layout
 * attribute and defaults to 100; it then notifies the listener with fromUser false and redraws.
 * The width and cap setters change both paints and redraw.
 */
package com.lanlevio.superbackup.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevio.superbackup.R;

/**
 * Round gauge: a grey track arc with a coloured progress arc over it, filled from 0 to max.
 */
public class SeekArc extends View {

	/**
	 * Canvas angles run clockwise from the positive x axis, so 135 starts at the lower left and
	 * the 270-degree sweep ends at the lower right.
	 */
	private static final int START_ANGLE = 135;
	private static final int SWEEP_ANGLE = 270;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private final int max;
	private int progress;
	private boolean touchInside = true;
	private OnSeekArcChangeListener listener;

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.SeekArc);
		max = values.getInt(R.styleable.SeekArc_max, 100);
		values.recycle();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(0x2e, 0x9b, 0xe6));
		setArcWidth(10);
		setProgressWidth(8);
	}

	public void setProgress(int progress) {
		// Example: with max 100, -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(max, progress));
		if (listener != null) {
			listener.onProgressChanged(this, this.progress, false);
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setArcWidth(int width) {
		arcPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setProgressWidth(int width) {
		progressPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setRoundedEdges(boolean rounded) {
		Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
		arcPaint.setStrokeCap(cap);
		progressPaint.setStrokeCap(cap);
		invalidate();
	}

	/** Whether a touch inside the ring (not only on it) counts as a tap on the arc. */
	public void setTouchInSide(boolean touchInside) {
		this.touchInside = touchInside;
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		// Uses arcRect as the last onDraw left it; before the first draw it is empty.
		float innerRadius = arcRect.width() / 2f - arcPaint.getStrokeWidth();
		// With touchInside off, a touch nearer the centre than the track's inner edge is not
		// handled. Other touches go to View's default handling.
		if (!touchInside && dx * dx + dy * dy < innerRadius * innerRadius) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The wider stroke sets the inset, so neither arc reaches past the view's edges.
		float inset = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		arcRect.set(left, top, left + size, top + size);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		// Example: progress 25 of max 100 sweeps 270*25/100 = 67.5 degrees; the float division
		// keeps the fraction.
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / (float) max, false, progressPaint);
	}
}
