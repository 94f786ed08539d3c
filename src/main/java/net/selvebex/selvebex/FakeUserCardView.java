/*
 * A card view that inflates a fixed layout and shows a name with a shortened graduation year, a
 * school and an image, above three choice buttons that are reset to their unselected images and
 * disabled. The first two constructors only inflate and leave the text fields empty and the image
 * id at -1, so nothing is bound until setUpCard runs; the third constructor inflates and binds at
 * once. Binding must follow inflation, because bindCard looks up every child by id in the inflated
 * layout. While a touch is in progress, the card takes over the gesture from its children once the
 * finger has moved sideways farther than the system touch slop.
 */
package net.selvebex.selvebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.ui.UiUtils;

public class FakeUserCardView extends FrameLayout {
    private final String TAG = FakeUserCardView.class.getSimpleName();
    private final long durationMs = 250L;
    public ImageButton friendsButton, hookupButton, dateButton;
    /**
     * Raw screen x of the last down event, or of the last move that caused an intercept; together
     * with lastDownY it is the anchor that move distances are measured from.
     */
    private int lastDownX;
    private int lastDownY;
    private BitmapImageViewTarget imageTarget;
    private ViewConfiguration viewConfig;
    /**
     * Distance in pixels, scaled for the screen density, that a finger must travel before the
     * movement counts as a drag rather than a tap.
     */
    private int touchSlop;
    private View borderView;
    private View contentView;
    private SelvebexMainActivity activity;
    private Typeface typeface;
    private TextView nameView;
    private TextView schoolView;
    private ImageView userImage;
    private String firstName, lastName, gradYear, school;
    /**
     * -1 means there is no image, and bindCard then skips the image load.
     */
    private int imageId;

    public FakeUserCardView(Context context) {
        super(context);
        viewConfig = ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        firstName = "";
        lastName = "";
        gradYear = "";
        school = "";
        imageId = -1;
        // Only inflates, so the buttons stay null until setUpCard binds the card.
        inflateLayout(context);
    }

    public FakeUserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewConfig = ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        firstName = "";
        lastName = "";
        gradYear = "";
        school = "";
        imageId = -1;
        inflateLayout(context);
    }

    public FakeUserCardView(Context c, String firstName, String lastName,
                            String gradYear, String school, int imageId) {
        super(c);
        viewConfig = ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        this.firstName = firstName;
        this.lastName = lastName;
        this.gradYear = gradYear;
        this.school = school;
        this.imageId = imageId;
        // Inflation must come first because bindCard finds its views in the inflated layout.
        inflateLayout(c);
        bindCard();
    }

    /**
     * The context must be a SelvebexMainActivity, or the cast throws. The typeface and image
     * target are created on the first call and reused when setUpCard binds the card again.
     */
    private void bindCard() {
        activity = (SelvebexMainActivity) getContext();

        if (typeface == null) {
            typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
        }
        nameView = (TextView) findViewById(R.id.card_name_info);
        // With no transformation method, the text is shown exactly as set, without any
        // transformation the layout may define.
        nameView.setTransformationMethod(null);
        String years = gradYear;

        nameView.setTypeface(typeface, Typeface.BOLD);
        // A four-digit year keeps its last two digits and a two-digit year is used as is, so both
        // "2019" and "19" add the suffix " '19". Any other valid length adds an empty suffix, and
        // the name is shown with no year.
        if (UiUtils.isValidString(years)) {
            String yearRepresentation = "";
            if (years.length() == 4) {
                yearRepresentation = " '" + years.substring(2);
            } else if (years.length() == 2) {
                yearRepresentation = " '" + years;
            }
            nameView.setText(firstName + " " + lastName + yearRepresentation);
        } else {
            nameView.setText(firstName + " " + lastName);
        }

        schoolView = (TextView) findViewById(R.id.card_school_info);
        schoolView.setTransformationMethod(null);
        schoolView.setTypeface(typeface, Typeface.BOLD);
        schoolView.setText(school);

        userImage = (ImageView) findViewById(R.id.user_image);
        // Clears the previous picture so that a rebound card does not show the old image while the
        // new one loads, or when imageId is -1.
        userImage.setImageDrawable(null);
        if (imageTarget == null) {
            imageTarget = new BitmapImageViewTarget(userImage) {
                @Override
                public void onResourceReady(Bitmap resource,
                              GlideAnimation<? super Bitmap> transition) {
                    // The bitmap is set directly when there is no transition or when the
                    // transition does not run; otherwise the animation puts it in place.
                    if (transition == null || !transition.animate(resource, this)) {
                        setResource(resource);
                    }
                }
            };
        }

        if (imageId != -1) {
            UiUtils.loadImageResourceIntoWithView(activity, imageTarget, imageId, null);
        }

        contentView = findViewById(R.id.image_and_info);
        friendsButton = (ImageButton) findViewById(R.id.friends_button);
        hookupButton = (ImageButton) findViewById(R.id.hookup_button);
        dateButton = (ImageButton) findViewById(R.id.date_button);
        setUpButtons();

        // All three buttons are disabled after their images are reset, so they show the unselected
        // state and ignore taps.
        friendsButton.setEnabled(false);
        hookupButton.setEnabled(false);
        dateButton.setEnabled(false);

        borderView = findViewById(R.id.border);
    }

    private void inflateLayout(Context c) {
        inflate(c, R.layout.fake_user_card, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so they stay comparable even if the
                // card itself moves during the gesture.
                lastDownX = (int) ev.getRawX();
                lastDownY = (int) ev.getRawY();
                result = false;
                DebugLog.logInfo(TAG, "down event");
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                DebugLog.logInfo(TAG, "cancel or up event");
                result = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) (ev.getRawX() - lastDownX);
                int yDiff = (int) (ev.getRawY() - lastDownY);
                // Only horizontal travel decides. For example, with a touch slop of 24 px, a move
                // 30 px right of the anchor returns true and takes the gesture, while a move 10 px
                // sideways and 200 px down returns false.
                if (Math.abs(xDiff) > touchSlop) {
                    result = true;
                    // The anchor moves to the point where the gesture was intercepted.
                    lastDownX = (int) ev.getRawX();
                    lastDownY = (int) ev.getRawY();
                } else {
                    result = false;
                }
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    public void setUpButtons() {
        friendsButton.setImageResource(R.drawable.friends_unselected);
        // Each button's tag holds the id of the drawable it now shows.
        friendsButton.setTag(R.drawable.friends_unselected);
        hookupButton.setImageResource(R.drawable.hookup_unselected);
        hookupButton.setTag(R.drawable.hookup_unselected);
        dateButton.setImageResource(R.drawable.date_unselected);
        dateButton.setTag(R.drawable.date_unselected);
    }

    /**
     * Stores the new values and binds again; the typeface and image target created on the first
     * bind are reused.
     */
    public void setUpCard(Context c, String firstName, String lastName,
                          String gradYear, String school, int imageId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gradYear = gradYear;
        this.school = school;
        this.imageId = imageId;
        bindCard();
    }
}
