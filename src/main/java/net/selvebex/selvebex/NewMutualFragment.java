/*
 * Shows a match screen for another user: their photo drops into place, then a stamp for the match
 * type fades in, with message and back buttons. The newInstance factories pack the user's data
 * into the arguments bundle. onCreate reads the bundle back and hides the screen if name, id or
 * image is missing. onCreateView builds the view, hides it until the photo loads through a Glide
 * target, and then runs the photo animation followed by the stamp animation. type 3 marks a
 * mystery match, which changes the message text, the button labels and which fragments the buttons
 * hide.
 */
package net.selvebex.selvebex;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.ui.UiUtils;

public class NewMutualFragment extends Fragment {

    /**
     * These fields are filled from the arguments bundle in onCreate.
     */
    private String name;
    private String userId;
    private String school;
    private String image;
    private String avatarUrl;

    /**
     * Selects the stamp: 0 friends, 1 date, 2 hookup, 3 mystery match; any other value shows no
     * stamp. It also picks the button behaviour, which is split between 3 and everything else.
     */
    private int type;
    private boolean showName;
    private SelvebexMainActivity activity;

    /**
     * This overload stores no avatar_url, so avatarUrl reads back as null and the avatar view is
     * hidden.
     */
    public static NewMutualFragment newInstance(String userName, String userId, String school, String profileUrl, int type, boolean showName){
        NewMutualFragment f = new NewMutualFragment();

        Bundle args = new Bundle();

        args.putString("name", userName);
        args.putString("id", userId);
        args.putString("school", school);
        args.putString("image", profileUrl);
        args.putBoolean("show_name", showName);
        args.putInt("type", type);

        f.setArguments(args);
        return f;
    }

    public static NewMutualFragment newInstance(String userName, String userId, String school, String profileUrl, String avatarUrl, int type, boolean showName){
        NewMutualFragment f = new NewMutualFragment();

        Bundle args = new Bundle();

        args.putString("name", userName);
        args.putString("id", userId);
        args.putString("school", school);
        args.putString("image", profileUrl);
        args.putString("avatar_url", avatarUrl);
        args.putBoolean("show_name", showName);
        args.putInt("type", type);

        f.setArguments(args);
        return f;
    }

    /**
     * Uses the user's full name, the numeric id turned into a string, and the first entry of
     * getImageUrls(). No avatar is stored.
     */
    public static NewMutualFragment newInstance(SelvebexUser u, int type, boolean showName){

        NewMutualFragment f = new NewMutualFragment();

        Bundle args = new Bundle();
        args.putString("name", u.getFullName());
        args.putString("id", u.getId() + "");
        args.putString("school", u.getSchool());
        args.putString("image", u.getImageUrls().get(0));
        args.putBoolean("show_name", showName);
        args.putInt("type", type);

        f.setArguments(args);
        return f;
    }

    // called first of all
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is told the mutual screen is up. This relies on activity having been captured
        // in onCreate, which runs earlier.
        activity.tabsViewPager.onMutualShown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Kept for later use in onActivityCreated, the image callbacks and the button handlers.
        activity = (SelvebexMainActivity)getActivity();

        // With no arguments bundle, every string stays null, so the check below hides this
        // fragment.
        name = (getArguments() != null) ? getArguments().getString("name") : null;
        userId = (getArguments() != null) ? getArguments().getString("id") : null;
        school = (getArguments() != null) ? getArguments().getString("school") : null;
        image = (getArguments() != null) ? getArguments().getString("image") : null;
        avatarUrl = (getArguments() != null) ? getArguments().getString("avatar_url") : null;
        showName = (getArguments() != null) ? getArguments().getBoolean("show_name") : false;

        type = (getArguments() != null) ? getArguments().getInt("type") : 0; // default to friends

