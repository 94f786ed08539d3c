/*
 * Drives a three-state chat-request screen by animating a shared set of views. Tapping the icon
 * moves from initial to choose and back; from waiting, it sends a delete request and returns to
 * initial. In the choose state the local and global choices call startChitChat, which checks the
 * network, animates to waiting and posts the start request; some failed responses send the screen
 * back to choose. Each show...State method animates the same views to absolute targets, so it can
 * run from any state. Its offset targets come from the layout listener in measureOffsets and are
 * zero until the first layout pass.
 */
package net.selvebex.selvebex;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.ui.UiUtils;

public class ChitChatTab extends Fragment {

    /**
     * Scaled vertically from its top edge, since onCreateView sets the pivot to 0. The choose
     * state slides it down by its own height and the waiting state collapses it to scaleY 0.
     */
    private View blueField;

    /**
     * Each show...State method fades exactly one of these three instruction views to alpha 1 and
     * the other two to 0.
     */
    private View initialInstructions;
    private View chooseInstructions;
    private View waitingInstructions;

    /**
     * The only view whose click moves chatState between states; the choose state moves it down by
     * circleOffsetScaled and the other states move it back to 0.
     */
    private View chitChatIcon;
    /**
     * In the initial and choose states only underlyingOval shows. In the waiting state the local
     * flag picks which of the two ovals is visible.
     */
    private View underlyingOval;
    private View schoolColorOval;

    /**
     * Both choices start transparent and react to taps only while chatState is CHITCHAT_CHOOSE.
     */
    private View localChoice;
    private TextView localChoiceText;

    private View globalChoice;

    /**
     * Pixel values refreshed on every global layout pass; they stay 0 until the first pass runs.
     */
    private int blueFieldHeight;
    private int circleOffset;
    private int circleOffsetScaled;
    private int smallCircleOffset;

    private ViewTreeObserver.OnGlobalLayoutListener offsetsListener;

    /**
     * Duration in milliseconds shared by every animator, so all parts of a state change finish
     * together.
     */
    private final int animationDuration = 200;

    //chat states
    //initial (0) -> chooseInstructions (1) -> waitingInstructions (2) -> ...
    private int chatState = CHITCHAT_INITIAL;

