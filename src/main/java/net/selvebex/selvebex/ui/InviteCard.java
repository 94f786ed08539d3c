/*
 * A dismissible card that inflates the invite_card layout into itself and then wires its views.
 * Each constructor inflates before setupViews runs, so the view lookups find the inflated
 * children. Tapping the sms_invite area hides the card and opens contact selection through
 * FragmentManagerHelper, while the close button only hides it. setText copies the host activity's
 * bonusText into the batch label each time it is called.
 */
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
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;

/**
 * Must be created with a SelvebexMainActivity context, because setupViews casts the context to
 * that type.
 */
public class InviteCard extends FrameLayout {

    private Context context;
    private SelvebexMainActivity activity;
    private TextView batchText;
    private View smsInviteView;
    private ImageView closeButton;

//***********Initial methods****************

    public InviteCard(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
        setupViews();
    }
    public InviteCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        setupViews();
    }

//************************************

    private void inflateLayout(){
        // Attaches the inflated children directly to this FrameLayout, so findViewById on this
        // view can locate them.
        inflate(context, R.layout.invite_card,this);
    }

    public void setupViews(){
        // The context must be a SelvebexMainActivity; any other context throws ClassCastException
        // here, and setText reads from this activity.
        activity = (SelvebexMainActivity) getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Applies the light typeface to every TextView in the inflated tree, so it must run after
        // inflateLayout.
        UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(
                activity.getApplicationContext()));

        // init views
        closeButton = (ImageView) findViewById(R.id.close_button);
        batchText = (TextView) findViewById(R.id.invite_batch_text);
        smsInviteView = findViewById(R.id.sms_invite);

        // Hides the card before opening contact selection; any exception from
        // showSelectContactsDefault is printed and swallowed, so the tap cannot crash the
        // activity, but the card stays hidden.
        smsInviteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);

                try {
                    FragmentManagerHelper.showSelectContactsDefault(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Reads activity.bonusText at call time, so it must be called again whenever that value
     * changes; it relies on setupViews having set activity and batchText.
     */
    public void setText(){
        batchText.setText(activity.bonusText);
    }

}
