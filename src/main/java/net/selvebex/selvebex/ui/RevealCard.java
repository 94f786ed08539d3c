/*
 * A card that lets the user send a friends, date or hookup reveal to another user. A show overload
 * makes the card visible, stores the target user, the referrer id and token, the reveal type and a
 * handler, and sets the body text. Go calls send, which marks the item as toggling through the
 * UiCallback, posts the request through SelvebexServerCalls, and then handles the JSON response.
 * On success, the response updates the user's counts and can open a mutual-match screen. Every
 * response ends by marking the item as no longer toggling.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.selvebex.selvebex.ConnectUserFragment;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.UserCardView;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;

import org.json.JSONObject;

public class RevealCard extends FrameLayout {

    private Context context;
    private SelvebexMainActivity activity;
    public TextView titleText;
    public TextView bodyText;
    public FrameLayout notNowButton;
    public TextView notNowText;
    public FrameLayout goButton;
    public TextView goText;

    public SelvebexUser user;
    public String sourceId;
    public String sourceToken;
    public int revealType;
    public UserCardView cardView;
    public ConnectUserFragment cardListener;
    /**
     * isRevealed is set to false here and is not read anywhere in this class.
     */
    public boolean isRevealed = false;
    /**
     * Set by both show overloads to the same object as cardListener or cardView, so both types must
     * implement UiCallback.
     */
    UiCallback callback;

//***********Initial methods****************

    public RevealCard(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
        setupViews();
    }
    public RevealCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        setupViews();
    }

