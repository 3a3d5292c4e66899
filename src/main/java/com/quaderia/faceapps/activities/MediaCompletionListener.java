/*
 * Releases a MediaPlayer as soon as its sound finishes; the owner field holds the
 * FaceSwapAnimatorListener that created it.
 */
package com.quaderia.faceapps.activities;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

	final FaceSwapAnimatorListener owner;

	MediaCompletionListener(FaceSwapAnimatorListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onCompletion(final MediaPlayer player) {
		player.release();
	}
}
