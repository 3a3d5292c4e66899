/*
 * At the start of the result animation, shows the preview image with its close and share buttons,
 * hides the action bar and starts a FaceTracker on the preview view. HideResultAnimatorListener
 * undoes the visibility changes.
 */
package com.quaderia.faceapps.activities;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.view.View;

import com.quaderia.faceapps.tracking.FaceTracker;

final class ResultAnimatorListener implements Animator.AnimatorListener {

	final BombFacesActivity activity;
	final Bitmap bitmap;
	ResultAnimatorListener(BombFacesActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}
	
	@Override
	public final void onAnimationStart(@SuppressWarnings("unused")
	final Animator animator) {
		activity.closeButton.setVisibility(View.VISIBLE);
		activity.sharePreviewButton.setVisibility(View.VISIBLE);
		activity.previewView.setVisibility(View.VISIBLE);
		activity.previewView.setImageBitmap(bitmap);
		// The action bar stays hidden until HideResultAnimatorListener shows it again at the end
		// of the hiding animation.
		activity.getActionBar().hide();
		// A new tracker is made for each animation start and gets the preview view that now holds
		// the bitmap.
		final FaceTracker previewTracker = new FaceTracker(activity.previewView);
		previewTracker.start();
	}

	@Override
	public final void onAnimationEnd(@SuppressWarnings("unused")
	final Animator animator) {
	}

	@Override
	public final void onAnimationCancel(@SuppressWarnings("unused")
	final Animator animator) {
	}

	@Override
	public final void onAnimationRepeat(@SuppressWarnings("unused")
	final Animator animator) {
	}
}
