/*
 * An ImageView that adds nothing: its constructor and onDraw only pass through to ImageView.
 */
package com.quaderia.faceapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public final class PlainImageView extends ImageView
{
	public PlainImageView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
}
