package com.quaderia.faceapps.activities;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.facebomb.R;

/**
 * Touches reach the scale detector only while a face is selected, and facesView otherwise. The
 * gesture detector sees every event. Nothing happens before faceViews exist, and the event is
 * always consumed.
 */
final class FaceTouchListener implements View.OnTouchListener {
    final BombFacesActivity activity;

    FaceTouchListener(BombFacesActivity paramBombFacesActivity) {
        activity = paramBombFacesActivity;
    }

    @Override
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        if (activity.faceViews != null) {
            if (activity.selectedIndex != -1)
                activity.scaleDetector.onTouchEvent(paramMotionEvent);
            else {
                activity.facesView.dispatchTouchEvent(paramMotionEvent);
            }
            activity.gestureDetector.onTouchEvent(paramMotionEvent);
            int i = paramMotionEvent.getActionMasked();

            // Coordinates of the first and second pointer, only set for two-finger gestures
            float f1 = 0.0F;
            float f2 = 0.0F;
            float f3 = 0.0F;
            float f4 = 0.0F;
            // Both pointers are read only when exactly two are down. Otherwise all four values
            // stay 0.
            if (paramMotionEvent.getPointerCount() == 2) {
                f1 = paramMotionEvent.getX(0);
                f2 = paramMotionEvent.getY(0);
                f3 = paramMotionEvent.getX(1);
                f4 = paramMotionEvent.getY(1);
            }

            switch (i) {
                case MotionEvent.ACTION_DOWN: {
                    int actionIndex = paramMotionEvent.getActionIndex();
                    float x = paramMotionEvent.getX(actionIndex);
                    float y = paramMotionEvent.getY(actionIndex);
                    activity.lastTouchX = x;
                    activity.lastTouchY = y;
                    // Only one pointer is down on ACTION_DOWN, so index 0 is the one touched.
                    activity.activePointerId = paramMotionEvent.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activity.activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Two fingers rotate the selected face
                    if (paramMotionEvent.getPointerCount() == 2) {
                        PointerPair pointers = new PointerPair(activity, f1, f2, f3, f4);
                        // angle holds the previous reading, so delta is the change since the last
                        // move, e.g. 10 then 15 gives -5.
                        double degrees = Math.toDegrees(BombFacesActivity.angleBetween(activity.startPointers, pointers));
                        float delta = (float) (activity.angle - degrees);
                        activity.angle = degrees;
                        if (activity.selectedIndex != -1) {
                            ImageView faceView = (ImageView) activity.faceViews.get(activity.selectedIndex);
                            // Once faceReady, rotation goes into the drawable. Before that the
                            // view itself turns and its ScaledMatrix tag keeps the same value.
                            if (activity.faceReady) {
                                FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();
                                drawable.rotation += delta;
                                drawable.invalidateSelf();
                            } else {
                                // The center pivot keeps the view in place while it turns.
                                faceView.setPivotX(faceView.getWidth() / 2);
                                faceView.setPivotY(faceView.getHeight() / 2);
                                Float rotation = faceView.getRotation() + delta;
                                ((ScaledMatrix) faceView.getTag(R.integer.face_rectangle_id)).rotation = rotation;
                                faceView.setRotation(rotation);
                            }
                        }
                    }
                    // One finger drags the selected face
                    int pointerIndex = paramMotionEvent.findPointerIndex(activity.activePointerId);
                    if (pointerIndex != -1) {
                        float x = paramMotionEvent.getX(pointerIndex);
                        float y = paramMotionEvent.getY(pointerIndex);
                        // No drag while pinching or with more than one pointer. lastTouch still
                        // updates so the next drag starts without a jump.
                        if (!activity.scaleDetector.isInProgress() && paramMotionEvent.getPointerCount() == 1) {
                            float dx = x - activity.lastTouchX;
                            float dy = y - activity.lastTouchY;
                            if (activity.selectedIndex != -1) {
                                ImageView faceView = (ImageView) activity.faceViews.get(activity.selectedIndex);
                                FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();
                                float newX = dx + faceView.getX();
                                float newY = dy + faceView.getY();
                                faceView.setX(newX);
                                faceView.setY(newY);
                                RectF faceRect = activity.faceTracker.getFaceRect();
                                // The face rect is the view position relative to the tracker rect
                                // plus half the button, e.g. x 150, left 50, button 40 gives 120.
                                float rectX = newX - faceRect.left + drawable.closeButton.getWidth() / 2;
                                float rectY = newY - faceRect.top + drawable.closeButton.getHeight() / 2;
                                ((ScaledMatrix) activity.faceRects.get(activity.selectedIndex)).rect.x = (int) rectX;
                                ((ScaledMatrix) activity.faceRects.get(activity.selectedIndex)).rect.y = (int) rectY;
                                faceView.invalidate();
                            }
                        }
                        activity.lastTouchX = x;
                        activity.lastTouchY = y;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activity.activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (paramMotionEvent.getPointerCount() == 2) {
                        // Resetting angle on the second finger makes the first move measure from
                        // this start pair.
                        activity.angle = 0.0;
                        activity.startPointers = new PointerPair(activity, f1, f2, f3, f4);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    int actionIndex = paramMotionEvent.getActionIndex();
                    if (paramMotionEvent.getPointerId(actionIndex) == activity.activePointerId) {
                        // The active pointer went up, continue with the other one
                        int newIndex = actionIndex == 0 ? 1 : 0;
                        activity.lastTouchX = paramMotionEvent.getX(newIndex);
                        activity.lastTouchY = paramMotionEvent.getY(newIndex);
                        activity.activePointerId = paramMotionEvent.getPointerId(newIndex);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }
}
