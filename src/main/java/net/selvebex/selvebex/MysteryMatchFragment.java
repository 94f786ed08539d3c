/*
 * Plays a card-swipe animation while fetching the user's mystery match, then hands the match to
 * the connect tab. onCreateView builds the view and starts the top card's swipe, and 2000 ms later
 * it requests the match. A 200 reply stores the matched user, inserts it into the connect tab's
 * user list and swipes the four stacked cards away one after another. After the last card, a win
 * sound plays, and when it completes the fragment is hidden through FragmentManagerHelper. Any
 * other reply shows the server's message and finishes at once.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.List;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class MysteryMatchFragment extends Fragment {
	
	private SelvebexMainActivity mainActivity;
	/**
	 * Placeholder cards swiped away in order; cardCount must equal the number of cards filled in
	 * onCreateView.
	 */
	FakeUserCardView cards[];
	FakeUserCardView topCard;
	
	private final int cardCount = 4;
	private SwipableConnectTabFragment connectTab;
	private View rootView;
	/**
	 * Set only by a 200 reply; showMatchResult checks it for null.
	 */
	private SelvebexUser matchedUser;
	
	public MysteryMatchFragment(SwipableConnectTabFragment connectTab) {
		super();
		this.cards = new FakeUserCardView[cardCount];
		this.connectTab = connectTab;		
	}
	
	/**
	 * With a match, this plays the win sound; on completion it releases the player, disables the
	 * connect tab's top layout and finishes. Without a match, it shows only a toast, and
	 * finishMysteryMatch is called only on the match path.
	 */
	private void showMatchResult() {
				
		if(matchedUser != null){
			MediaPlayer swipeSound = MediaPlayer.create(mainActivity.getApplicationContext(), R.raw.win_cut);
	        swipeSound.start(); 
			swipeSound.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							swipeSound.release();
							
							connectTab.getTopLayout().setEnabled(false);
							finishMysteryMatch();
						}
					});
		}
		else {
			UiUtils.showToast("Sorry, no match has been found.", mainActivity);
		}
	}
	
	/**
	 * Swipes card i away and, from that animation's end, calls itself with i + 1, so the cards go
	 * one at a time. With cardCount 4, the calls run 0, 1, 2, 3 and then 4, which goes to
	 * showMatchResult instead of animating. Call 0 first hides the top card.
	 */
	private void animateCard(int i) {
		final int index = i;
		final int nextIndex = i + 1;
		
		if(index == 0) {
			hideTopCard();
		}
		
		if(index == cardCount) {
			showMatchResult();
		} 
		
		else {
			
			Animation slideDown = AnimationUtils.loadAnimation(mainActivity, R.anim.card_swipe);
			
			slideDown.setAnimationListener(new Animation.AnimationListener() {
			    // Created in onAnimationStart and released in onAnimationEnd, so start must come
			    // before end.
			    MediaPlayer swipeSound;

				@Override
				public void onAnimationEnd(Animation animation) {
					swipeSound.release();
					cards[index].setVisibility(View.GONE);
					animateCard(nextIndex);
				}
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationStart(Animation animation) {
					swipeSound = MediaPlayer.create(mainActivity.getApplicationContext(), R.raw.cardswipe);
		            swipeSound.start(); 
		            
		            // Only the last card's start, index 3 here, schedules showMutualForUser, 100
		            // ms later.
		            Handler handler = new Handler();
		            Runnable delayedRemove = new Runnable() {

		                public void run() {
		                	if (index == cardCount - 1){
		                		FragmentManagerHelper.showMutualForUser(mainActivity, matchedUser, cardCount - 1);
		                	}
		                }
		            };
		            handler.postDelayed(delayedRemove, 100);
				}
			});
			
			cards[index].setAnimation(slideDown);
		}
	}
	
	/**
	 * Hides the top card, stops the animation layout from taking clicks and asks
	 * FragmentManagerHelper to hide the mystery match. It runs after the win sound or on any
	 * failed request.
	 */
	private void finishMysteryMatch() {
		hideTopCard();
		
		FrameLayout mamLayout = (FrameLayout)rootView.findViewById(R.id.mystery_match_animation_layout);
		if (mamLayout != null){
			mamLayout.setClickable(false);
		}
		
		FragmentManagerHelper.hideMysteryMatch(mainActivity);
	}
	
	private void hideTopCard() {
		topCard.clearAnimation();
		topCard.setVisibility(View.GONE);
	}
	
	private void startCardSwipes() {
		animateCard(0);
	}	
	
	/**
	 * The really_fast_card_swipe resource must be an animation set, or the cast fails. Each child
	 * animation gets its own listener and player: a sound starts on start, restarts on each repeat
	 * and is released on end.
	 */
	private void playTopCardSwipe() {
		Animation slideDown = AnimationUtils.loadAnimation(mainActivity, R.anim.really_fast_card_swipe);
		AnimationSet slideDownGroup = (AnimationSet) slideDown;
		
		List<Animation> animations = slideDownGroup.getAnimations();
		for(Animation anim: animations) {
			anim.setAnimationListener(new Animation.AnimationListener() {
			    MediaPlayer swipeSound;

				@Override
				public void onAnimationStart(Animation animation) {
					swipeSound = MediaPlayer.create(mainActivity.getApplicationContext(), R.raw.cardswipe);
		            swipeSound.start(); 
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					swipeSound.release();
					swipeSound = MediaPlayer.create(mainActivity.getApplicationContext(), R.raw.cardswipe);
		            swipeSound.start(); 				}
				@Override
				public void onAnimationEnd(Animation animation) {
					swipeSound.release();
				}
			});
		}
		
		topCard.setAnimation(slideDown);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logInfo("MysteryMatchAnimationFragment", "Mystery Match fragment onCreateView");	
		
		rootView = inflater.inflate(R.layout.mystery_match_animation_fragment, null, true);
		
		mainActivity = (SelvebexMainActivity)getActivity();
		
		topCard = (FakeUserCardView)rootView.findViewById(R.id.top_card_mm);
		cards[0] = (FakeUserCardView)rootView.findViewById(R.id.card0);
		cards[1] = (FakeUserCardView)rootView.findViewById(R.id.card1);
		cards[2] = (FakeUserCardView)rootView.findViewById(R.id.card2);
		cards[3] = (FakeUserCardView)rootView.findViewById(R.id.card3);
		
		// The top card and every stacked card show the same placeholder. Each stacked card sits 16
		// pixels lower than the one before (0, 16, 32, 48), so the stack is visible.
		topCard.setUpCard(mainActivity, "Mystery", "Match", "", mainActivity.schoolName, R.drawable.mystery_match_logo);
		for(int i = 0; i < cardCount; i++) {
			cards[i].setTranslationY(i * 16);
			cards[i].setUpCard(mainActivity, "Mystery", "Match", "", mainActivity.schoolName, R.drawable.mystery_match_logo);
		}
		
		playTopCardSwipe();
		
		// The match request is posted to run 2000 ms after the view is created.
		Handler handler = new Handler();
	    Runnable delayedRemove = new Runnable() {
	    	public void run() {
	    		SelvebexServerCalls.requestMysteryMatch(mainActivity.authToken, mainActivity.userId, new JsonCallback(){
					@Override
					public void onResponse(JSONObject object,
							int responseCode, String... errorMessage) {
						if(responseCode == 401) {
							UiUtils.showToast("Session expired. Please login again.", mainActivity);
							mainActivity.logout();
						} else if(responseCode == 200) {
							try {
								DebugLog.logInfo("MysteryMatchAnimationFragment", "requested mystery match of the day");
								matchedUser = new SelvebexUser(object.getJSONObject("match"));
								
								// store the matched user's id
								mainActivity.mysteryMatchUserId = "" + matchedUser.getId();
								
								// Inserts the match at the connect tab's current index, which
								// moves the user there one place on, and shows that user on the
								// bottom card. Example: users [A, B, C] at index 1 become [A, M,
								// B, C], with M on top and B below.
								int matchIndex = connectTab.getCurrentIndex();
								SelvebexUser tempU = connectTab.getUsers().get(matchIndex);
								connectTab.getUsers().add(matchIndex, matchedUser);
								connectTab.getTopCard().setUser(matchedUser);
								
								UserCardView bottomCard = connectTab.getBottomCard();
								if(bottomCard != null) {
									bottomCard.setUser(tempU);
								}
								
								mainActivity.tabsViewPager.setPagingEnabled(true);
								
								startCardSwipes();
							} catch(Exception e) {
								e.printStackTrace();
								DebugLog.logInfo("MysteryMatchAnimationFragment", "User object array bad");
								UiUtils.showToast("Error retrieving match", mainActivity);
								finishMysteryMatch();
							}
						} else {
							DebugLog.logInfo("MysteryMatchAnimationFragment", "Error retrieving match.");
							// The server's message is shown, and unless it contains "already
							// connected", the connect tab sets up its mystery match again. The
							// fragment finishes either way, including when the body is null or has
							// no message.
							try {
								String message = object.getString("message");
								DebugLog.logInfo("MysteryMatchAnimationFragment", message);
								UiUtils.showToast(message, mainActivity);
								if(!message.contains("already connected")) {
									connectTab.setupMysteryMatch();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// end mystery match
							finishMysteryMatch();
						}
					}
	    		});
	    	}
	    };
	    handler.postDelayed(delayedRemove, 2000);
		
		return rootView;
	}

}
