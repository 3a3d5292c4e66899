package com.quaderia.faceapps.activities;

import android.animation.Animator;
import android.view.View;

final class ShowHelpAnimatorListener implements Animator.AnimatorListener {
	
	final BombFacesActivity activity;
	ShowHelpAnimatorListener(BombFacesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onAnimationStart(@SuppressWarnings("unused") final Animator animator) {
		// The help view shows as the animation starts, so it fades in from alpha 0.
		activity.helpView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationEnd(@SuppressWarnings("unused") final Animator animator) {
		// Nothing to do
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
