/*
 * Collects email and password, then sends them to the login call with the push registration id and
 * the app's version code. A 201 stores user id, auth token and school name on the activity and
 * calls its login. A 400 either clears the password and shows an error dialog with a
 * forgot-password option, hands off to signup for a new account, or toasts the server message. The
 * loggingIn flag keeps the next button and keyboard action from starting a second request while
 * one is running, and showProgress/hideProgress swap the buttons for a spinner around the call.
 * onCreateView wires the views, applies the regular typeface across the layout and focuses the
 * email field after the first layout.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.gcm.GcmUtils;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class LoginFragment extends Fragment{
	private final String tag = "LoginFragment";
	private EditText usernameField, passwordField;
    private RelativeLayout loginLayout;
	private Button nextButton;
	private ImageButton backButton;
	private SelvebexMainActivity activity;
	private ProgressBar progressBar;
	private Typeface typeface;
	private ImageView launchImage;
	/**
	 * True from submission until the response callback finishes; both submit paths check it before
	 * calling submitLogin.
	 */
	private boolean loggingIn = false;
	//Default user and pass
	private String username, password;

	/**
	 * Starts with an empty email field.
	 */
	public LoginFragment()
	{
		this("");
	}

	/**
	 * Prefills the email field with the given value while the password starts empty; onCreateView
	 * copies both into the views.
	 */
	public LoginFragment(String username)
	{
		super();
		this.username = username;
		this.password = "";
	}

	/**
	 * Checks run in order: network, then empty email, then empty password; only the first failure
	 * shows a toast and nothing is sent. The email is trimmed, the password is taken as typed.
	 */
	public void submitLogin()
	{
		username = usernameField.getText().toString().trim();
		password = passwordField.getText().toString();

        if(!NetworkUtils.isNetworkAvailable(activity)){
            UiUtils.showToast("No internet connection.", activity);
        }
        else if(username.equals("")){
            UiUtils.showToast("Please enter your email.", activity);
        }
        else if(password.equals("")){
            UiUtils.showToast("Please enter your password.", activity);
        }
        else {
            hideKeyboard();
            loggingIn = true;
            showProgress();
            // Stays 0 if the package info cannot be read, and the request is still sent.
            int versionCode = 0;
            try {
                versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logInfo(tag, "version code not found");
            }
            SelvebexServerCalls.login(username, password, GcmUtils.registrationId, versionCode, new JsonCallback() {
                @Override
                public void onResponse(JSONObject response, int statusCode, String... urls) {
                    // 201 is the only success status; if any of the three fields cannot be read,
                    // the activity's login is not called and a generic toast is shown.
                    if(statusCode == 201){
                        try {
                            activity.userId = response.getString("user_id");
                            activity.authToken = response.getString("auth_token");
                            activity.schoolName = response.getString("short_school_name");

                            activity.login();
                        }
                        catch(Exception e) {
                            UiUtils.showToast("An error occurred, please try again.", activity);
                        }
                    }
                    else if(statusCode == 400){
                        try {
                            String errorCode = response.getString("error_code");
                            String message = response.getString("message");
                            if(errorCode.equals("failed_login")) {
                                // Only the password is cleared after a failed login, so the user
                                // can retry with the same email.
                                password = "";
                                passwordField.setText(password);
                                showErrorDialog(message);
                            } else if(errorCode.equals("new_account")) {
                                // Passes the entered credentials to signup so they need not be
                                // typed again.
                                FragmentManagerHelper.showSignup(activity, username, password);
                            }
                            else {
                                UiUtils.showToast(message, activity);
                            }
                        }
                        catch(Exception e) {
                            UiUtils.showToast("An error occurred, please try again.", activity);
                        }
                    }
                    else {
                        UiUtils.showToast("An error occurred, please try again.", activity);
                    }
                    // loggingIn was set true before the request, so flipping it here returns it to
                    // false and allows submission again after every status code.
                    loggingIn = !loggingIn;
                    hideProgress();
                }
            });
        }
	}

	/**
	 * Walks the view tree recursively. Each view that is neither an EditText nor a Button gets a
	 * touch listener that hides the keyboard and returns false, so the touch still reaches the
	 * view. Every TextView, including EditText and Button subclasses, gets the typeface, and every
	 * ViewGroup recurses into its children.
	 */
	public void applyTypeface(View v)
	{
        if (!(v instanceof EditText) && !(v instanceof Button)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }

		if(v instanceof TextView){
			((TextView) v).setTypeface(typeface, Typeface.NORMAL);
		}
		if(v instanceof ViewGroup){
			for(int i=0; i<((ViewGroup) v).getChildCount(); i++){
				applyTypeface(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	public void showErrorDialog(String error)
	{
		AlertDialog.Builder alert_box = UiUtils.createDialogBuilder(activity);

		// OK only dismisses the dialog; Forgot Password opens the reset page through an
		// ACTION_VIEW intent.
		alert_box.setMessage(error)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
					.setNeutralButton("Forgot Password?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent viewForgot = new Intent(Intent.ACTION_VIEW, Uri.parse("https://campusapp.example/forgot_password/"));
							startActivity(viewForgot);
						}
					});
		AlertDialog alert = alert_box.create();
		alert.show();
	}

    /**
     * Hides back and next while the request runs, so neither can be tapped until hideProgress
     * restores them.
     */
    public void showProgress() {
    	backButton.setVisibility(View.GONE);
    	nextButton.setVisibility(View.GONE);
    	progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
    	backButton.setVisibility(View.VISIBLE);
    	nextButton.setVisibility(View.VISIBLE);
    	progressBar.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        UiUtils.hideKeyboard(activity);
    }

    /**
     * The null checks let this run before onCreateView has found the views.
     */
    public void hideAllViews() {
        if (backButton != null) backButton.setVisibility(View.GONE);
        if (usernameField != null) usernameField.setVisibility(View.GONE);
        if (passwordField != null) passwordField.setVisibility(View.GONE);
        if (nextButton != null) nextButton.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (launchImage != null) launchImage.setVisibility(View.GONE);
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        activity = (SelvebexMainActivity) getActivity();
		// Pan mode keeps the focused field visible by shifting the window instead of resizing the
		// layout.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		View rootView = inflater.inflate(R.layout.login, container, false);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.login_layout);
        usernameField = (EditText) rootView.findViewById(R.id.username_field);
        passwordField = (EditText) rootView.findViewById(R.id.password_field);
		usernameField.setText(username);
		passwordField.setText(password);
		nextButton = (Button) rootView.findViewById(R.id.next_button);
		backButton = (ImageButton) rootView.findViewById(R.id.back_button);
		launchImage = (ImageView) rootView.findViewById(R.id.launch_image);
		progressBar = (ProgressBar) rootView.findViewById(R.id.login_progress_bar);
		// Tints the spinner white through a color filter on its indeterminate drawable.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        typeface = UiUtils.getRegularTypeface(activity.getApplicationContext());
        
		//Initial focus on username field
        usernameField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                UiUtils.showSoftInput(activity, usernameField);
                ViewTreeObserver obs = usernameField.getViewTreeObserver();
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                    obs.removeOnGlobalLayoutListener(this);
                }else{
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
		applyTypeface(loginLayout);

        nextButton.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
                if (!loggingIn){
                    submitLogin();
                }
            }
        });

        // The keyboard action on the password field submits; it returns false while a login is
        // already running, so the event is not consumed.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UiUtils.hideKeyboard(activity);
                if (!loggingIn) {
                    submitLogin();
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new ImageButton.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		activity.onBackPressed();
                // Disabled right after the back call, so further taps on it do nothing.
                backButton.setEnabled(false);
        	}
        });
		return rootView;
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStart() {
	    super.onStart();
	    ((SelvebexApplication)activity.getApplication()).trackScreen("Login Page");
	}

	@Override
	public void onStop() {
	    super.onStop();
	    // Hides the spinner when the fragment stops; the buttons keep whatever visibility they
	    // had.
	    progressBar.setVisibility(View.INVISIBLE);
	}
}
