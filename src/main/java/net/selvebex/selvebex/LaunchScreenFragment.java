package net.selvebex.selvebex;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;

/**
 * UI fragment for the SelveBex launch screen
 */
public class LaunchScreenFragment extends android.app.Fragment {
    private final String TAG= "LaunchScreenFragment";

    private SelvebexMainActivity activity;

    private ViewPager messagesPager;
    private Button signInButton;

    /**
     * Static because the static LaunchMessagesAdapter assigns them. They stay null until the pager
     * builds its page, hence the null checks.
     */
    private static TextView messageText;
    private static ImageView iconView;

    /**
     * Show the content of the launch screen overlay fragment.
     */
    public void showContent() {
        // signInButton is not checked for null, so onCreateView must have run first.
        if (iconView != null)
            iconView.setVisibility(View.VISIBLE);
        FragmentManagerHelper.pause();
        signInButton.setVisibility(View.VISIBLE);
        if (messageText != null)
            messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the content of the launch screen overlay fragment.
     */
    public void hideContent() {
        if (iconView != null)
            iconView.setVisibility(View.GONE);
        signInButton.setVisibility(View.GONE);
        if (messageText != null)
            messageText.setVisibility(View.GONE);
    }

    /**
     * Initialize all the UI fragment's components.
     *
     * @param inflater              LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container             If non-null, this is the parent view that the fragment's
     *                              UI should be attached to. The fragment should not add the view itself,
     *                              but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState    If non-null, this fragment is being re-constructed
     *                              from a previous saved state as given here.
     * @return                      Return the View for the fragment's UI,
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity= (SelvebexMainActivity) getActivity();

        View rootView= inflater.inflate(R.layout.launch_screen, container, false);
        messagesPager= (ViewPager) rootView.findViewById(R.id.launch_messages);
        messagesPager.setAdapter(new LaunchMessagesAdapter());

        signInButton= (Button) rootView.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the launch content before the login screen is shown over it.
                hideContent();
                FragmentManagerHelper.showLogin(activity);
            }
        });

    return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Screen tracking fires on every start, not only on first creation.
        super.onStart();
        ((SelvebexApplication) activity.getApplication()).trackScreen("Launch Page");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * PagerAdapter for displaying SelveBex name and logo on the LaunchScreen.
     */
    public static class LaunchMessagesAdapter extends android.support.v4.view.PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call overwrites the static fields. getCount() returns 1, so they always refer
            // to the single page.
            View wrapperView = View.inflate(container.getContext(), R.layout.launch_message, null);
            messageText = (TextView) wrapperView.findViewById(R.id.message);
            messageText.setText("Connect with over \n100,000 college students");
            iconView = (ImageView) wrapperView.findViewById(R.id.icon);
            iconView.setImageResource(R.drawable.logo);

            ((ViewPager) container).addView(wrapperView);
            return wrapperView;
        }

        /**
         * Removes the page view that instantiateItem returned as its key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity is enough.
            return (view == object);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
