package com.quaderia.faceapps.tracking;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quaderia.faceapps.gesture.BaseGestureDetector;
import com.quaderia.faceapps.gesture.GestureCallback;
import com.quaderia.faceapps.gesture.MultiPointerGestureDetector;
import com.quaderia.faceapps.gesture.ScaleAwareGestureDetector;
import com.quaderia.faceapps.gesture.TouchDetector;
import com.quaderia.faceapps.scroll.DefaultScroller;
import com.quaderia.faceapps.scroll.FlingScroller;
import com.quaderia.faceapps.scroll.GingerbreadScroller;
import com.quaderia.faceapps.scroll.IceCreamScroller;

/**
 * Lays an ImageView's image out for a scale type and, while tracking is enabled, lets touches
 * pinch-zoom, drag and fling it. The rect where the image is drawn, in view coordinates, goes to
 * onRectUpdateListener each time it changes.
 */
public final class FaceTracker implements GestureCallback, View.OnTouchListener, View.OnLayoutChangeListener, Runnable {

    /** Zoom is kept between the fitted size and this many times it. */
    private static final float MAX_SCALE = 4f;
    private static final long FRAME_MILLIS = 16;

    public RectListener onRectUpdateListener;

    private final ImageView imageView;
    private final TouchDetector touchDetector;
    private final FlingScroller scroller;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean trackingEnabled = true;
    /** Fits the image to the view; the user's zoom and drag are applied after it. */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF faceRect = new RectF();
    private int flingX;
    private int flingY;

    public FaceTracker(final ImageView view) {
        imageView = view;
        final Context context = view.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            touchDetector = new ScaleAwareGestureDetector(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            touchDetector = new MultiPointerGestureDetector(context);
        } else {
            touchDetector = new BaseGestureDetector(context);
        }
        touchDetector.setListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scroller = new IceCreamScroller(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            scroller = new GingerbreadScroller(context);
        } else {
            scroller = new DefaultScroller(context);
        }
    }

    public void setScaleType(final ImageView.ScaleType type) {
        scaleType = type;
    }

    public void setTrackingEnabled(final boolean enabled) {
        trackingEnabled = enabled;
    }

    /**
     * Takes over the view's touches and layout. Lays the image out now if the view is already laid
     * out, else on its next layout.
     */
    public void start() {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        if (!imageView.isLayoutRequested() && imageView.getWidth() > 0) {
            layoutImage();
        }
    }

    public RectF getImageBounds() {
        return new RectF(faceRect);
    }

    public RectF getFaceRect() {
        return new RectF(faceRect);
    }

    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
            final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        imageView.post(() -> layoutImage());
    }

    private void layoutImage() {
        final Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        final RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final RectF content = new RectF(0, 0, contentWidth(), contentHeight());
        baseMatrix.setRectToRect(image, content, scaleToFit());
        applyMatrix();
    }

    private Matrix.ScaleToFit scaleToFit() {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    private int contentWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int contentHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * Image rect under the current matrices, relative to the view's padding.
     */
    private RectF displayRect() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        final Drawable drawable = imageView.getDrawable();
        final RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image from leaving a gap at an edge it covers, and aligns it by the scale type on
     * an axis it does not fill, then draws it and reports a changed rect.
     */
    private void applyMatrix() {
        final RectF rect = displayRect();
        final float dx = edgeOffset(rect.left, rect.right, contentWidth());
        final float dy = edgeOffset(rect.top, rect.bottom, contentHeight());
        userMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        rect.offset(dx + imageView.getPaddingLeft(), dy + imageView.getPaddingTop());
        imageView.setImageMatrix(drawMatrix);
        if (!rect.equals(faceRect)) {
            faceRect.set(rect);
            if (onRectUpdateListener != null) {
                onRectUpdateListener.onRectUpdate(new RectF(rect));
            }
        }
    }

    private float edgeOffset(final float start, final float end, final int size) {
        if (end - start <= size) {
            final float align = scaleType == ImageView.ScaleType.FIT_START ? 0f
                    : scaleType == ImageView.ScaleType.FIT_END ? 1f : 0.5f;
            return (size - (end - start)) * align - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (!trackingEnabled || imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroller.abortAnimation();
        }
        return touchDetector.onTouchEvent(event);
    }

    @Override
    public void onDrag(final float dx, final float dy) {
        // While pinching, the scale focus already moves the image.
        if (!touchDetector.isScaling()) {
            userMatrix.postTranslate(dx, dy);
            applyMatrix();
        }
    }

    @Override
    public void onScale(final float scaleFactor, final float focusX, final float focusY) {
        final float[] values = new float[9];
        userMatrix.getValues(values);
        final float scale = values[Matrix.MSCALE_X];
        final float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        userMatrix.postScale(target / scale, target / scale, focusX - imageView.getPaddingLeft(),
                focusY - imageView.getPaddingTop());
        applyMatrix();
    }

    /**
     * Velocities come negated, as scroll velocities: the scroll position is the image's offset
     * from the view's content edge, negated, between 0 and the part that does not fit.
     */
    @Override
    public void onFling(final float startX, final float startY, final float velocityX, final float velocityY) {
        final RectF rect = displayRect();
        flingX = Math.round(-rect.left);
        flingY = Math.round(-rect.top);
        final int overX = Math.max(0, Math.round(rect.width()) - contentWidth());
        final int overY = Math.max(0, Math.round(rect.height()) - contentHeight());
        if (overX == 0 && overY == 0) {
            return;
        }
        scroller.fling(flingX, flingY, (int) velocityX, (int) velocityY, overX == 0 ? flingX : 0, overX,
                overY == 0 ? flingY : 0, overY);
        imageView.postDelayed(this, FRAME_MILLIS);
    }

    /**
     * One fling frame: moves the image by the scroller's step and asks for the next frame until
     * the scroller stops.
     */
    @Override
    public void run() {
        if (scroller.isFinished() || !scroller.computeScrollOffset()) {
            return;
        }
        final int x = scroller.getCurrX();
        final int y = scroller.getCurrY();
        userMatrix.postTranslate(flingX - x, flingY - y);
        applyMatrix();
        flingX = x;
        flingY = y;
        imageView.postDelayed(this, FRAME_MILLIS);
    }
}