        // Only name, id and image are required; school and avatarUrl may be null.
        if ((name == null) || (userId == null) || (image == null)){
        	DebugLog.logInfo("NewMutualFragment", "new mutual fragment instantiated wrong");
        	FragmentManagerHelper.hideMutual(activity);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View v = inflater.inflate(R.layout.new_mutual, container, false);


        Typeface lt = UiUtils.getLightTypeface(getActivity().getApplicationContext());
        UiUtils.applyTypefaceRecursively(v, lt);

        final TextView mutualText = (TextView) v.findViewById(R.id.mutual_message);

        // if it's a mystery match
        if (type == 3){
            // Mystery match text always includes the name and uses the smaller size. getDimension
            // returns pixels, hence COMPLEX_UNIT_PX.
            mutualText.setText("Your Mystery Match is\n" + name + "!");
            mutualText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.mutual_message_size_small));
        }
        else{
            // When showName is false, the layout's own message text and size are left as they are.
            if (showName) {
                mutualText.setText("It's Mutual with\n" + name + "!");
                mutualText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.mutual_message_size_small));
            }

        }

        final ImageView stamp = (ImageView)v.findViewById(R.id.mutual_stamp);
        // The stamp stays hidden until the photo's drop-in animation ends.
        stamp.setVisibility(View.INVISIBLE);
        // set correct stamp
        switch (type){
            case 0:
                // from friends
                stamp.setImageResource(R.drawable.friends_stamp);
                break;
            case 1:
                // from date
                stamp.setImageResource(R.drawable.date_stamp);
                break;
            case 2:
                stamp.setImageResource(R.drawable.hookup_stamp);
                break;
            case 3:
                stamp.setImageResource(R.drawable.mystery_match_circle);
                break;
            default:
                // no stamp
                stamp.setImageBitmap(null);
                break;

        }

        final ImageView mutualImage = (ImageView) v.findViewById(R.id.mutual_image);

        final View mutualImageContainer = v.findViewById(R.id.mutual_image_container);
        // The photo container stays hidden until the bitmap arrives and the animation start
        // position has been set.
        mutualImageContainer.setVisibility(View.INVISIBLE);

        // Glide calls onResourceReady once the photo is decoded. It is the only place that reveals
        // the root view and starts the animations.
        com.bumptech.glide.request.target.BitmapImageViewTarget target = new com.bumptech.glide.request.target.BitmapImageViewTarget(mutualImage) {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                // If no Glide animation is supplied, or it declines to run, the bitmap is set
                // directly.
                if(glideAnimation==null || !glideAnimation.animate(resource,this)){
                    mutualImage.setImageBitmap(resource);
                }

                // setup the animations
                v.setVisibility(View.VISIBLE);

                // move it up past the top edge and tilt it, then animate it back into place
                float y = mutualImageContainer.getY() + mutualImageContainer.getHeight();
                // The container is moved up by its top plus its height. For example, top 200 and
                // height 300 give a translation of -500, so its bottom edge sits at the parent's
                // top. It then slides down to 0 while turning from -75 to 0 degrees.
                mutualImageContainer.setTranslationY(-1 * y);
                mutualImageContainer.setRotation(-75);
                mutualImageContainer.setVisibility(View.VISIBLE);



                ValueAnimator imageAnimation = ObjectAnimator.ofPropertyValuesHolder(mutualImageContainer,
                        PropertyValuesHolder.ofFloat("translationY", 0),
                        PropertyValuesHolder.ofFloat("rotation", 0))
                        .setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                imageAnimation.setInterpolator(new LinearInterpolator());
                // Only onAnimationEnd does work here; the stamp animation is chained to start when
                // the photo lands.
                imageAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The stamp is reset to 3x size and alpha 0 before every run. It then
                        // shrinks to full size while fading in, so it ends fully visible.
                        stamp.setVisibility(View.VISIBLE);
                        stamp.setAlpha(0);
                        stamp.setScaleX(3);
                        stamp.setScaleY(3);

                        ValueAnimator stampAnimation = ObjectAnimator.ofPropertyValuesHolder(stamp,
                                PropertyValuesHolder.ofFloat("scaleX", 1),
                                PropertyValuesHolder.ofFloat("scaleY", 1),
                                PropertyValuesHolder.ofFloat("alpha", 1))
                                .setDuration(activity.getResources().getInteger(android.R.integer.config_longAnimTime));
                        // With acceleration, the stamp shrinks slowly at first and snaps into
                        // place at the end.
                        stampAnimation.setInterpolator(new AccelerateInterpolator());
                        stampAnimation.start();

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                imageAnimation.start();



            }
        };

        // The whole screen is hidden until the photo loads, and only onResourceReady makes it
        // visible again.
        v.setVisibility(View.INVISIBLE);
        UiUtils.loadImageUrlIntoWithView(activity, target, image, null);

        ImageView avatar = (ImageView)v.findViewById(R.id.avatar);

        // The avatar is shown only when one of the factories supplied an avatar URL.
        if (avatarUrl != null) {
            avatar.setVisibility(View.VISIBLE);
            UiUtils.loadImage(activity, avatar, avatarUrl);
        } else {
            avatar.setVisibility(View.GONE);
        }

        // The handlers below turn off this layout's clicks before navigating, so repeated taps do
        // not trigger it again.
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.new_mutual_layout);

        // set up buttons
        final Button messageButton = (Button)v.findViewById(R.id.mutual_message_button);

        // if it's a mystery match
        if (type == 3){
            // For a mystery match, the message button also closes the mystery match screen before
            // opening messaging.
            messageButton.setText("MESSAGE");
            messageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // into the message view
                    layout.setClickable(false);

                    FragmentManagerHelper.hideMutual(activity);
                    FragmentManagerHelper.hideAll(activity);
                    FragmentManagerHelper.hideMysteryMatch(activity);
                    // now pick the single view for the user
                    activity.tabsViewPager.showMessagingForContact(activity, name, userId, school, image);

                }

            });

            final Button backButton = (Button)v.findViewById(R.id.mutual_back_button);
            // The back button is relabelled. It closes this screen and the mystery match screen,
            // leaving whatever was underneath.
            backButton.setText("VIEW PROFILE");
            backButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // close out the mutual view, back to whatever screen we were just on
                    layout.setClickable(false);
                    FragmentManagerHelper.hideMutual(activity);
                    FragmentManagerHelper.hideMysteryMatch(activity);
                }
            });
        } else {

            // For other types, the message button closes this screen and the others hidden by
            // hideAll, then opens messaging with this user's details.
            messageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // into the message view
                    layout.setClickable(false);

                    FragmentManagerHelper.hideMutual(activity);
                    FragmentManagerHelper.hideAll(activity);
                    // now pick the single view for the user
                    activity.tabsViewPager.showMessagingForContact(activity, name, userId, school, image);

                }

            });


            final Button backButton = (Button)v.findViewById(R.id.mutual_back_button);
                // For other types, the back button closes only this screen.
                backButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // close out the mutual view, back to whatever screen we were just on
                        layout.setClickable(false);
                        FragmentManagerHelper.hideMutual(activity);
                    }
                });

        }

        return v;
    }

    @Override
    public void onPause(){
        super.onPause();
    }



}
