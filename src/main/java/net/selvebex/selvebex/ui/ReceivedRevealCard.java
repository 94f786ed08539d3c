/*
 * A card telling the user that another user sent them a reveal, with Not now and Go buttons. A
 * show overload makes the card visible and stores the sender, the referrer id and token, the
 * reveal type, and one of two handlers. Go calls accept, which checks the network and then
 * forwards the reveal type to the stored UserCardView, or otherwise to the ConnectUserFragment.
 * Not now only hides the card.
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
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.api.NetworkUtils;

public class ReceivedRevealCard extends FrameLayout {

    private Context context;
    private SelvebexMainActivity activity;
    public TextView titleText;
    public TextView bodyText;
    public FrameLayout notNowButton;
    public TextView notNowText;
    public FrameLayout goButton;
    public TextView goText;

    /**
     * Filled by show; until show is called these are null and revealType is 0.
     */
    public SelvebexUser user;
    public String sourceId;
    public String sourceToken;
    public int revealType;
    public UserCardView cardView;
    public ConnectUserFragment cardListener;
    public boolean isRevealed = false;

//***********Initial methods****************

    public ReceivedRevealCard(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
        setupViews();
    }
    public ReceivedRevealCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        setupViews();
    }

//************************************

    private void inflateLayout(){
        inflate(context,R.layout.received_reveal_card_view,this);
    }

    public void setupViews(){
        // The context must be a SelvebexMainActivity; any other context throws ClassCastException
        // here.
        activity = (SelvebexMainActivity) getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Applies the light typeface to every TextView in the card, so it must run after
        // inflateLayout.
        UiUtils.applyTypefaceRecursively(this,
                UiUtils.getLightTypeface(activity.getApplicationContext()));

        // init views
        titleText = (TextView) findViewById(R.id.reveal_title_text);
        bodyText = (TextView) findViewById(R.id.reveal_body_text);
        notNowButton = (FrameLayout) findViewById(R.id.reveal_not_now);
        notNowText = (TextView) findViewById(R.id.reveal_not_now_text);
        goButton = (FrameLayout) findViewById(R.id.reveal_go);
        goText = (TextView) findViewById(R.id.reveal_go_text);

        // Hides the card without notifying any handler.
        notNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
                // accept runs before the card hides; with no network it only shows a toast, and
                // the card stays visible so Go can be tapped again.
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
        // The referrer id and token are stored here, but this class does not read them again.
        sourceId = referrerId;
        sourceToken = referrerToken;
        revealType = rType;
        // Any cardListener from an earlier show is kept, but accept checks cardView first, so this
        // UserCardView receives Go.
        cardView = uc;
        // Only the title is set here; bodyText keeps whatever the layout provides.
        titleText.setText(u.getFirstName() + " sent you a reveal!");
    }

    /**
     * Sets cardListener and drops any cardView from an earlier show with a UserCardView, since
     * accept checks cardView first.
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
        // accept sends to this fragment only when cardView is null, which the next line makes sure
        // of.
        cardListener = cl;
        cardView = null;
        titleText.setText(u.getFirstName() + " sent you a reveal!");
    }

    /**
     * Shows a toast and sends nothing when offline; when online it calls sendConnectRequest on the
     * card view, or sendToggleRequest on the fragment if there is no card view; if both are null,
     * nothing happens.
     */
    public void accept(){
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        else {
            if(cardView != null){
                cardView.sendConnectRequest(revealType);
            }
            else if(cardListener != null){
                cardListener.sendToggleRequest(revealType);
            }
        }
    }
}
