/*
 * Collects a first and last name for a new email signup and sends them, with an email and a code,
 * to SelvebexServerCalls.signup. The email and code come from the two-argument constructor.
 * onActivityCreated reads deep-link arguments if both are present; otherwise it tries to prefill
 * the names from the device owner's profile in the contacts provider. The submitting flag keeps
 * the Next button and the keyboard action from starting a second request while one is pending, and
 * showProgress and hideProgress swap the buttons for a spinner around it. On a 201 response the
 * fragment stores the email as activity.pendingLink, logs an event, closes itself and opens email
 * login.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.UiUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The screen where new users collect their info of first name and last name when
 * signing up with an email address.
 *
 */
public class SignupFragment extends Fragment {

    /**
     * Log tag for the DebugLog calls in this class.
     */
    private final String tag = "SignupFragment";

	private SelvebexMainActivity activity;
	
	private EditText firstNameField;
	private EditText lastNameField;
	private Button nextButton;
	private ImageButton backButton;
	private ProgressBar progressBar;

    private Typeface typeface;

	/**
	 * Set when a signup request starts and cleared when its response has been handled. Both submit
	 * paths check it first.
	 */
	private boolean submitting = false;
    /**
     * Empty unless the two-argument constructor was used. submitSignup sends them as they are.
     */
    private String email = "";
    private String code = "";

    /**
     * Used for getting first/last names from the user's profile.
     *
     */
    public static class ContactNames {
        
        private List<String> emails = new ArrayList<String>();
        private List<String> phones = new ArrayList<String>();
        private List<String> firstNames = new ArrayList<String>();
        private List<String> lastNames = new ArrayList<String>();
        private List<String> photos = new ArrayList<String>();
        
        public List<String> getFirstNames() {
            return firstNames;
        }
        
        public void addFirstName(String firstName) {
            if (firstName != null) {
                this.firstNames.add(firstName);
            }
        }

        public List<String> getLastNames() {
            return lastNames;
        }
        
        public void addLastName(String lastName) {
            if (lastName != null) {
                this.lastNames.add(lastName);
            }
        }
        
    }

    /**
     * Cursor column indexes follow this array. prefillNameFromProfile reads index 2 as the family
     * name (DATA3), 3 as the given name (DATA2) and 7 as the MIME type.
     */
    private static interface ContactsColumns {
        public static final String[] PROJECTION = new String[] {
            ContactsContract.Data.DATA1,
            ContactsContract.Data.IS_PRIMARY,
            ContactsContract.Data.DATA3, //Last Name
            ContactsContract.Data.DATA2, //First Name
            ContactsContract.CommonDataKinds.Phone.NUMBER, //phone
            ContactsContract.Data.IS_PRIMARY, //phone primary
            ContactsContract.CommonDataKinds.Photo.PHOTO_URI, //photo
            ContactsContract.Data.MIMETYPE
        };
    }
	
	public SignupFragment() {
		super();
	}

    /**
     * Supplies the email and code that submitSignup sends and that become pendingLink after a
     * successful signup.
     */
    public SignupFragment(String email, String code) {
        super();
        this.email = email;
        this.code = code;
    }

