/*
 * Collects an activation code for a phone number and posts it to the server to create an account.
 * onCreateView inflates the layout, keeps the code field, back button and progress bar, focuses
 * the field after the first layout pass, and sends the editor action to submitActivation.
 * submitActivation checks the network and the input, then swaps the controls for the spinner with
 * showProgress. Its JsonCallback either restores the controls with showControls or stores user_id
 * and auth_token on the host activity and calls its login. The host must be a
 * SelvebexMainActivity, because onCreateView casts getActivity to it.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.gcm.GcmUtils;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class ActivationFragment extends Fragment {
    private final String TAG = "ActivationFragment";
    private String phoneNumber;
    private String email;

    private RelativeLayout rootLayout;
    private EditText codeField;
    private ImageButton backButton;
    private ProgressBar progressBar;

    private SelvebexMainActivity activity;
    private Typeface typeface;

    /**
     * Keeps the phone number that submitActivation sends along with the entered code.
     */
    public ActivationFragment(String phoneNumber, String email) {
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Reads the view fields without null checks, so it may only run after onCreateView has bound
     * them.
     */
    public void showProgress() {
        backButton.setVisibility(View.GONE);
        codeField.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showControls() {
        backButton.setVisibility(View.VISIBLE);
        codeField.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Null-safe variant of the two methods above, so it can be called before onCreateView has
     * bound the views.
     */
    public void hideViews() {
        if (backButton != null)
            backButton.setVisibility(View.GONE);
        if (codeField != null)
            codeField.setVisibility(View.GONE);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SelvebexMainActivity) getActivity();

        // pan the window so the focused field stays visible above the keyboard
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        View rootView = inflater.inflate(R.layout.activation, container, false);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.activation_layout);
        codeField = (EditText) rootView.findViewById(R.id.activation_code);
        backButton = (ImageButton) rootView.findViewById(R.id.back_button);
        progressBar = (ProgressBar) rootView.findViewById(R.id.activation_progress_bar);
        // SRC_IN keeps the spinner drawable's shape but replaces its colour with white.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                android.graphics.PorterDuff.Mode.SRC_IN);

        typeface = UiUtils.getRegularTypeface(activity.getApplicationContext());

        // set listener for keyboard setup only when layout has been inflated
        ViewTreeObserver viewTreeObserver = codeField.getViewTreeObserver();
        // A global layout listener fires after every layout pass, so the body removes itself on
        // its first run and the keyboard is requested only once, not on each re-layout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // focus on the text field and keyboard
                UiUtils.showSoftInput(activity, codeField);

                // stop listening for layout changes, keyboard has been set up
                ViewTreeObserver viewTreeObserver = codeField.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // earlier method name; the NewApi suppression above covers this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                }
            }
        });

        // apply the typeface and hide the keyboard on touches outside inputs
        setupViews(rootLayout);

        // back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
                // Disabling the button after the first tap stops a quick second tap from calling
                // onBackPressed again.
                view.setEnabled(false);
            }
        });

        // listen for enter key presses
        codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action submits, whatever actionId or event it carries; returning true
                // marks the action as handled.
                submitActivation(phoneNumber, codeField.getText().toString());
                return true;
            }
        });

        return rootView;
    }

    private void submitActivation(String phoneNumber, String activationCode) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            UiUtils.showToast("No Internet Connection.", activity);
        } else if (codeField.getText().toString().equals("")) {
            UiUtils.showToast("Please enter an activation code", activity);
        } else {
            UiUtils.hideKeyboard(activity);
            showProgress();

            // get version code
            int versionCode = 0;
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logInfo(TAG, "version code not found");
            }

            // post request
            SelvebexServerCalls.createAccount(phoneNumber, activationCode, GcmUtils.registrationId, versionCode, new JsonCallback() {
                @Override
                public void onResponse(JSONObject json, int status, String... params) {
                    // A 400 shows the server's "message". If json is null or has no such key,
                    // getString throws and the catch shows the generic toast instead. Both paths
                    // restore the controls so the user can retry.
                    if (status == 400) {
                        try {
                            UiUtils.showToast(json.getString("message"), activity);
                            showControls();
                        } catch (Exception e) {
                            showControls();
                            UiUtils.showToast("Bad Connection.", activity);
                        }
                    } else if (status == 201) {
                        // The null check only logs; with a null json the getString below throws
                        // and the catch restores the controls.
                        if (json != null) {
                            DebugLog.logInfo(TAG, json.toString());
                        } else {
                            DebugLog.logInfo(TAG, "json is null");
                        }
                        try {
                            // authentication successful, get user_id and auth_token
                            UiUtils.showToast(json.getString("message"), activity);
                            // The fields are assigned one at a time, so a missing auth_token
                            // throws after userId is already set, and login is then skipped.
                            activity.userId = json.getString("user_id");
                            activity.authToken = json.getString("auth_token");
                            activity.appEventsLogger.logEvent("fb_mobile_complete_registration");
                            activity.login();
                        } catch (Exception e) {
                            showControls();
                            DebugLog.logInfo(TAG, "Issue getting activation json");
                        }
                    } else {
                        showControls();
                        UiUtils.showToast("Bad Connection.", activity);
                    }
                }
            });
        }
    }

    /**
     * Walks the tree depth first. Every view that is not an EditText or Button hides the keyboard
     * on touch. Every TextView, which includes EditText and Button since they extend it, gets the
     * regular typeface. ViewGroups recurse into each child, so an ImageButton such as the back
     * button gets the touch listener.
     */
    public void setupViews(View v) {
        if (!(v instanceof EditText) && !(v instanceof Button)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    UiUtils.hideKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }

        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTypeface(typeface, Typeface.NORMAL);
        }
        if (v instanceof ViewGroup) {
            for (int i=0; i<((ViewGroup) v).getChildCount(); i++) {
                setupViews(((ViewGroup) v).getChildAt(i));
            }
        }
    }

}
