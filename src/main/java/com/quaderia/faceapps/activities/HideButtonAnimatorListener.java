/*
 * Hides the activity's help view once an animation ends, so the view stays on screen for the whole
 * animation and disappears only afterwards. The start, cancel and repeat callbacks do nothing.
 */
package com.quaderia.faceapps.activities;

import android.animation.Animator;
import android.view.View;

final class HideButtonAnimatorListener implements Animator.AnimatorListener {
	
	final BombFacesActivity activity;
	HideButtonAnimatorListener(BombFacesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onAnimationStart(@SuppressWarnings("unused") final Animator animator) {
		// Nothing to do
	}

	@Override
	public final void onAnimationEnd(@SuppressWarnings("unused") final Animator animator) {
		// INVISIBLE, not GONE, keeps the help view's layout space, so the views around it do not
		// move.
		activity.helpView.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationCancel(@SuppressWarnings("unused") final Animator animator) {
		// Nothing to do
	}

	@Override
	public final void onAnimationRepeat(@SuppressWarnings("unused") final Animator animator) {
		// Nothing to do
	}
}
