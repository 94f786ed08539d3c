/*
 * Lets the user pick a mystery match gender preference (Male, Female or Any) and then a fun fact,
 * and posts both to the server. onCreateView inflates the layout, greys the three choice buttons,
 * and wires the set button; if the activity already holds a preference it jumps straight to the
 * fun-fact step. onActivityCreated then attaches the choice listeners. Each choice button's tag
 * holds its current border drawable id, and that tag is the only record of which button looks
 * selected; the chosen value itself lives in gender. The first confirmed tap of the set button
 * switches to the fun-fact step, and a later confirmed tap checks the fun fact and calls
 * saveOptions, which updates shared fields on SelvebexMainActivity and hides this fragment on
 * success.
 */
package net.selvebex.selvebex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.ui.HeightSquareFrameLayout;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class MysteryMatchPreferencesFragment extends Fragment {

    private View rootView;
    private SelvebexMainActivity activity;
    
    private Typeface typeface;
    
    private HeightSquareFrameLayout maleButton;
    private HeightSquareFrameLayout femaleButton;
    private HeightSquareFrameLayout customGenderButton;
    private TextView anySexText;
    private Button setButton;
    private EditText funFactEdit;
        
    private View genderLayout;
    private View factLayout;
    private TextView questionText;
    
    /**
     * True while the gender step is showing. It is cleared after the first confirm, or in
     * onCreateView when a preference already exists. It picks both the dialog message and what
     * Confirm does.
     */
    private boolean notYetSet = true;
    private SelvebexUser user;
    
    // selected gender
    private String gender;
    /**
     * Trimmed fun-fact text, captured in saveOptions just before the request is sent.
     */
    private String funFact;
    
    /**
     * Android recreates fragments through this empty constructor, so user stays null on that path.
     */
    public MysteryMatchPreferencesFragment(){
    }

    public MysteryMatchPreferencesFragment(SelvebexUser u){
    	this.user = u;
    }
    
    /**
     * The set button's handler disables the button before calling this. Every path through the
     * dialog except a successful save re-enables it, and saveOptions re-enables it when its
     * request finishes.
     */
    private void showConfirmDialog(){
    	AlertDialog.Builder dialogBuilder = UiUtils.createDialogBuilder(activity);
		
		// With notYetSet true (gender step) the gender warning is shown. Once it is false, the
		// fun-fact warning is shown instead.
		String message = (notYetSet) ? "This preference can only be set once. Are you sure?" : "Your fun fact can only be set once. Are you sure?";
		
		dialogBuilder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// if user tapped confirm, then proceed
				if (notYetSet){
                    // prompt for a fun fact
					setButton.setEnabled(true);
                    // The prompt is shown before notYetSet is cleared, so the next dialog carries
                    // the fun-fact message and its Confirm goes to the save branch.
                    showFunFactPrompt();
                    notYetSet = false;
				} else {
                    // Whitespace-only input such as "   " trims to "" and is rejected. The button
                    // is re-enabled so the user can edit and try again.
                    if (funFactEdit == null || funFactEdit.getText().toString().trim().equals("")){
                        UiUtils.showToast("Please enter a fun fact about yourself!", activity);
                        setButton.setEnabled(true);
                    } else {
                        // now save options
                        saveOptions();
                    }
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Undo the disable done by the set button's handler, so the user can try again
				// after cancelling.
				setButton.setEnabled(true);
				dialog.cancel();
			}
		});
		
		UiUtils.showStyledDialog(dialogBuilder);
    }
    
    /**
     * Hides the gender panel, shows the fact panel, and rewrites the question text. It leaves
     * notYetSet unchanged; callers set it themselves.
     */
    private void showFunFactPrompt(){
    	questionText.setText("Tell us a fun fact about yourself to help start conversation!");
    	genderLayout.setVisibility(View.GONE);
    	factLayout.setVisibility(View.VISIBLE);

        setButton.setEnabled(true);
    }
    
    /**
     * Puts all three buttons into the unselected look and tags each with the gray drawable id. The
     * click listeners read these tags as Integers, so this must run before any button can be
     * tapped.
     */
    private void resetGenderButtons(){

		customGenderButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_gray_border_thin);
		anySexText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));

		// SRC_ATOP keeps the icon's shape but paints it in the given colour, so the one blue icon
		// resource serves both the grey and the blue state.
		Drawable icon = getResources().getDrawable(R.drawable.male_blue_icon);
		icon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView maleIcon = (ImageView)rootView.findViewById(R.id.male_icon);
		maleIcon.setImageDrawable(icon);

        maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        maleButton.setTag(R.drawable.white_oval_gray_border_thin);

		Drawable female_icon = getResources().getDrawable(R.drawable.female_blue_icon);
		female_icon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIcon = (ImageView)rootView.findViewById(R.id.female_icon);
		femaleIcon.setImageDrawable(female_icon);

        femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        femaleButton.setTag(R.drawable.white_oval_gray_border_thin);

    }
    
    /**
     * Highlights male (blue icon, blue border, blue tag), sets gender to "Male", and greys the
     * other two buttons. selectFemale and selectAny follow the same pattern for their own button.
     */
    private void selectMale(){

		Drawable icon = getResources().getDrawable(R.drawable.male_blue_icon);
		icon.setColorFilter(getResources().getColor(R.color.friendsyblue), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView maleIcon = (ImageView)rootView.findViewById(R.id.male_icon);
		maleIcon.setImageDrawable(icon);

        maleButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
        maleButton.setTag(R.drawable.white_oval_blue_border_thin);

        
        // This exact string is what saveOptions sends to the server.
        gender = "Male";

		Drawable female_icon = getResources().getDrawable(R.drawable.female_blue_icon);
		female_icon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIcon = (ImageView)rootView.findViewById(R.id.female_icon);
		femaleIcon.setImageDrawable(female_icon);

        femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        femaleButton.setTag(R.drawable.white_oval_gray_border_thin);


		customGenderButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_gray_border_thin);
		anySexText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
        
    }
    
    private void selectFemale(){

		Drawable icon = getResources().getDrawable(R.drawable.female_blue_icon);
		icon.setColorFilter(getResources().getColor(R.color.friendsyblue), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIcon = (ImageView)rootView.findViewById(R.id.female_icon);
		femaleIcon.setImageDrawable(icon);

        femaleButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
        femaleButton.setTag(R.drawable.white_oval_blue_border_thin);

        gender = "Female";

		Drawable male_icon = getResources().getDrawable(R.drawable.male_blue_icon);
		male_icon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView maleIcon = (ImageView)rootView.findViewById(R.id.male_icon);
		maleIcon.setImageDrawable(male_icon);

        maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        maleButton.setTag(R.drawable.white_oval_gray_border_thin);


		customGenderButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_gray_border_thin);
		anySexText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
        
    }
    
    /**
     * The Any button shows text rather than an icon, so its selected state is shown by the text
     * colour instead of a tinted drawable.
     */
    private void selectAny(){

		customGenderButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_blue_border_thin);
		anySexText.setTextColor(getResources().getColor(R.color.friendsyblue));

        gender = "Any";

		Drawable male_icon = getResources().getDrawable(R.drawable.male_blue_icon);
		male_icon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView maleIcon = (ImageView)rootView.findViewById(R.id.male_icon);
		maleIcon.setImageDrawable(male_icon);

        maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        maleButton.setTag(R.drawable.white_oval_gray_border_thin);

		Drawable female_icon = getResources().getDrawable(R.drawable.female_blue_icon);
		female_icon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIcon = (ImageView)rootView.findViewById(R.id.female_icon);
		femaleIcon.setImageDrawable(female_icon);


        femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
        femaleButton.setTag(R.drawable.white_oval_gray_border_thin);
        
    }
    
    /**
     * Each listener acts only while its button's tag is the gray id. Tapping an already selected
     * button does nothing, so a choice cannot be cleared, only switched to another button.
     */
    private void setClickListeners(){

		maleButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                // if it's gray, then make blue
                if ((Integer)maleButton.getTag() == R.drawable.white_oval_gray_border_thin){
                    selectMale();
                }
			}
		});

		femaleButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                // if it's gray, then make blue
                if ((Integer)femaleButton.getTag() == R.drawable.white_oval_gray_border_thin){
                    selectFemale();
                }
			}
		});

		customGenderButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                // if it's gray, then make blue
                if ((Integer)customGenderButton.getTag() == R.drawable.white_oval_gray_border_thin){
                    selectAny();
                }
			}
		});
        
        DebugLog.logInfo("MysterymatchPreferencesFragment", "end of onclicks");
    }
    
    /**
     * Checks the network again, since it may have dropped while the dialog was open. It then sends
     * the auth token, user id, gender and fun fact, and handles the reply by status code.
     */
    private void saveOptions(){
        if (!NetworkUtils.isNetworkAvailable(activity)){
            UiUtils.showToast("No Internet Connection.", activity);
            setButton.setEnabled(true);
        } else {
            DebugLog.logInfo("MysterymatchPreferencesFragment", "saveOptions");
            // funFactEdit was already checked as non-empty by the confirm dialog before this runs.
            funFact = funFactEdit.getText().toString().trim();

            SelvebexServerCalls.setMysteryMatchPreference(activity.authToken, activity.userId, gender, funFact, new JsonCallback() {

                @Override
                public void onResponse( JSONObject j, int statusCode, String... nullString){

                    // check status code first
                    if (statusCode == 401){
                        // 401 means the session is no longer valid, so the user is logged out.
                        Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                        activity.logout();
                    } else if (statusCode == 400){
                        try {
                            // A 400 body is expected to carry "message". If it does not, the
                            // exception is only printed and no toast appears.
                            UiUtils.showToast(j.getString("message"), activity);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if (statusCode == 200){
                        DebugLog.logInfo("MysterymatchPreferencesFragment", "Changed Mystery Match Preferences");
                        // can continue on. Status 200.
                        try{

                            // This flag is set before the body is parsed, so it stays true even if
                            // reading "mystery_match_preference" throws.
                            activity.mysteryMatchChanged = true;

                            // The stored preference comes from the server's reply, not from the
                            // local gender field.
                            activity.mysteryMatchPreference = j.getString("mystery_match_preference");
                            DebugLog.logInfo("MysterymatchPreferencesFragment", " servercall post execute " + activity.mysteryMatchPreference);

                            if (activity.mysteryMatchPreference.equals("Male") || activity.mysteryMatchPreference.equals("Female")) {
                                // For example, "Female" gives "…match you with females!".
                                UiUtils.showToast("We will try our best to match you with " + activity.mysteryMatchPreference.toLowerCase() + "s!", activity);
                            } else if (activity.mysteryMatchPreference.equals("Any")) {
                                UiUtils.showToast("We will try our best to match you with anyone!", activity);
                            }
                            // The pager is refreshed before this fragment is hidden, so the
                            // mystery match view reflects the new preference.
                            activity.tabsViewPager.refreshMysteryMatch();
                            FragmentManagerHelper.hideMysteryMatchPreferences(activity);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        UiUtils.showToast("Error saving mystery match preferences.", activity);
                    }

                    // Runs for every status code, including after a logout or after the fragment
                    // has been hidden.
                    setButton.setEnabled(true);
                }
            } );
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	DebugLog.logInfo("MysterymatchPreferencesFragment", "Mystery Match fragment onCreateView");
        // With a null root, the attach flag has no effect and inflate returns the inflated
        // layout's own root view.
        rootView = inflater.inflate(R.layout.mystery_match_preferences, null, true);
        activity = (SelvebexMainActivity)getActivity();

		// resize the layout when the keyboard comes up
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        typeface = UiUtils.getRegularTypeface(activity.getApplicationContext());
        UiUtils.applyTypefaceRecursively(rootView, typeface);
        
        maleButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.male_button);
        femaleButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.female_button);
    	customGenderButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.custom_gender);
    	anySexText = (TextView) rootView.findViewById(R.id.any_sex_text);
        questionText = (TextView) rootView.findViewById(R.id.mm_pref_question_text_view);
        genderLayout = rootView.findViewById(R.id.gender_layout);
        funFactEdit = (EditText) rootView.findViewById(R.id.mm_fact_edit_text);
        factLayout = rootView.findViewById(R.id.mm_fact_layout);
        
        // Needs rootView and the three button fields assigned above. This also gives every tag a
        // value before setClickListeners runs.
        resetGenderButtons();
        
        setButton = (Button) rootView.findViewById(R.id.set_button);
        setButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Both a real null and the string "null" count as no preference.
        		if (gender == null || gender.equals("null")){
        			UiUtils.showToast("You must choose a preference", activity);
        		} else if (!NetworkUtils.isNetworkAvailable(activity)){
                    UiUtils.showToast("No Internet Connection.", activity);
        			// The button was not disabled on this path, so nothing needs re-enabling.
        			return;
        		} else {
        			//pop up a confirmation dialog
                    setButton.setEnabled(false);
        			showConfirmDialog();
        		}
        	}
        });

        // Returning true consumes every touch that reaches the root, so taps on empty areas do not
        // fall through to views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        // This is read after resetGenderButtons, so an existing preference leaves all three
        // buttons grey.
        gender = activity.mysteryMatchPreference;
        
        // if we already have a preference for ourselves, then we can't change
        // instead, we can set a fun fact
        if (gender != null && !gender.equals("null")){
        	// The gender step is skipped, and the first confirm goes straight to validating and
        	// saving the fun fact.
        	notYetSet = false;
        	showFunFactPrompt();
        }
        
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Listeners are attached here, after onCreateView has assigned the button fields they use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	DebugLog.logInfo("MysterymatchPreferencesFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // init click listeners
        DebugLog.logInfo("MysterymatchPreferencesFragment", "set click listeners");
        setClickListeners();
        DebugLog.logInfo("MysterymatchPreferencesFragment", "end of oncreateview");
    }
}
