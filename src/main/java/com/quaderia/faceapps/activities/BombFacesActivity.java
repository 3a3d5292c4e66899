/*
 * Shows a photo with an outline view over each face, lets the user add, select and remove faces,
 * and then "bombs" the photo by pasting one face's masked crop onto every face. onCreate starts
 * FaceDetectTask on the intent's storage URI, and setDetectedFaces scales the found rectangles by
 * scale and shifts y by actionBarSize into the space the face views use. faceRects, faceViews and,
 * once set, maskBitmaps are parallel lists with the same order, and each view carries its index
 * and ScaledMatrix as tags. toImageCoordinates maps rectangles back to image pixels, cropFaces
 * cuts masked face bitmaps out of image, and animateBomb slides one randomly chosen crop from its
 * source face onto every face view.
 */
package com.quaderia.faceapps.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quaderia.faceapps.c.ShareDialogFragment;
import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.faceapps.tracking.FaceTracker;
import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.faceapps.views.PlainImageView;
import com.quaderia.facebomb.R;
import com.quaderia.sdk.Xplode;

import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class BombFacesActivity extends android.support.v4.app.FragmentActivity {

	public static final String TAG = BombFacesActivity.class.getSimpleName();
	static {
		// initDebug loads the OpenCV native libraries packaged with the app; a failure is only
		// logged and the class still loads.
		if (!OpenCVLoader.initDebug()) {
			Log.e(TAG, "OpenCV not initialized");
		}
	}
	Bitmap photo;
	PointerPair startPointers;
	boolean faceReady;
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	FaceTracker faceTracker;
	ResultsLoadTask saveTask;
	/**
	 * Masked face crops in the same order as faceRects and faceViews; null until assigned, which
	 * removeFace checks before removing from it.
	 */
	ArrayList<Bitmap> maskBitmaps;
	ArrayList<ImageView> faceViews;
	/**
	 * Rectangles in view space, with actionBarSize already added to y.
	 */
	ArrayList<ScaledMatrix> faceRects;
	String filePath;
	/**
	 * Full-size photo that cropFaces cuts from; it and scaledImage hold native memory that
	 * onDestroy releases.
	 */
	Mat image;
	Mat scaledImage;
	ShareDialogFragment chooserDialog;
	SaveImageTask chooserTask;
	/**
	 * Position in faceViews of the face being edited, or -1 when none is selected.
	 */
	Integer selectedIndex = -1;
	int activePointerId = -1;
	/**
	 * Offset added to face y in faceRects and taken off again when placing views or mapping back
	 * to the image.
	 */
	int actionBarSize;
	Uri imageUri;
	double angle;
	/**
	 * Factor from image pixels to on-screen pixels: screen = image × scale.
	 */
	float scale;
	float lastTouchX, lastTouchY;
	ImageView previewView;
	ImageView facesView;
	FrameLayout container;
	FrameLayout helpView;
	ImageButton bombButton;
	ImageButton previewButton;
	ImageButton helpButton;
	ImageButton closeButton;
	ImageButton addFaceButton;
	ImageButton sharePreviewButton;

	private FaceDetectTask loadTask;

	Dialog createProgressDialog() {
		Dialog dialog = new Dialog(this);
		// A transparent background and no title leave only progress_layout visible.
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_layout);
		return dialog;
	}

	// Difference between the angles of the lines through both pointer pairs
	static double angleBetween(PointerPair first, PointerPair second) {
		// The result is in radians, the first line's angle minus the second's; each atan2 lies in
		// (-π, π] and the difference is not wrapped, so it can fall anywhere in (-2π, 2π).
		return Math.atan2(first.startY - first.endY, first.startX - first.endX) - Math.atan2(second.startY - second.endY, second.startX - second.endX);
	}

	/**
	 * The top-left sits half the unscaled face_size up and left of (x, y), while width and height
	 * are face_size × scale: with face_size 200, scale 0.5 and a tap at (300, 400) the rect is
	 * (200, 300, 100, 100). The new face is appended and selected.
	 */
	void addFaceAt(int x, int y) {
		int faceSize = getResources().getDimensionPixelSize(R.dimen.face_size);
		int left = x - faceSize / 2;
		int top = y - faceSize / 2;
		int width = (int) (faceSize * scale);
		int height = (int) (faceSize * scale);
		Rect rect = new Rect(left, top, width, height);
		ScaledMatrix face = new ScaledMatrix(rect);
		faceRects.add(face);
		addFaceView(face, faceRects.size() - 1, true);
	}

	/**
	 * The given rectangles are changed in place, then faceRects is replaced by a fresh list; no
	 * views are built here. With scale 0.5 and actionBarSize 48, (200, 100, 80, 80) becomes (100,
	 * 98, 40, 40).
	 */
	void setDetectedFaces(ArrayList<Rect> faces) {
		for (Rect rect : faces) {
			rect.x = (int) (rect.x * scale);
			rect.y = (int) (rect.y * scale) + actionBarSize;
			rect.width = (int) (rect.width * scale);
			rect.height = (int) (rect.height * scale);
		}
		faceRects = new ArrayList<ScaledMatrix>(faces.size());
		for (Rect rect : faces) {
			ScaledMatrix face = new ScaledMatrix(rect);
			faceRects.add(face);
		}
	}

	/**
	 * With regenerate, the old URI is dropped from both the activity and the open dialog, a
	 * running save is cancelled and a new SAVE_IMAGE task started, so the new dialog is built with
	 * a null imageUri. Without regenerate the last saved URI is reused.
	 */
	void showShareDialog(boolean regenerate) {
		if (regenerate) {
			imageUri = null;
			if (chooserDialog != null) {
				chooserDialog.fileUri = null;
			}
			if (chooserTask != null && chooserTask.getStatus() == AsyncTask.Status.RUNNING) {
				chooserTask.cancel(true);
			}
			chooserTask = new SaveImageTask(this, TaskMode.SAVE_IMAGE);
			chooserTask.execute();
		}
		FragmentManager fragmentManager = getFragmentManager();
		chooserDialog = ShareDialogFragment.newInstance(imageUri);
		chooserDialog.show(fragmentManager, "app_chooser_dialog_fragment");
	}

	/**
	 * index must be a valid faceViews position; the rectangle leaves faceRects by object match,
	 * not by index.
	 */
	void removeFace(int index) {
		// Each face view carries its ScaledMatrix and list index as tags. faceRects, the container
		// and faceViews (and maskBitmaps once set) must all be updated together.
		ScaledMatrix face = (ScaledMatrix) faceViews.get(index).getTag(R.integer.face_rectangle_id);
		faceRects.remove(face);
		container.removeView(faceViews.get(index));
		faceViews.remove(index);
		// After a bomb the crops share the same order, so the removed face's crop goes too.
		if (maskBitmaps != null) maskBitmaps.remove(index);
		// Shift the indices of the views that followed the removed one
		for (ImageView faceView : faceViews) {
			Integer faceIndex = (Integer) faceView.getTag(R.integer.face_index_id);
			// Removing index 1 from tags 0, 1, 2, 3 leaves tags 0, 1, 2; the tag is written back
			// on every view, changed or not.
			if (faceIndex.intValue() > index) {
				faceIndex = faceIndex.intValue() - 1;
			}
			faceView.setTag(R.integer.face_index_id, faceIndex);
		}
		// Any selection is dropped, since the indices have shifted.
		selectedIndex = -1;
	}

	void showPreview(Bitmap bitmap) {
		AnimatorSet set = new AnimatorSet();
		// The preview image and its close and share buttons fade in together over 300 ms;
		// ResultAnimatorListener is handed the bitmap.
		set.playTogether(ObjectAnimator.ofFloat(previewView, "alpha", 0, 1), ObjectAnimator.ofFloat(closeButton, "alpha", 0, 1), ObjectAnimator.ofFloat(sharePreviewButton, "alpha", 0, 1));
		set.setDuration(300);
		set.addListener(new ResultAnimatorListener(this, bitmap));
		set.start();
	}

	void addFaceViews(ArrayList<ScaledMatrix> faces) {
		// A new list is started and views are added in order without selecting any, so view i
		// carries index tag i.
		faceViews = new ArrayList<ImageView>();
		for (int i = 0; i < faces.size(); i++) {
			addFaceView(faces.get(i), i, false);
		}
	}

	/**
	 * Inverse of setDetectedFaces: with scale 0.5 and actionBarSize 48, (100, 98, 40, 40) maps
	 * back to (200, 100, 80, 80); each division truncates to int. New ScaledMatrix objects are
	 * returned, so faceRects is not touched, and the rotation is carried over.
	 */
	ArrayList<ScaledMatrix> toImageCoordinates(ArrayList<ScaledMatrix> faces) {
		ArrayList<ScaledMatrix> result = new ArrayList<ScaledMatrix>(faces.size());
		for (ScaledMatrix face : faces) {
			Rect rect = face.rect;
			int x = (int) (rect.x / scale);
			int y = (int) ((rect.y - actionBarSize) / scale);
			int width = (int) (rect.width / scale);
			int height = (int) (rect.height / scale);
			Rect imageRect = new Rect(x, y, width, height);
			ScaledMatrix imageFace = new ScaledMatrix(imageRect);
			imageFace.rotation = face.rotation;
			result.add(imageFace);
		}
		return result;
	}

	/**
	 * faces must line up with faceViews by position, because each crop takes its rotation from the
	 * view at the same index. Each crop is cut from image, scaled to screen size, masked, then
	 * turned back by its rotation.
	 */
	ArrayList<Bitmap> cropFaces(ArrayList<ScaledMatrix> faces) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(faces.size());
		int index = 0;
		for (ScaledMatrix face : faces) {
			Rect rect = face.rect;
			// Keep the face rectangle inside the image
			if (rect.x < 0) {
				rect.x = 0;
			} else if (rect.x + rect.width >= image.cols()) {
				// With 640 columns, x 600 and width 60 the overflow is 20, so the width becomes 40
				// and the rect ends at the edge; a negative x is only moved to 0, with the width
				// unchanged. The rectangles in faces are edited in place.
				int overflow = Math.abs(rect.x + rect.width - image.cols());
				rect.width -= overflow;
			}
			if (rect.y < 0) {
				rect.y = 0;
			} else if (rect.y + rect.height >= image.rows()) {
				int overflow = Math.abs(rect.y + rect.height - image.rows());
				rect.height -= overflow;
			}
			// submat shares pixels with image; the copy into a Bitmap happens in matToBitmap.
			Mat faceMat = image.submat(rect);
			Bitmap faceBitmap = Bitmap.createBitmap(faceMat.cols(), faceMat.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(faceMat, faceBitmap);
			// Brings the crop to on-screen size, so it matches the face views.
			Bitmap scaledFace = Bitmap.createScaledBitmap(faceBitmap, (int) (faceBitmap.getWidth() * scale),
					(int) (faceBitmap.getHeight() * scale), true);
			float rotation = faceViews.get(index).getRotation();
			Bitmap maskedFace = Bitmap.createBitmap(scaledFace.getWidth(), scaledFace.getHeight(), Bitmap.Config.ARGB_8888);
			// The mask resource is decoded again for each face and stretched to the crop's size.
			Bitmap mask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.mask_face_orig), maskedFace.getWidth(), maskedFace.getHeight(), true);
			Canvas canvas = new Canvas(maskedFace);
			canvas.drawBitmap(scaledFace, 0.0F, 0.0F, null);
			Paint paint = new Paint();
			paint.setDither(true);
			// DST_IN keeps the face pixels and multiplies their alpha by the mask's, so only the
			// part under the mask's opaque area survives.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			Matrix maskMatrix = new Matrix();
			// The mask is turned by the view's rotation about its centre, so it lines up with the
			// tilted face.
			maskMatrix.setRotate(rotation, mask.getWidth() / 2, mask.getHeight() / 2);
			canvas.drawBitmap(mask, maskMatrix, paint);
			Bitmap rotatedFace = Bitmap.createBitmap(maskedFace.getWidth(), maskedFace.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas rotatedCanvas = new Canvas(rotatedFace);
			Matrix rotateMatrix = new Matrix();
			// The masked crop is drawn turned by the opposite angle into a bitmap of the same
			// size, so corners that rotate past its edges are cut off.
			rotateMatrix.setRotate(-rotation, maskedFace.getWidth() / 2, maskedFace.getHeight() / 2);
			rotatedCanvas.drawBitmap(maskedFace, rotateMatrix, null);
			bitmaps.add(rotatedFace);
			index++;
		}
		return bitmaps;
	}

	void animateBomb() {
		ArrayList<Animator> animators = new ArrayList<Animator>(faceViews.size());
		// Needs at least one mask and one face: size is the smaller of the two list lengths, and
		// an index from 0 to size-1 picks both the crop and its source rectangle.
		int size;
		if (maskBitmaps.size() > faceRects.size()) {
			size = faceRects.size();
		} else {
			size = maskBitmaps.size();
		}
		// With 3 faces and 5 masks, size is 3, so index is 0, 1 or 2.
		int index = (int) (size * Math.random());
		Bitmap bitmap = maskBitmaps.get(index);
		Rect source = faceRects.get(index).rect;
		RectF bounds = faceTracker.getImageBounds();
		// Every drawable gets the same bitmap, and each view slides from the chosen source face's
		// position to its own, so all views start stacked on the source face.
		for (ImageView faceView : faceViews) {
			FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();
			drawable.overlayBitmap = bitmap;
			drawable.setPhoto(bitmap);
			ScaledMatrix face = (ScaledMatrix) faceView.getTag(R.integer.face_rectangle_id);
			float fromX = bounds.left + source.x - drawable.closeButton.getWidth() / 2;
			float fromY = bounds.top + (source.y - actionBarSize) - drawable.closeButton.getHeight() / 2;
			float toX = bounds.left + face.rect.x - drawable.closeButton.getWidth() / 2;
			float toY = face.rect.y - actionBarSize + bounds.top - drawable.closeButton.getHeight() / 2;
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(faceView, "translationX", fromX, toX),
					ObjectAnimator.ofFloat(faceView, "translationY", fromY, toY));
			animators.add(set);
		}
		// All the slides run together over 300 ms, with FaceSwapAnimatorListener attached to the
		// combined set.
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(300);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addListener(new FaceSwapAnimatorListener(this));
		set.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "filepath" and "storagepath" extras are read, the buttons and the touch layer are
		// wired to listener objects that hold this activity, and face detection starts on the
		// storage URI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bomb);
		
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		// actionBarSize, from a dimension resource, is the y offset used for face coordinates;
		// abSize below comes from the theme and only sizes the custom bar's buttons.
		actionBarSize = getResources().getDimensionPixelSize(R.dimen.actionBarSize);
		
		FrameLayout viewHolder = new FrameLayout(this);
		// Calculate action bar size
		TypedValue typedValue = new TypedValue();
		int abSize = 0;
		// If the theme does not resolve actionBarSize, abSize stays 0 and both buttons get zero
		// size.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			abSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
		}
		
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundResource(R.drawable.ab_item_background);
		shareButton.setImageResource(R.drawable.ab_share);
		shareButton.setOnClickListener(new ShareClickListener(this));
		
		addFaceButton = new ImageButton(this);
		addFaceButton.setBackgroundResource(R.drawable.ab_item_background);
		addFaceButton.setImageResource(R.drawable.ab_add_face);
		addFaceButton.setOnClickListener(new CenterClickListener(this));
		
		// Share goes on the right and add-face on the left of the custom bar.
		viewHolder.addView(shareButton, new FrameLayout.LayoutParams(abSize, abSize, Gravity.RIGHT));
		viewHolder.addView(addFaceButton, new FrameLayout.LayoutParams(abSize, abSize, Gravity.LEFT));
		
		// The custom view shows while title and home are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(viewHolder, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		
		bombButton = (ImageButton) findViewById(R.id.activity_bomb_bomb_btn);
		previewView = (ImageView) findViewById(R.id.activity_bomb_preview);
		previewButton = (ImageButton) findViewById(R.id.activity_bomb_preview_button);
		helpButton = (ImageButton) findViewById(R.id.activity_bomb_help_button);
		closeButton = (ImageButton) findViewById(R.id.activity_bomb_close);
		sharePreviewButton = (ImageButton) findViewById(R.id.activity_bomb_share_preview);
		container = (FrameLayout) findViewById(R.id.activity_bomb_container);
		facesView = (ImageView) findViewById(R.id.activity_bomb_faces);
		helpView = (FrameLayout) findViewById(R.id.activity_bomb_help_view);
		View touchView = findViewById(R.id.activity_bomb_touch_listener);
		helpButton.setOnClickListener(new HelpClickListener(this));

		sharePreviewButton.setOnClickListener(new ResetClickListener(this));
		
		previewButton.setOnClickListener(new PreviewClickListener(this));
		closeButton.setOnClickListener(new ToggleClickListener(this));
		
		helpView.setOnClickListener(new ShowOptionsClickListener(this));
		
		touchView.setOnTouchListener(new FaceTouchListener(this));

		bombButton.setOnClickListener(new RebombClickListener(this));

		filePath = getIntent().getStringExtra("filepath");
		Uri uri = Uri.parse(getIntent().getStringExtra("storagepath"));

		// The task is kept so onDestroy can cancel it while it runs.
		this.loadTask = new FaceDetectTask(this);
		this.loadTask.execute(uri);

		gestureDetector = new GestureDetector(getApplicationContext(), new TapGestureListener(this));
		scaleDetector = new ScaleGestureDetector(getApplicationContext(), new FaceScaleListener(this));

		faceReady = false;
		Xplode.showPromotion(this, "image_picked");
		
	}


	@Override
	protected void onStop() {
		super.onStop();
		com.lanviren.sdk.Lanviren.endSession();
	}

	@Override
	protected void onDestroy() {
		com.lanviren.sdk.Lanviren.stop();
		super.onDestroy();
		// release frees the native pixel memory of the OpenCV matrices, which the garbage
		// collector does not track.
		if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.loadTask.cancel(true);
		}
		if (this.saveTask != null && this.saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.saveTask.cancel(true);
		}
		if (scaledImage != null){
			scaledImage.release();
		}
		
		if (image != null){
			image.release();
		}
	}

	final void clearSelection() {
		// Removes the editing outline from the selected face, if any. A non-zero bomb button
		// translation means showButtons has run, so the buttons are animated back.
		if (selectedIndex != -1) {
			FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceViews.get(selectedIndex).getDrawable();
			drawable.editing = false;
			drawable.invalidateSelf();
		}
		selectedIndex = -1;
		if (bombButton.getTranslationY() != 0) hideButtons();
	}

	/**
	 * index must match the view's position in faceViews, since removeFace and clearSelection look
	 * views up by it.
	 */
	private void addFaceView(ScaledMatrix face, int index, boolean select) {
		PlainImageView faceView = new PlainImageView(getApplicationContext());
		
		faceView.setTag(R.integer.face_index_id, index);
		faceView.setTag(R.integer.face_rectangle_id, face);
		
		Rect rect = face.rect;
		FaceOutlineDrawable drawable = new FaceOutlineDrawable(getApplicationContext(), rect.width, rect.height);
		// The drawable is enlarged by one close-button size so the button can sit half outside the
		// face rectangle; X and Y then shift by half that size to keep the rectangle where
		// face.rect says.
		drawable.setSize(rect.width + drawable.closeButton.getWidth(), rect.height + drawable.closeButton.getHeight());
		faceView.setImageDrawable(drawable);
		faceView.setX(rect.x - (drawable.closeButton.getWidth() / 2));
		// y in faceRects includes actionBarSize, so it is taken off here.
		faceView.setY(rect.y - (drawable.closeButton.getHeight() / 2) - actionBarSize);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inserting before the last child keeps that child above every face view.
		container.addView(faceView, container.getChildCount() - 1, params);
		faceViews.add(faceView);

		if (select) {
			// clearSelection runs first, because it un-highlights the old face and resets
			// selectedIndex to -1.
			clearSelection();
			//Select the image
			selectedIndex = index;
			drawable.editing = true;
			drawable.invalidateSelf();
			showButtons();
		}
	}

	void updateFaceViews(RectF rect) {
		FaceOutlineDrawable drawable;
		for (ImageView faceView : faceViews) {
			drawable = (FaceOutlineDrawable) faceView.getDrawable();
			ScaledMatrix face = (ScaledMatrix) faceView.getTag(R.integer.face_rectangle_id);
			Rect faceRect = face.rect;
			
			// Each view is placed against the image's displayed bounds: x = rect.left + face x −
			// half the close-button width, and y likewise with rect.top.
			float x = rect.left + faceRect.x - (drawable.closeButton.getWidth() / 2);
			float y = faceRect.y + rect.top - (drawable.closeButton.getHeight() / 2);
			
			faceView.setX(x);
			faceView.setY(y);
			faceView.invalidate();
		}
	}
	
	final void hideButtons() {
		AnimatorSet set = new AnimatorSet();
		// Runs each button from its shifted position back to zero translation over 300 ms, undoing
		// showButtons.
		set.playTogether(ObjectAnimator.ofFloat(bombButton, "translationY", bombButton.getTop(), 0), ObjectAnimator.ofFloat(previewButton, "translationX", -previewButton.getRight(), 0), ObjectAnimator.ofFloat(helpButton, "translationX", helpButton.getLeft(), 0));
		set.setDuration(300);
		set.start();
	}
	
	final void showButtons() {
		AnimatorSet set = new AnimatorSet();
		// Moves the bomb button down by its top, the preview button left by its right and the help
		// button right by its left edge.
		set.playTogether(ObjectAnimator.ofFloat(bombButton, "translationY", 0, bombButton.getTop()), ObjectAnimator.ofFloat(previewButton, "translationX", 0, -previewButton.getRight()), ObjectAnimator.ofFloat(helpButton, "translationX", 0, helpButton.getLeft()));
		set.setDuration(300);
		set.start();
	}

	final void hidePreview() {
		AnimatorSet set = new AnimatorSet();
		// Reverse of showPreview's fade, with HideResultAnimatorListener attached to the set.
		set.playTogether(ObjectAnimator.ofFloat(previewView, "alpha", 1, 0), ObjectAnimator.ofFloat(closeButton, "alpha", 1, 0), ObjectAnimator.ofFloat(sharePreviewButton, "alpha", 1, 0));
		set.setDuration(300);
		set.addListener(new HideResultAnimatorListener(this));
		set.start();
	}

	final void showHelp() {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(helpView, "alpha", 0, 1));
		set.setDuration(300);
		set.addListener(new ShowHelpAnimatorListener(this));
		set.start();
	}

	final void hideHelp() {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(helpView, "alpha", 1, 0));
		set.setDuration(300);
		set.addListener(new HideButtonAnimatorListener(this));
		set.start();
	}

	@Override
	public void onBackPressed() {
		// Back closes the preview first, then the help view, and only leaves the activity when
		// neither is visible.
		if (previewView.getVisibility() == View.VISIBLE) {
			hidePreview();
		} else if (helpView.getVisibility() == View.VISIBLE) {
			hideHelp();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Xplode.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Xplode.onResume(this);
	}
	
}
