/*
 * On the start of an animation, plays the button sound once and rebuilds the drawable of every
 * view in activity.faceViews at full scale, with the overlay bitmap fitted to that face's
 * rectangle. Each view must carry a ScaledMatrix tag under R.integer.face_rectangle_id and hold a
 * FaceOutlineDrawable, or the casts throw. The end, cancel and repeat callbacks do nothing.
 */
package com.quaderia.faceapps.activities;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.facebomb.R;

import org.opencv.core.Rect;

final class FaceSwapAnimatorListener implements Animator.AnimatorListener {

	final BombFacesActivity activity;
	FaceSwapAnimatorListener(BombFacesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onAnimationStart(@SuppressWarnings("unused") final Animator animator) {
		// A new player is made on each animation start, and MediaCompletionListener releases it
		// when the sound ends.
		final MediaPlayer soundFx = MediaPlayer.create(activity, R.raw.button_sound);
		soundFx.setOnCompletionListener(new MediaCompletionListener(this));
		soundFx.start();

		for (ImageView iv : activity.faceViews) {
			final ScaledMatrix face = (ScaledMatrix) iv
					.getTag(R.integer.face_rectangle_id);
			final Rect rect = face.rect;

			final FaceOutlineDrawable oldDrawable = (FaceOutlineDrawable) iv
					.getDrawable();
			// A fresh drawable replaces the old one, sized to the face rectangle, with the old
			// flags, overlay, shape and face copied across.
			final FaceOutlineDrawable newDrawable = new FaceOutlineDrawable(
					activity.getApplicationContext(), rect.width, rect.height);
			newDrawable.scale = 1;
			newDrawable.flipPending = oldDrawable.flipPending;
			newDrawable.editing = oldDrawable.editing;
			newDrawable.overlayBitmap = oldDrawable.overlayBitmap;
			newDrawable.ovalShape = oldDrawable.ovalShape;
			newDrawable.face = oldDrawable.face;
			// The overlay is resized to the rectangle with filtering on, so a 200 x 150 rectangle
			// gives a 200 x 150 photo whatever the overlay's own size.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(newDrawable.overlayBitmap, rect.width,
					rect.height, true);
			newDrawable.setPhoto(scaledBitmap);
			newDrawable.rotation = face.rotation;
			// The bounds add the close button's size to the face's, e.g. a 200 x 150 face with a
			// 40 x 40 button gives 240 x 190.
			newDrawable.setSize(rect.width + oldDrawable.closeButton.getWidth(),
					rect.height + oldDrawable.closeButton.getHeight());
			newDrawable.invalidateSelf();
			iv.setImageDrawable(newDrawable);
		}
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
