/*
 * Builds the screenshot editing screen: it inflates the layout, links its OverlayView back to this
 * object and wires the eraser, pencil and spray buttons. setPaths must come before loadBitmaps,
 * which decodes the screenshot and overlay files on a background task and hands both to the
 * overlay on the UI thread. OverlayView feeds every touch to gestureDetector, whose single-tap
 * callback here fades the header and toolbar in or out.
 */
package com.norvavo.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.ui.util.GestureAdapter;

public class ScreenshotEditor extends GestureAdapter implements View.OnClickListener {
	private View editorView;

	private OverlayView overlay;

	private String screenshotPath;
	private String overlayPath;

	/**
	 * Read by OverlayView on each touch to choose pen or spray; only the tool buttons change it.
	 */
	DrawTool tool = DrawTool.PEN;

	/**
	 * Calls back into this object's gesture methods, such as onSingleTapUp, for the events
	 * OverlayView passes in.
	 */
	GestureDetector gestureDetector = new GestureDetector(this);
	private View pencilButton;
	private View sprayButton;
	private BitmapLoaderTask loadTask;
	public View header;
	public View toolbar;
	public View reportButton;
	public View deleteButton;

	enum DrawTool {
		PEN, SPRAY
	}
	
	public ScreenshotEditor(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		editorView = inflater.inflate(ApplauseResources.Layouts.applause_editor, null);

		this.overlay = ((OverlayView) editorView.findViewById(ApplauseResources.Ids.applause_overlay));
		// Must happen before any touch, since OverlayView reads tool and gestureDetector from this
		// object.
		this.overlay.setOverlayLayout(this);

		this.header = editorView.findViewById(ApplauseResources.Ids.applause_overlay_header);
		this.toolbar = editorView.findViewById(ApplauseResources.Ids.applause_overlay_toolbar);

		editorView.findViewById(ApplauseResources.Ids.applause_overlay_eraser).setOnClickListener(this);
		pencilButton = editorView.findViewById(ApplauseResources.Ids.applause_overlay_pencil);
		pencilButton.setOnClickListener(this);
		pencilButton.setSelected(true);
		tool = DrawTool.PEN;
		sprayButton = editorView.findViewById(ApplauseResources.Ids.applause_overlay_spray);
		sprayButton.setOnClickListener(this);
		
		this.reportButton = editorView.findViewById(ApplauseResources.Ids.applause_overlay_go_report);
		this.deleteButton = editorView.findViewById(ApplauseResources.Ids.applause_overlay_delete_screenshot);
	}

	public View getEditorView() {
		return editorView;
	}

	public void setPaths(String overlayPath, String screenshotPath) {
		this.overlayPath = overlayPath;
		this.screenshotPath = screenshotPath;
	}

	public Bitmap getOverlayBitmap() {
		return overlay.overlayBitmap;
	}

	public void clearDrawing() {
		overlay.clearOverlay();
	}

	/**
	 * Any pending load is cancelled first; a new one starts only while the screenshot or the
	 * overlay canvas is missing, so once both are set further calls load nothing. The paths are
	 * read at this point, so setPaths must already have been called.
	 */
	public void loadBitmaps() {
		cancelLoading();
		if (!overlay.hasScreenshot() || !overlay.hasCanvas()) {
			loadTask = new BitmapLoaderTask(this.screenshotPath, this.overlayPath);
			loadTask.execute();
		}
	}
	
	public void cancelLoading() {
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so its bitmaps never reach the overlay.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();
		if (vId == ApplauseResources.Ids.applause_overlay_eraser) {
			clearDrawing();
		} else if (vId == ApplauseResources.Ids.applause_overlay_pencil) {
			// The two tool buttons keep opposite selected states that match tool.
			pencilButton.setSelected(true);
			sprayButton.setSelected(false);
			tool = DrawTool.PEN;
		} else if (vId == ApplauseResources.Ids.applause_overlay_spray) {
			pencilButton.setSelected(false);
			sprayButton.setSelected(true);
			tool = DrawTool.SPRAY;
		}
	}


	public class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap[]> {
		String screenshotPath;
		String overlayPath;

		public BitmapLoaderTask(String screenshotPath, String overlayPath) {
			this.screenshotPath = screenshotPath;
			this.overlayPath = overlayPath;
		}

		protected void applyBitmaps(Bitmap[] bitmaps) {
			overlay.setScreenshotBitmap(bitmaps[0]);
			overlay.setOverlayBitmap(bitmaps[1]);
			overlay.invalidate();
		}

		/**
		 * Runs on the background thread. Running out of memory while decoding falls back to the
		 * warning icon; a file that cannot be decoded yields null, which draw skips for the
		 * screenshot and setOverlayBitmap replaces with a blank overlay.
		 */
		protected Bitmap[] decodeBitmaps(Void... params) {
			Bitmap[] result = new Bitmap[2];
			try {
				result[0] = BitmapFactory.decodeFile(this.screenshotPath);
			} catch (OutOfMemoryError e) {
				result[0] = BitmapFactory.decodeResource(editorView.getResources(), ApplauseResources.Drawables.applause_ic_warn);
			}
			try {
				result[1] = BitmapFactory.decodeFile(this.overlayPath);
			} catch (OutOfMemoryError e) {
				result[1] = BitmapFactory.decodeResource(editorView.getResources(), ApplauseResources.Drawables.applause_ic_warn);
			}
			return result;
		}

		@Override
		protected Bitmap[] doInBackground(Void... params) {
			return decodeBitmaps(params);
		}

		@Override
		protected void onPostExecute(Bitmap[] bitmaps) {
			applyBitmaps(bitmaps);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// GONE fades both bars in; any other state fades them out and hides them. OverlayView does
		// not use the returned value.
		if (this.header.getVisibility() == View.GONE) {
			Animation edit_screeshot_fadein = AnimationUtils.loadAnimation(
					this.getEditorView().getContext(), ApplauseResources.Animations.applause_edit_screeshot_fadein);
			this.header.startAnimation(edit_screeshot_fadein);
			this.toolbar.startAnimation(edit_screeshot_fadein);
			this.header.setVisibility(View.VISIBLE);
			this.toolbar.setVisibility(View.VISIBLE);
		} else {
			Animation edit_screeshot_fadeout = AnimationUtils.loadAnimation(
					this.getEditorView().getContext(), ApplauseResources.Animations.applause_edit_screeshot_fadeout);
			this.header.startAnimation(edit_screeshot_fadeout);
			this.toolbar.startAnimation(edit_screeshot_fadeout);
			this.header.setVisibility(View.GONE);
			this.toolbar.setVisibility(View.GONE);
		}
		return false;
	}
}
