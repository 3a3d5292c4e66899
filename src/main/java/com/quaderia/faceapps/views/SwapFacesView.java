/*
 * Shows a photo with movable face rectangles and draws a face bitmap into each one. onTouchEvent
 * stores the latest drag step in deltaX and deltaY. onDraw adds that step to every selected
 * rectangle, outlines it with a dashed stroke, clears the step and then draws the faces. Face i
 * goes into rectangle (firstFaceIndex + i) modulo the face count, so changing firstFaceIndex
 * rotates which face lands where. onMeasure trims the height to the drawable's aspect ratio.
 */
package com.quaderia.faceapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public final class SwapFacesView extends ImageView
{
	static class TouchRectF extends RectF
	{
		public boolean selected;
		public boolean mirrored;
	}

	private List<TouchRectF> faceRects;
	private ArrayList<Bitmap> faceBitmaps;
	
	private Bitmap photoBitmap;
	private Matrix bitmapMatrix;
	private RectF tempRect;
	
	private float deltaX, deltaY;
	
	private float lastTouchX;
	private float lastTouchY;
	private int activePointerId;
	
	private GestureDetector gestureDetector;
	private boolean invalidateOnMove;
	
	private int firstFaceIndex;
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (TouchRectF rect : faceRects)
			if (rect.selected)
			{
				// The phase grows by one for each outlined rectangle on each draw, so the dashes
				// creep along only while the view keeps redrawing.
				strokePaint.setPathEffect(new DashPathEffect(new float[] {20, 5}, dashPhase++));
				rect.offset(deltaX, deltaY);
				canvas.drawRect(rect, strokePaint);
			}
		// The step is used up: a redraw without a new one moves nothing.
		deltaX = deltaY = 0;
		
		drawFaces(canvas);
	}

	private void drawFaces(Canvas canvas)
	{
		int count = faceBitmaps.size();
		if (count == 0)
			return;
		
		RectF faceFrom = tempRect;
		for (int i = 0; i < count; i++)
		{
			Bitmap face = faceBitmaps.get(i);
			// Example: three faces with firstFaceIndex 1 send face 0 to rectangle 1, face 1 to
			// rectangle 2 and face 2 to rectangle 0; faceRects needs at least as many entries as
			// faceBitmaps.
			int faceSrcIndex = (firstFaceIndex + i) % count;
			RectF faceTo = faceRects.get(faceSrcIndex);
			faceFrom.set(0, 0, face.getWidth(), face.getHeight());
			bitmapMatrix.setRectToRect(faceFrom, faceTo, Matrix.ScaleToFit.FILL);
			if (faceRects.get(faceSrcIndex).mirrored)
			{
				// The flip puts the image one rectangle width to the left of faceTo: for a
				// rectangle spanning 100..200 it spans 0..100, and the translation moves it back
				// to 100..200.
				bitmapMatrix.preScale(-1, 1);
				bitmapMatrix.postTranslate(faceTo.right-faceTo.left, 0);
			}
			canvas.drawBitmap(face, bitmapMatrix, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = this.getDrawable();
		if (photoBitmap == null || d == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
		{
			int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			// Example: width 1080 and a 400x300 drawable give ceil(810.0) = 810, so a 1920 height
			// spec is cut to 1080x810, while a height spec of 810 or less is left to ImageView.
			int idealHeight = (int) Math.ceil((float) viewWidth * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
			if (viewHeight <= idealHeight)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}

			setMeasuredDimension(viewWidth, idealHeight);
		}
	}
	
	float dashPhase;
	private Paint strokePaint;
	
	protected SwapFacesView(Context context)
	{
		super(context);
		faceRects = new ArrayList<TouchRectF>();
		faceBitmaps = new ArrayList<Bitmap>();
		bitmapMatrix = new Matrix();
		tempRect = new RectF();
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Without gestureDetector no drag step is ever recorded.
		if (gestureDetector == null)
			return super.onTouchEvent(e);
		
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			final int pointerIndex = MotionEventCompat.getActionIndex(e);
			
			final float x = MotionEventCompat.getX(e, pointerIndex);
			final float y = MotionEventCompat.getY(e, pointerIndex);
			
			// Remember where we started (for dragging)
			lastTouchX = x;
			lastTouchY = y;
			// Save the ID of this pointer (for dragging)
			activePointerId = MotionEventCompat.getPointerId(e, 0);
			// Fall through so the drag delta is updated for the new pointer as well
			
		case MotionEvent.ACTION_MOVE:
			// Find the index of the active pointer and fetch its position
			final int activeIndex = MotionEventCompat.findPointerIndex(e, activePointerId);
			// The tracked pointer is not in this event, so the event is refused and no step is
			// stored.
			if (activeIndex == -1)
				return false;
			
			final float activeX = MotionEventCompat.getX(e, activeIndex);
			final float activeY = MotionEventCompat.getY(e, activeIndex);
			
			// Calculate the distance moved
			final float dx = activeX - lastTouchX;
			final float dy = activeY - lastTouchY;
			
			// On ACTION_DOWN the step is zero because lastTouch was just set; only the newest step
			// is kept, so moves between two redraws overwrite each other instead of adding up.
			deltaX = dx;
			deltaY = dy;
			
			lastTouchX = activeX;
			lastTouchY = activeY;
			
			if (invalidateOnMove)
				invalidate();

			break;
			
		default:
			return super.onTouchEvent(e);
		}
		
		return true;
	}
}
