/*
 * Draws a face-placement guide with a photo placed inside it. Each draw() rebuilds faceBounds from
 * the minimum width and height and the close button's size, so faceBounds is only current after a
 * draw. In oval mode it strokes a face oval with two eye ovals, a mouth bar and a frame rectangle;
 * otherwise faceBounds is just the frame. The editing flag switches to a dashed stroke, adds
 * curved arrows beside the oval and draws the close and done buttons. The photo, if set, is drawn
 * last using the public rotation and scale fields.
 */
package com.quaderia.faceapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.facebomb.R;

public final class FaceOutlineDrawable extends GradientDrawable {
	
	private Paint strokePaint = new Paint();
	public boolean editing;
	public Bitmap closeButton;
	private Bitmap doneButton;
	public int frameWidth;
	public int frameHeight;
	public Bitmap photo;
	public RectF faceBounds;
	public float scale;
	public float rotation;
	public Bitmap overlayBitmap;
	public ScaledMatrix face;
	public boolean ovalShape;
	/**
	 * Defers a mirror until a photo arrives: setPhoto flips the new bitmap once and clears this
	 * flag.
	 */
	public boolean flipPending;
	
	public FaceOutlineDrawable(Context context, int frameWidth, int frameHeight) {
		this.strokePaint.setStrokeWidth(3.5f);
		this.strokePaint.setColor(context.getResources().getColor(android.R.color.white));
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setAntiAlias(true);
		
		int size = context.getResources().getDimensionPixelSize(R.dimen.remove_icon_size);
		
		// Both buttons are scaled, without filtering, to a square of remove_icon_size pixels;
		// closeButton's size also sets every inset in draw().
		this.closeButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
		        R.drawable.x_btn), size, size, false);
		
		this.doneButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
		        R.drawable.done_btn), size, size, false);

		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		
		this.editing = false;
		this.ovalShape = true;
		this.flipPending = false;
		
		this.photo = null;
		this.scale = 1;
		this.rotation = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		Path path = new Path();
		if (ovalShape) {
			// Example: minimum size 500x600 and a 40-pixel button give left 100+5=105, top
			// 20+5=25, right 500-100-5=395 and bottom 600-20-5=575; the button terms use integer
			// division.
			faceBounds = new RectF((float) getMinimumWidth() / 5 + closeButton.getWidth() / 8,
					closeButton.getHeight() / 2 + closeButton.getWidth() / 8,
					getMinimumWidth() - (float) getMinimumWidth() / 5 - closeButton.getWidth()/8,
					getMinimumHeight() - closeButton.getHeight()/2 - closeButton.getWidth()/8);
			
			path.addOval(faceBounds, Path.Direction.CCW);
			float midx = faceBounds.centerX();
			float midy = faceBounds.centerY();
			float xoffset = faceBounds.width() / 3.5f;
			float yoffset = faceBounds.height() / 4f;
			float eye_width = (getMinimumWidth()) / 10;
			path.addOval(new RectF(midx - xoffset, midy - yoffset, midx - xoffset + eye_width, midy - yoffset +
					eye_width), Path.Direction.CCW);
			path.addOval(new RectF(midx + xoffset, midy - yoffset, midx + xoffset - eye_width, midy - yoffset +
					eye_width), Path.Direction.CCW);
			// Mouth bar: it spans the gap between the eyes' outer edges minus half an eye on each
			// side, is eye_width/2 high, and ends yoffset below the centre.
			path.addRect(new RectF(midx - xoffset + eye_width / 2, midy + yoffset - eye_width / 2,
					midx + xoffset - eye_width / 2, midy + yoffset), Path.Direction.CCW);
			
			// The frame is inset by half a button on each side, so the buttons drawn at the top
			// corners sit centred on its corners.
			path.addRect(new RectF(closeButton.getWidth() / 2, closeButton.getHeight() / 2,
					getMinimumWidth() - closeButton.getWidth() / 2, getMinimumHeight() - closeButton.getHeight() / 2),
					Path.Direction.CCW);
			
			if (this.editing) {
				// The arrow arcs run on an oval grown by one twelfth of the face size on each
				// side.
				RectF bounds = new RectF(faceBounds.left - faceBounds.width() / 12,
						faceBounds.top - faceBounds.height() / 12,
						faceBounds.right + faceBounds.width() / 12,
						faceBounds.bottom + faceBounds.height() / 12);
				// Angles run clockwise from three o'clock, so this arc ends at the left middle
				// point and the relative lines draw two barbs there, each a 24th of the bounds;
				// the second arc ends at the right middle with mirrored barbs.
				path.addArc(bounds, 140, 40);
				float half_arrow_height = bounds.height() / 24;
				float half_arrow_width = bounds.width() / 24;
				path.rLineTo(-half_arrow_width, half_arrow_height);
				path.rMoveTo(half_arrow_width, - half_arrow_height);
				path.rLineTo(bounds.width() / 24, bounds.height() / 24);

				path.addArc(bounds, -40, 40);
				half_arrow_height = bounds.height() / 24;
				half_arrow_width = bounds.width() / 24;
				path.rLineTo(-half_arrow_width, - half_arrow_height);
				path.rMoveTo(half_arrow_width, half_arrow_height);
				path.rLineTo(bounds.width() / 24, - bounds.height() / 24);
			}
		} else {
			faceBounds = new RectF(closeButton.getWidth() / 2, closeButton.getHeight() / 2,
					getMinimumWidth() - closeButton.getWidth() / 2, getMinimumHeight() - closeButton.getHeight() / 2);
			path.addRect(faceBounds, Path.Direction.CCW);
		}
		
		if (this.editing)
			strokePaint.setPathEffect(new DashPathEffect(new float[]{10,5}, 0));
		else
			strokePaint.setPathEffect(null);
		
		// Rectangle mode without editing draws no outline at all, only the photo.
		if (this.ovalShape || this.editing)
			canvas.drawPath(path, this.strokePaint);
		
		if (this.editing) {
			canvas.drawBitmap(this.closeButton, 0, 0, null);
			canvas.drawBitmap(this.doneButton, this.getMinimumWidth() - this.doneButton.getWidth(), 0, null);
		}
		
		if (this.photo != null) {
			Matrix photoMatrix = new Matrix();
			// The rotation is about the photo's own centre; postScale then acts about the canvas
			// origin and scales the translation too, so scale 2 with left 105 puts the photo's
			// origin at 210.
			photoMatrix.setRotate(rotation, this.photo.getWidth() / 2, this.photo.getHeight() / 2);
			photoMatrix.postTranslate(faceBounds.left, faceBounds.top);
			photoMatrix.postScale(scale, scale);
			canvas.drawBitmap(this.photo, photoMatrix, null);
		}
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
		if (this.flipPending) {
			this.flipPending = false;
			this.mirrorPhoto();
		}
	}

	public void mirrorPhoto() {
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		// Builds a new, horizontally flipped bitmap and replaces the field; createBitmap shifts
		// the result back into place, and a null photo throws NullPointerException.
		photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, false);
	}
}