    /**
     * chatState is only ever assigned one of these three values, and each click switch handles
     * just the states it lists.
     */
    public static final int CHITCHAT_INITIAL        = 0;
    public static final int CHITCHAT_CHOOSE         = 1;
    public static final int CHITCHAT_WAITING_LOCAL  = 2;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ChitChatTab() { }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.chitchat_tab, container, false);

        UiUtils.applyTypefaceRecursively(rootView, UiUtils.getLightTypeface(getActivity().getApplicationContext()));

        //main blue chitchat field
        blueField = rootView.findViewById(R.id.chitchat_blue_field);
        // With the pivot at the top, shrinking scaleY collapses the field toward its top edge and
        // not toward its centre.
        blueField.setPivotY(0);

        //choices to chat with people from current school or from everywhere
        localChoice = rootView.findViewById(R.id.local_choice);
        View localChoiceOval = rootView.findViewById(R.id.local_choice_oval);
        localChoiceText = (TextView) rootView.findViewById(R.id.local_choice_text);

        // When the activity's pendingSchoolName is not a valid string, the label keeps the text
        // from the layout and only a log line is written.
        SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
        String schoolName = activity.pendingSchoolName;
        if (UiUtils.isValidString(schoolName)) localChoiceText.setText(schoolName);
        else DebugLog.logInfo("ChitChatTab", "no school name");

        globalChoice = rootView.findViewById(R.id.global_choice);

        // Kept invisible until showChooseState fades them in.
        localChoice.setAlpha(0f);
        globalChoice.setAlpha(0f);

        //initial instructions
        initialInstructions = rootView.findViewById(R.id.initial_instructions);

        chooseInstructions = rootView.findViewById(R.id.choose_instructions);
        waitingInstructions = rootView.findViewById(R.id.waiting_instructions);

        chooseInstructions.setAlpha(0f);
        waitingInstructions.setAlpha(0f);

        //chat icon
        chitChatIcon = rootView.findViewById(R.id.chitchat_icon);

        //ovals behind the chat icon
        underlyingOval = rootView.findViewById(R.id.underlying_oval);
        schoolColorOval = rootView.findViewById(R.id.school_color_oval);

        ((GradientDrawable) localChoiceOval.getBackground()).setColor(((SelvebexMainActivity) getActivity()).themeColor);
        localChoiceText.setTextColor(((SelvebexMainActivity) getActivity()).themeColor);
        ((GradientDrawable) schoolColorOval.getBackground()).setColor(((SelvebexMainActivity) getActivity()).themeColor);

        chitChatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logInfo("ChitChatTab", "" + chatState);
                switch (chatState) {
                    case CHITCHAT_INITIAL: {
                        chatState = CHITCHAT_CHOOSE;
                        showChooseState();
                        break;
                    }

                    case CHITCHAT_CHOOSE: {
                        chatState = CHITCHAT_INITIAL;
                        showInitialState();
                        break;
                    }

                    // The delete request runs in the background and the screen returns to initial
                    // at once; the response is only logged, so a failed delete does not change the
                    // UI.
                    case CHITCHAT_WAITING_LOCAL: {
                        DebugLog.logInfo("ChitChatTab", "translationY: " + blueField.getTranslationY() + "\tscaleY: " + blueField.getScaleY());
                        final SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
                        SelvebexServerCalls.deleteChitChat(activity.authToken, activity.userId, new JsonCallback() {
                            @Override
                            public void onResponse(JSONObject json, int statusCode, String... params) {
                                DebugLog.logInfo("ChitChatTab", "delete chitchat");
                                if (json != null) DebugLog.logInfo("ChitChatTab", "deleteChitChat: " + json.toString());
                            }
                        });

                        chatState = CHITCHAT_INITIAL;
                        showInitialState();
                        break;
                    }
                }
            }
        });

        // A choice tapped while fading out in another state does nothing, because only
        // CHITCHAT_CHOOSE starts a chat.
        localChoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (chatState) {
                    case CHITCHAT_CHOOSE: {
                        startChitChat(true);
                        break;
                    }
                }
            }
        });

        globalChoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (chatState) {
                    case CHITCHAT_CHOOSE: {
                        startChitChat(false);
                        break;
                    }
                }
            }
        });

        // Registered before the view is returned, so the offsets are filled on the first layout
        // pass after the view is attached.
        measureOffsets();

        return rootView;
    }

    /**
     * The listener stays until the view is destroyed, so the offsets are read again on every global
     * layout pass and follow any later size change.
     */
    private void measureOffsets() {
        offsetsListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                blueFieldHeight = blueField.getHeight();
                // The float dimension is multiplied before it is truncated. For example, a 25.5 px
                // dimension gives circleOffsetScaled 38 (38.25 truncated) and circleOffset 25.
                circleOffsetScaled = (int) (1.5 * getResources().getDimension(R.dimen.chitchat_circle_offset));
                circleOffset = (int) getResources().getDimension(R.dimen.chitchat_circle_offset);
                smallCircleOffset = (int) getResources().getDimension(R.dimen.chitchat_small_circle_offset);
            }
        };
        blueField.getViewTreeObserver().addOnGlobalLayoutListener(offsetsListener);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        // Removing the listener here stops layout callbacks from writing the offset fields after
        // the view hierarchy has been torn down.
        blueField.getViewTreeObserver().removeOnGlobalLayoutListener(offsetsListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();

        // Only status 1 restores the waiting screen; 2 and any other value leave the screen in its
        // initial layout.
        final int status = activity.pendingChitChatState;
        DebugLog.logInfo("ChitChatTab", "onActivityCreated, status=" + status);

        switch(status) {
            case 2: break;
            // Deferred to layout so the animation uses measured offsets. The stored lastChitchatGlobal
            // flag is inverted because showWaitingState() takes "local".
            case 1: {
                blueField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call, so the waiting animation is restored once and
                        // not on every later layout pass.
                        blueField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        chatState = CHITCHAT_WAITING_LOCAL;
                        showWaitingState(!activity.lastChitchatGlobal);
                    }
                });
            }
        }
    }

    /**
     * Reached only from the choice clicks in the choose state. With no network it shows a toast
     * and leaves chatState and the screen unchanged. Otherwise it switches to waiting before the
     * server answers.
     */
    private void startChitChat(boolean local) {
        final SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        DebugLog.logInfo("ChitChatTab", "translationY: " + blueField.getTranslationY() + "\tscaleY: " + blueField.getScaleY());

        showWaitingState(local);
        chatState = CHITCHAT_WAITING_LOCAL;

        SelvebexServerCalls.startChitChat(activity.authToken, activity.userId, new JsonCallback() {
            @Override
            public void onResponse(JSONObject json, int statusCode, String... params) {
                if (json != null)
                    DebugLog.logInfo("ChitChatTab", "startChitChat: " + json.toString());

                // Codes 201, 400 and 401 leave the screen waiting. Any other code tries to show
                // the server's error_message and stays waiting if that works. If json is null or
                // lacks that key, getString throws, so a Bad Connection toast shows and the screen
                // returns to choose.
                switch (statusCode) {
                    case 201:
                        break;
                    case 400:
                    case 401:
                        break;

                    default: {
                        try {
                            UiUtils.showToast(json.getString("error_message"), getActivity());
                        } catch (Exception e) {
                            UiUtils.showToast("Bad Connection.", getActivity());
                            showChooseState();
                            chatState = CHITCHAT_CHOOSE;
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns every managed view to its resting values: the field is unscaled at its layout
     * position and the icon is at 0. Only the initial instructions and underlyingOval stay
     * visible, and the choices slide back out while fading.
     */
    private void showInitialState() {
        ValueAnimator blueFieldTranslation = ObjectAnimator.ofPropertyValuesHolder(blueField,
                 PropertyValuesHolder.ofFloat("translationY", 0f),
                 PropertyValuesHolder.ofFloat("scaleY", 1f)
        ).setDuration(animationDuration);
        blueFieldTranslation.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator initialInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(initialInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 1f)
        ).setDuration(animationDuration);
        initialInstructionsFade.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator chooseInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(chooseInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        chooseInstructionsFade.setInterpolator(new AccelerateInterpolator());

        ValueAnimator waitingInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(waitingInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        waitingInstructionsFade.setInterpolator(new AccelerateInterpolator());

        ValueAnimator chitChatIconTranslation = ObjectAnimator.ofPropertyValuesHolder(chitChatIcon,
                PropertyValuesHolder.ofFloat("translationY", 0f)
        ).setDuration(animationDuration);
        chitChatIconTranslation.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator underlyingOvalFade = ObjectAnimator.ofPropertyValuesHolder(underlyingOval,
                PropertyValuesHolder.ofFloat("alpha", 1f)
        ).setDuration(animationDuration);
        underlyingOvalFade.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator schoolColorOvalFade = ObjectAnimator.ofPropertyValuesHolder(schoolColorOval,
                PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        schoolColorOvalFade.setInterpolator(new AccelerateDecelerateInterpolator());

        // The choices move back to the same offset positions that showChooseState starts them
        // from, so the exit mirrors the entrance.
        ValueAnimator localChoiceDismissal = ObjectAnimator.ofPropertyValuesHolder(localChoice,
                 PropertyValuesHolder.ofFloat("translationX", circleOffset),
                 PropertyValuesHolder.ofFloat("translationY", smallCircleOffset),
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        localChoiceDismissal.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator globalChoiceDismissal = ObjectAnimator.ofPropertyValuesHolder(globalChoice,
                 PropertyValuesHolder.ofFloat("translationX", -1 * circleOffset),
                 PropertyValuesHolder.ofFloat("translationY", smallCircleOffset),
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        globalChoiceDismissal.setInterpolator(new AccelerateDecelerateInterpolator());

        // All nine animators start in the same frame with equal durations, so they run in parallel
        // and no ordering between them matters.
        blueFieldTranslation.start();
        initialInstructionsFade.start();
        chooseInstructionsFade.start();
        waitingInstructionsFade.start();
        chitChatIconTranslation.start();
        underlyingOvalFade.start();
        schoolColorOvalFade.start();
        localChoiceDismissal.start();
        globalChoiceDismissal.start();
    }

    /**
     * Slides the blue field down by its measured height with scale 1 and drops the icon by
     * circleOffsetScaled. It fades the choose instructions in and brings the two choices in from
     * their offsets.
     */
    private void showChooseState() {
        ValueAnimator blueFieldTranslation = ObjectAnimator.ofPropertyValuesHolder(blueField,
                 PropertyValuesHolder.ofFloat("translationY", blueFieldHeight),
                 PropertyValuesHolder.ofFloat("scaleY", 1f)
        ).setDuration(animationDuration);
        blueFieldTranslation.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator initialInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(initialInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        initialInstructionsFade.setInterpolator(new AccelerateDecelerateInterpolator());

        // Resetting alpha and forcing VISIBLE first makes the fade always start from transparent,
        // even if the view was hidden or half-faded.
        chooseInstructions.setAlpha(0f);
        chooseInstructions.setVisibility(View.VISIBLE);
        ValueAnimator chooseInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(chooseInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 1f)
        ).setDuration(animationDuration);
        chooseInstructionsFade.setInterpolator(new AccelerateInterpolator());

        ValueAnimator waitingInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(waitingInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        waitingInstructionsFade.setInterpolator(new AccelerateInterpolator());

        ValueAnimator chitChatIconTranslation = ObjectAnimator.ofPropertyValuesHolder(chitChatIcon,
                PropertyValuesHolder.ofFloat("translationY", circleOffsetScaled)
        ).setDuration(animationDuration);
        chitChatIconTranslation.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator underlyingOvalFade = ObjectAnimator.ofPropertyValuesHolder(underlyingOval,
                PropertyValuesHolder.ofFloat("alpha", 1f)
        ).setDuration(animationDuration);
        underlyingOvalFade.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator schoolColorOvalFade = ObjectAnimator.ofPropertyValuesHolder(schoolColorOval,
                PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        schoolColorOvalFade.setInterpolator(new AccelerateDecelerateInterpolator());

        // Snaps the choices to their start positions before animating them to 0. Local starts
        // circleOffset to the right and global the same distance to the left, both lowered by
        // smallCircleOffset, so they fly inward toward their layout spots.
        localChoice.setAlpha(0f);
        localChoice.setVisibility(View.VISIBLE);
        localChoice.setTranslationX(circleOffset);
        localChoice.setTranslationY(smallCircleOffset);

        globalChoice.setAlpha(0f);
        globalChoice.setVisibility(View.VISIBLE);
        globalChoice.setTranslationX(-1 * circleOffset);
        globalChoice.setTranslationY(smallCircleOffset);

        ValueAnimator localChoiceAppearance = ObjectAnimator.ofPropertyValuesHolder(localChoice,
                 PropertyValuesHolder.ofFloat("translationX", 0f),
                 PropertyValuesHolder.ofFloat("translationY", 0f),
                 PropertyValuesHolder.ofFloat("alpha", 1f)
        ).setDuration(animationDuration);
        localChoiceAppearance.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator globalChoiceAppearance = ObjectAnimator.ofPropertyValuesHolder(globalChoice,
                 PropertyValuesHolder.ofFloat("translationX", 0f),
                 PropertyValuesHolder.ofFloat("translationY", 0f),
                 PropertyValuesHolder.ofFloat("alpha", 1f)
        ).setDuration(animationDuration);
        globalChoiceAppearance.setInterpolator(new AccelerateDecelerateInterpolator());

        blueFieldTranslation.start();
        initialInstructionsFade.start();
        chooseInstructionsFade.start();
        waitingInstructionsFade.start();
        chitChatIconTranslation.start();
        underlyingOvalFade.start();
        schoolColorOvalFade.start();
        localChoiceAppearance.start();
        globalChoiceAppearance.start();
    }

    /**
     * Collapses the blue field to scaleY 0 at its top, returns the icon to 0 and fades in the
     * waiting instructions. It also dismisses both choices. local chooses the oval behind the
     * icon.
     */
    private void showWaitingState(boolean local) {
        DebugLog.logInfo("TAG", "waiting state, isLocal=" + local);

        ValueAnimator blueFieldTranslation = ObjectAnimator.ofPropertyValuesHolder(blueField,
                 PropertyValuesHolder.ofFloat("translationY", 0f),
                 PropertyValuesHolder.ofFloat("scaleY", 0f)
        ).setDuration(animationDuration);
        blueFieldTranslation.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator initialInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(initialInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        initialInstructionsFade.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator chooseInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(chooseInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        chooseInstructionsFade.setInterpolator(new AccelerateInterpolator());

        ValueAnimator waitingInstructionsFade = ObjectAnimator.ofPropertyValuesHolder(waitingInstructions,
                 PropertyValuesHolder.ofFloat("alpha", 1f)
        ).setDuration(animationDuration);
        waitingInstructionsFade.setInterpolator(new AccelerateInterpolator());

        ValueAnimator chitChatIconTranslation = ObjectAnimator.ofPropertyValuesHolder(chitChatIcon,
                PropertyValuesHolder.ofFloat("translationY", 0f)
        ).setDuration(animationDuration);
        chitChatIconTranslation.setInterpolator(new AccelerateDecelerateInterpolator());

        // local true gives underlyingOval 0 and schoolColorOval 1, which is the theme-coloured
        // one. local false gives the reverse, matching the initial state's ovals.
        ValueAnimator underlyingOvalFade = ObjectAnimator.ofPropertyValuesHolder(underlyingOval,
                PropertyValuesHolder.ofFloat("alpha", local ? 0f : 1f)
        ).setDuration(animationDuration);
        underlyingOvalFade.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator schoolColorOvalFade = ObjectAnimator.ofPropertyValuesHolder(schoolColorOval,
                PropertyValuesHolder.ofFloat("alpha", local ? 1f : 0f)
        ).setDuration(animationDuration);
        schoolColorOvalFade.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator localChoiceDismissal = ObjectAnimator.ofPropertyValuesHolder(localChoice,
                 PropertyValuesHolder.ofFloat("translationX", circleOffset),
                 PropertyValuesHolder.ofFloat("translationY", smallCircleOffset),
                 PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        localChoiceDismissal.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator globalChoiceDismissal = ObjectAnimator.ofPropertyValuesHolder(globalChoice,
                PropertyValuesHolder.ofFloat("translationX", -1 * circleOffset),
                PropertyValuesHolder.ofFloat("translationY", smallCircleOffset),
                PropertyValuesHolder.ofFloat("alpha", 0f)
        ).setDuration(animationDuration);
        globalChoiceDismissal.setInterpolator(new AccelerateDecelerateInterpolator());

        blueFieldTranslation.start();
        initialInstructionsFade.start();
        chooseInstructionsFade.start();
        waitingInstructionsFade.start();
        chitChatIconTranslation.start();
        underlyingOvalFade.start();
        schoolColorOvalFade.start();
        localChoiceDismissal.start();
        globalChoiceDismissal.start();
    }
}
