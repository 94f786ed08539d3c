package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;

/**
 * Shows invite progress as a count, a school name and a circular progress bar.
 */
public class UnlockedInviteView extends FrameLayout{

	private Context context;
	private SelvebexMainActivity activity;
	CircleProgressView progressView;
	TextView progressText, schoolNameText;
	/**
	 * Constructs a new UnlockedInviteView and inflates its views
	 * @param _context Context
	 */
	public UnlockedInviteView(Context _context) {
		super(_context);
		context = _context;
		inflateLayout();
		bindViews();
	}

	/**
	 * Constructs a new UnlockedInviteView and inflates its views
	 * @param _context Context
	 * @param attrs AttributeSet
	 */
	public UnlockedInviteView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		context = _context;
		inflateLayout();
		bindViews();
	}

	private void inflateLayout() {
		View.inflate(context, R.layout.unlocked_invite_view, this);
	}

	/**
	 * Binds the views contained in this view
	 */
	public void bindViews() {
		// The context must be a SelvebexMainActivity, or this cast throws. setProgress reads its
		// theme color, counts and school name.
		activity=(SelvebexMainActivity) getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(activity.getApplicationContext()));

		progressView = (CircleProgressView) findViewById(R.id.circle_view);
		progressText=(TextView) findViewById(R.id.invite_progress);
		schoolNameText=(TextView)findViewById(R.id.school_name);
		
	}

	public void setProgress(int pr) {
		setVisibility(VISIBLE);
		FragmentManagerHelper.hideAll(activity);
		progressView.setBarColor(Color.parseColor("#9f9f9f"));
		progressView.setRimColor(activity.themeColor);
		// A count of zero or less is replaced by 500. This avoids dividing by zero in the percent
		// below.
		if(activity.userThreshold<=0) activity.userThreshold=500;
		progressText.setText(pr+"/"+activity.userThreshold);
		schoolNameText.setText("at "+activity.pendingSchoolName);
		// The text size shrinks by 2 for each character beyond 8. An 8-character name gets 30, and
		// a 13-character name gets 20. The size never goes below 10.
		schoolNameText.setTextSize(Math.max(10, 30-((activity.pendingSchoolName.length()-8)*2)));
		// Example: pr 50 of 500 gives 10.
		int percent = (int) (100*((0.0+pr)/(activity.userThreshold)));
		animateProgress(percent);
	}
	
	public void animateProgress(int percent){
		new ProgressAnimTask().execute(percent);
	}
	
	/**
	 * The progress views may only be touched on the UI thread. The work is posted there, and the
	 * background thread then sleeps 2 s before the task finishes.
	 */
	private class ProgressAnimTask extends AsyncTask<Integer, Integer, Void> {

		protected Void runAnimation(Integer... args) {
			final Integer taskNumber = args[0];

				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressView.setValue(0);
						progressView.setValueAnimated(taskNumber,200);
					}
				});
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		
			return null;
		}

		protected void onAnimationProgress(Integer... args) {
			
		}

		protected void onAnimationDone(Void result) {
				//animation ended
			
		}

		@Override
		protected Void doInBackground(Integer... params) {
			return runAnimation(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onAnimationDone(result);

		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			onAnimationProgress(values);
		}
	}

}
