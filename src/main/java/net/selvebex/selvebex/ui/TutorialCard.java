package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;

/**
 * A card showing a tutorial title, text and action icon. Its button hides the card.
 */
public class TutorialCard extends FrameLayout{
	/**
	 * The card holds a tutorial title, body text and action icon. Its button hides the card.
	 */
	private Context context;
	private SelvebexMainActivity activity;
	/**
	 * Constructs a new tutorial card and inflates its views
	 * @param _context Context
	 */
	public TutorialCard(Context _context) {
		super(_context);
		context = _context;
		inflateLayout();
		bindViews();
	}
	
	/**
	 * Constructs a new tutorial card and inflates its views
	 * @param _context Context
	 * @param _attrs AttributeSet
	 */
	public TutorialCard(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		context = _context;
		inflateLayout();
		bindViews();
	}
	
	private void inflateLayout() {
		View.inflate(context, R.layout.tutorial_card, this);
	}

	/**
	 * Binds the views contained in the tutorial card
	 */
	public void bindViews() {
		// The context must be a SelvebexMainActivity, or this cast throws. The click handler needs
		// it to hide the gift button.
		activity=(SelvebexMainActivity) getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(activity.getApplicationContext()));
		FrameLayout tutorialButton=(FrameLayout) findViewById(R.id.tutorial_button);
		tutorialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){ 
				// Dismissing the card also hides the gift button. The card becomes GONE, so it
				// takes no layout space.
				activity.setGiftButtonVisible(false);
				TutorialCard.this.setVisibility(GONE);

			}
		});
	}
	
	/**
	 * Sets the tutorial card action icon.
	 * @param icon drawable resource for the icon
	 */
	public void setTutorialCardActionIcon(int icon){
		ImageView actionImage=(ImageView) findViewById(R.id.tutorial_card_action_image);
		actionImage.setBackgroundResource(icon);
		// The sizes are raw pixels, not dp. The reveal_buttons image gets 513x200 and every other
		// icon gets 100x100.
		if(icon==R.drawable.reveal_buttons){
			actionImage.getLayoutParams().width=513;
			actionImage.getLayoutParams().height=200;
		}
		else{
			actionImage.getLayoutParams().width=100;
			actionImage.getLayoutParams().height=100;
		}
	}
	
	/**
	 * Sets the tutorial card text to display a description of the particular screen.
	 * @param text String message to display in the body of the tutorial card
	 */
	public void setTutorialCardText(String text){
		TextView tutorialCardText=(TextView) findViewById(R.id.tutorial_card_text);
		tutorialCardText.setText(text);
	}
	/**
	 * Sets the tutorial card title text.
	 * @param title the TextView's String text
	 */
	public void setTutorialCardTitleText(String title){
		TextView tutorialCardText=(TextView) findViewById(R.id.tutorial_card_title_text);
		tutorialCardText.setText(title);
	}
	
}