//************************************

    private void inflateLayout(){
        inflate(context,R.layout.reveal_card_view,this);
    }

    public void setupViews(){
        // The context must be a SelvebexMainActivity; any other context throws ClassCastException,
        // and send later uses this activity for toasts and logout.
        activity = (SelvebexMainActivity) getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(
                activity.getApplicationContext()));

        // init views
        titleText = (TextView) findViewById(R.id.reveal_title_text);
        bodyText = (TextView) findViewById(R.id.reveal_body_text);
        notNowButton = (FrameLayout) findViewById(R.id.reveal_not_now);
        notNowText = (TextView) findViewById(R.id.reveal_not_now_text);
        goButton = (FrameLayout) findViewById(R.id.reveal_go);
        goText = (TextView) findViewById(R.id.reveal_go_text);

        // Hides the card and reports the item as no longer toggling, which mirrors the final
        // callback in send.
        notNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if(callback != null)
                    callback.onItemToggled(revealType, true);
            }
        });
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // send runs before the card hides; with no network it only shows a toast, and
                // the card stays visible so Go can be tapped again.
                send();
                if(NetworkUtils.isNetworkAvailable(activity)) {
                    setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Put all the card info
     */
    public void show(SelvebexUser u, String referrerId, String referrerToken,
                      int rType, UserCardView uc){
        // visible
        setVisibility(View.VISIBLE);

        // get values
        user = u;
        sourceId = referrerId;
        sourceToken = referrerToken;
        revealType = rType;
        // Any cardListener from an earlier show is kept, but only callback is used by the buttons
        // and send.
        cardView = uc;
        callback = uc;

        // change text
        switch (revealType){
            case 0:
                bodyText.setText("Tell " + u.getFirstName() + " you want to be friends.");
                break;
            case 1:
                bodyText.setText("Tell " + u.getFirstName() + " you want to date.");
                break;
            case 2:
                bodyText.setText("Tell " + u.getFirstName() + " you want to hookup.");
                break;
            default:
                break;
        }
    }

    /**
     * Same as the UserCardView overload, but routes callbacks to a ConnectUserFragment; a cardView
     * from an earlier show is not cleared.
     */
    public void show(SelvebexUser u, String referrerId, String referrerToken,
                      int rType, ConnectUserFragment cl){
        // visible
        setVisibility(View.VISIBLE);

        // get values
        user = u;
        sourceId = referrerId;
        sourceToken = referrerToken;
        revealType = rType;
        cardListener = cl;
        callback = cl;

        // change text
        switch (revealType){
            case 0:
                bodyText.setText("Tell " + u.getFirstName() + " you want to be friends.");
                break;
            case 1:
                bodyText.setText("Tell " + u.getFirstName() + " you want to date.");
                break;
            case 2:
                bodyText.setText("Tell " + u.getFirstName() + " you want to hookup.");
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast and sends nothing when offline; otherwise it reports the item as toggling
     * before sending, and each server response reports it as no longer toggling.
     */
    public void send(){
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
        } else {
            if(callback != null)
                callback.onItemToggled(revealType, false);

            // Pins the current user, callback and reveal type, so a later show call during the
            // request cannot change which user or item the response updates.
            final SelvebexUser user = this.user;
            final UiCallback callback = this.callback;
            final int revealType = this.revealType;
            // 1 maps to "date", 2 to "hookup", and 0 or any other value to "friends".
            final String type = revealType == 1 ? "date":
                    revealType == 2 ? "hookup":"friends";
            // Sends the stored referrer token and id together with the target user's id and the
            // type string.
            SelvebexServerCalls.toggleSelvebexSuperClick(sourceToken, sourceId, user.getId(), type,
                    new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject j, int statusCode, String... args) {
                            // A 401 shows a toast and logs out, but the closing onItemToggled call
                            // after these branches still runs.
                            if(statusCode == 401) {
                                Toast.makeText(activity, "Session expired. Please"
                                        + " login again.", Toast.LENGTH_SHORT).show();
                                activity.logout();
                            }
                            else if(statusCode == 400){
                                try{
                                    String errorMessage = j.getString("message");
                                    DebugLog.logInfo("RevealCard", "error message: " + errorMessage);
                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                } catch (Exception e){
                                    DebugLog.logWarning("RevealCard", "json error on selvebex toggle.");
                                    Toast.makeText(activity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                                }
                                callback.onItemSelected(-1);
                            }
                            else if(statusCode == 200){
                                try {
                                    DebugLog.logInfo("RevealCard", j.toString());
                                    // Counts are read before the model update, so a count that
                                    // reaches exactly 2 only now opens that user's screen.
                                    // Example: friends count 1 before and 2 after gives
                                    // showMutualForUser(activity, user, 0).
                                    boolean wasFriendsMutual = user.getFriendsCount() == 2;
                                    boolean wasHookupMutual = user.getHookupCount() == 2;
                                    boolean wasDateMutual = user.getDateCount() == 2;

                                    // update model
                                    user.updateSummaryCounts(j.getJSONObject("friendsies"));
                                    user.updateOtherRevealedCounts(
                                            j.getJSONObject("other_has_revealed"));
                                    user.updateYouRevealedCounts(
                                            j.getJSONObject("you_have_revealed"));

                                    // The else-if chain opens at most one mutual screen per
                                    // response, checking friends first, then hookup, then date;
                                    // the numbers 0, 2 and 1 match the reveal type codes used in
                                    // show.
                                    if(wasFriendsMutual == false && user.getFriendsCount() == 2) {
                                        FragmentManagerHelper.showMutualForUser(activity,
                                                user, 0);
                                    }
                                    else if(wasHookupMutual == false && user.getHookupCount() == 2){
                                        FragmentManagerHelper.showMutualForUser(activity,
                                                user, 2);
                                    }
                                    else if(wasDateMutual == false && user.getDateCount() == 2){
                                        FragmentManagerHelper.showMutualForUser(activity,
                                                user, 1);
                                    }

                                    // update ui
                                    callback.onItemSelected(-1);
                                } catch (Exception e){
                                    // Only logs, so the item's toggling state is still cleared by
                                    // the call after this branch.
                                    DebugLog.logWarning("RevealCard", "json error on toggling selvebex");
                                }
                            }
                            // Runs after every status code, including ones other than 200, 400 and
                            // 401, so the toggling state set before the request is always cleared.
                            callback.onItemToggled(revealType, true);
                        }
                    });
        }
    }
}