    /**
     * Queries the profile's data rows of four MIME types, primary rows first, and collects names
     * only from structured-name rows. It fills the fields with the first given and family names,
     * but only when both exist and neither contains a space; a family name such as de Luca leaves
     * both fields untouched. It writes to the name fields, so it must run after onCreateView.
     */
    private void prefillNameFromProfile(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor finalCursor = cr.query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"), ContactsColumns.PROJECTION, "mimetype=? OR mimetype=? OR mimetype=? OR mimetype=?",
                new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                              ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                              ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                              ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}
                              , "is_primary DESC");
        // query returns null when the profile provider is not available.
        if (finalCursor == null) return;
        DebugLog.logInfo(tag, "cursor about to be read");
        ContactNames contactNames = new ContactNames();
        // Read the contacts cursor
        while (finalCursor.moveToNext()) {
            
            // Only structured-name rows add names; email, phone and photo rows are read and
            // skipped.
            if(finalCursor.getString(7).equals(StructuredName.CONTENT_ITEM_TYPE)) {
                contactNames.addFirstName(finalCursor.getString(3));
                contactNames.addLastName(finalCursor.getString(2));
            }
        }
        finalCursor.close();
        // Logs the first name pair before the space check below.
        if (contactNames.getFirstNames().size() > 0 && contactNames.getLastNames().size() > 0) DebugLog.logInfo(tag, contactNames.getFirstNames().get(0) + "-" + contactNames.getLastNames().get(0));
        if (contactNames.getFirstNames().size() > 0 && contactNames.getLastNames().size() > 0 && !contactNames.getFirstNames().get(0).contains(" ") && !contactNames.getLastNames().get(0).contains(" ")) {
            firstNameField.setText(contactNames.getFirstNames().get(0));
            lastNameField.setText(contactNames.getLastNames().get(0));
        }
    }

    /**
     * Trims both names, then checks the network, the first name and the last name in that order,
     * stopping at the first failure with a toast. Only when all three pass does it hide the
     * keyboard, show progress and send the request.
     */
    private void submitSignup() {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();

		if (!NetworkUtils.isNetworkAvailable(activity)) {
            UiUtils.showToast("No internet connection.", activity);
		} else if (firstName.equals("")) {
            UiUtils.showToast("Please enter a first name.", activity);
		} else if (lastName.equals("")) {
            UiUtils.showToast("Please enter a last name.", activity);
		} else {
			hideKeyboard();
			// Set before the request. The callback flips it, which returns it to false, since
			// nothing else changes it while the request is pending.
			submitting = true;
			showProgress();

            SelvebexServerCalls.signup(email, code, firstName, lastName,
                    new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response, int statusCode, String... args) {
                        // A 400 shows the server's message field, or a generic text if that field
                        // cannot be read.
                        if (statusCode == 400) {
                            try {
                                UiUtils.showToast(response.getString("message"), activity);
                            } catch (Exception e) {
                                UiUtils.showToast("Unexpected error occurred.", activity);
                            }
                        } else {
                            if (statusCode == 201) {
                                try {
                                    String message = response.getString("message");
                                    UiUtils.showToast(message, activity);
                                    if (statusCode == 201) {
                                        //Signup successful
                                        activity.pendingLink= email;

                                        Bundle parameters = new Bundle();
                                        parameters.putString("email", email);
                                        activity.appEventsLogger.logEvent("STARTED_REGISTRATION", parameters);

                                        // Closes signup first, then opens email login with the
                                        // address prefilled.
                                        FragmentManagerHelper.closeSignup(activity);
                                        FragmentManagerHelper.showEmailLoginDefault(activity, email);
                                    }
                                } catch (Exception e) {
                                    UiUtils.showToast("Unexpected error occurred.", activity);
                                }
                            } else {
                                UiUtils.showToast("Unexpected error occurred.", activity);
                            }
                        }

                        // Runs for every status code, so the buttons come back after a failure as
                        // well.
                        hideProgress();
                        submitting = !submitting;
                    }
                });
		}
	}

    public String getEmail() {
        return email;
    }

	/**
	 * Walks the view tree recursively. Every view that is not an EditText or a Button gets a touch
	 * listener that hides the keyboard and returns false, so the touch still reaches the view.
	 * Every TextView, including EditText and Button subclasses, gets the regular typeface.
	 */
	public void applyTypeface(View v) {
		if (!(v instanceof EditText) && !(v instanceof Button)) {
			v.setOnTouchListener(new OnTouchListener() {
				@Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View arg0, MotionEvent arg1) {
					hideKeyboard();
					return false;
				}
			});
		}
		if (v instanceof TextView) {
			((TextView) v).setTypeface(typeface, Typeface.NORMAL);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++){
				applyTypeface(((ViewGroup)v).getChildAt(i));
			}
		}
		
	}

	/**
	 * Hides both buttons while the request runs, so neither navigation nor a second submit is
	 * possible from them.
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
     * Runs after onCreateView, so the name fields already exist when prefillNameFromProfile fills
     * them.
     */
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        String encodedEmail = null;
        String encodedCode = null;
        if (this.getArguments() != null) encodedEmail= this.getArguments().getString("DEEPLINK_EMAIL");
        if (this.getArguments() != null) encodedCode= this.getArguments().getString("DEEPLINK_CODE");

        // Takes this branch only when both arguments are present. Either one alone falls through
        // to the profile prefill.
        if (encodedEmail != null && encodedCode != null) {
            try {
                String decodedEmail = URLDecoder.decode(encodedEmail, "UTF-8");
                String decodedCode = URLDecoder.decode(encodedCode, "UTF-8");
                // The URL-decoded email becomes pendingLink. A decoding failure is only logged,
                // and pendingLink is left as it was.
                activity.pendingLink = decodedEmail;
            } catch (Exception e) {
                DebugLog.logWarning(tag, "error handling deep link content");
            };
        } else {
            prefillNameFromProfile(activity);
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (SelvebexMainActivity) this.getActivity();

        // Pans the window instead of resizing it when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View rootView = inflater.inflate(R.layout.signup, container, false);
		firstNameField = (EditText) rootView.findViewById(R.id.first_field);
		lastNameField = (EditText) rootView.findViewById(R.id.last_field);
		nextButton = (Button) rootView.findViewById(R.id.next_button);
		backButton = (ImageButton) rootView.findViewById(R.id.back_button);
		progressBar = (ProgressBar) rootView.findViewById(R.id.signup_progress_bar);
		// Tints the spinner white through a color filter on its indeterminate drawable.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        typeface = UiUtils.getRegularTypeface(activity.getApplicationContext());

        //Auto-popup the keyboard
        firstNameField.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi") //The API version is checked.
                    public void onGlobalLayout() {

                        UiUtils.showSoftInput(activity, firstNameField);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            firstNameField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            firstNameField.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        // Applied after the typeface is loaded above; the touch listeners it adds hide the
        // keyboard when the user taps outside the fields.
        applyTypeface(rootView.findViewById(R.id.signup_layout));


		nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			    if (!submitting) {
                    submitSignup();
				}
			}				
		});

        // Any editor action on the last name field hides the keyboard and submits. It reports the
        // action as handled only if a new submission started.
        lastNameField.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                UiUtils.hideKeyboard(activity);

                if (!submitting) {
                    submitSignup();
                    handled = true;
                }

                return handled;
            }
        });

		// Disables the button after going back, so repeated taps do not call onBackPressed again.
		backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				activity.onBackPressed();
				backButton.setEnabled(false);
			}
		});
		
		return rootView;
	}
}
