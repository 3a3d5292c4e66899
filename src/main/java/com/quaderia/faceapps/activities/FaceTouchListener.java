/*
 * Handles touches on the editing screen once face views exist: one finger drags the selected face,
 * two fingers rotate it, and pinches go to the scale detector. Each event goes first to the scale
 * detector when a face is selected, or to the photo view otherwise, and then always to the tap
 * detector. The state lives on the activity: the active pointer id and last touch point for
 * dragging, and startPointers and angle for rotation, which ACTION_POINTER_DOWN resets.
 */
package com.quaderia.faceapps.activities;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.facebomb.R;

final class FaceTouchListener implements View.OnTouchListener {
    final BombFacesActivity activity;

    FaceTouchListener(BombFacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (activity.faceViews != null) {
            // Pinches resize only a selected face; with none selected, the photo view gets the
            // event instead.
            if (activity.selectedIndex != -1)
                activity.scaleDetector.onTouchEvent(event);
            else {
                activity.facesView.dispatchTouchEvent(event);
            }
            activity.gestureDetector.onTouchEvent(event);
            int action = event.getActionMasked();

            // Coordinates of the first and second pointer, only set for two-finger gestures
            float x0 = 0.0F;
            float y0 = 0.0F;
            float x1 = 0.0F;
            float y1 = 0.0F;
            if (event.getPointerCount() == 2) {
                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    int actionIndex = event.getActionIndex();
                    float x = event.getX(actionIndex);
                    float y = event.getY(actionIndex);
                    activity.lastTouchX = x;
                    activity.lastTouchY = y;
                    // Pointer 0 becomes the one that drags follow.
                    activity.activePointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activity.activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Two fingers rotate the selected face
                    if (event.getPointerCount() == 2) {
                        PointerPair pointers = new PointerPair(activity, x0, y0, x1, y1);
                        // angle holds the previous reading, so each move applies only the change
                        // since the last one. Example: readings of 10 and then 15 degrees give a
                        // delta of -5, and angle becomes 15.
                        double degrees = Math.toDegrees(BombFacesActivity.angleBetween(activity.startPointers, pointers));
                        float delta = (float) (activity.angle - degrees);
                        activity.angle = degrees;
                        if (activity.selectedIndex != -1) {
                            ImageView faceView = activity.faceViews.get(activity.selectedIndex);
                            // Once the results have loaded, rotation lives in the drawable; before
                            // that, the whole view turns about its center and the angle is saved
                            // in the view's ScaledMatrix tag.
                            if (activity.faceReady) {
                                FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();
                                drawable.rotation += delta;
                                drawable.invalidateSelf();
                            } else {
                                faceView.setPivotX(faceView.getWidth() / 2);
                                faceView.setPivotY(faceView.getHeight() / 2);
                                float rotation = faceView.getRotation() + delta;
                                ((ScaledMatrix) faceView.getTag(R.integer.face_rectangle_id)).rotation = rotation;
                                faceView.setRotation(rotation);
                            }
                        }
                    }
                    // One finger drags the selected face
                    int pointerIndex = event.findPointerIndex(activity.activePointerId);
                    // -1 means the active pointer is not in this event, as after ACTION_UP or
                    // ACTION_CANCEL has reset it.
                    if (pointerIndex != -1) {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        // Dragging stops during a pinch or while a second finger is down.
                        if (!activity.scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                            float dx = x - activity.lastTouchX;
                            float dy = y - activity.lastTouchY;
                            if (activity.selectedIndex != -1) {
                                ImageView faceView = activity.faceViews.get(activity.selectedIndex);
                                FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();
                                float newX = dx + faceView.getX();
                                float newY = dy + faceView.getY();
                                faceView.setX(newX);
                                faceView.setY(newY);
                                RectF faceRect = activity.faceTracker.getFaceRect();
                                // The stored rect is relative to the tracker's face rect and
                                // offset by half the close button. Example: a view at x 300, a
                                // rect left of 50 and a 40-wide button give rect.x 270.
                                float rectX = newX - faceRect.left + drawable.closeButton.getWidth() / 2;
                                float rectY = newY - faceRect.top + drawable.closeButton.getHeight() / 2;
                                activity.faceRects.get(activity.selectedIndex).rect.x = (int) rectX;
                                activity.faceRects.get(activity.selectedIndex).rect.y = (int) rectY;
                                faceView.invalidate();
                            }
                        }
                        // Updated even when nothing is dragged, so the next drag starts from here
                        // instead of jumping.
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
                    if (event.getPointerCount() == 2) {
                        // Rotation starts from zero, measured against the two pointers as first
                        // placed.
                        activity.angle = 0.0;
                        activity.startPointers = new PointerPair(activity, x0, y0, x1, y1);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    int actionIndex = event.getActionIndex();
                    if (event.getPointerId(actionIndex) == activity.activePointerId) {
                        // The active pointer went up, continue with the other one
                        int newIndex = actionIndex == 0 ? 1 : 0;
                        activity.lastTouchX = event.getX(newIndex);
                        activity.lastTouchY = event.getY(newIndex);
                        activity.activePointerId = event.getPointerId(newIndex);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Always consumes the event so that later moves keep arriving.
        return true;
    }
}
