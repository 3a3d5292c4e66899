/*
 * When an animation ends, hides the preview image, its close button and its share button and
 * brings back the action bar. This undoes what ResultAnimatorListener does at the start of the
 * preview animation.
 */
package com.quaderia.faceapps.activities;

import android.animation.Animator;
import android.view.View;

final class HideResultAnimatorListener implements Animator.AnimatorListener {
	
	final BombFacesActivity activity;
	HideResultAnimatorListener(BombFacesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onAnimationStart(@SuppressWarnings("unused")
	final Animator animator) {
		// Nothing to do
	}

	@Override
	public final void onAnimationEnd(@SuppressWarnings("unused")
	final Animator animator) {
		// These run at the end, not the start, so the preview stays visible while it animates out.
		activity.previewView.setVisibility(View.INVISIBLE);
		activity.closeButton.setVisibility(View.INVISIBLE);
		activity.sharePreviewButton.setVisibility(View.INVISIBLE);
		activity.getActionBar().show();
	}

	@Override
	public final void onAnimationCancel(@SuppressWarnings("unused")
	final Animator animator) {
		// Nothing to do
	}

	@Override
	public final void onAnimationRepeat(@SuppressWarnings("unused")
	final Animator animator) {
		// Nothing to do
	}
}
