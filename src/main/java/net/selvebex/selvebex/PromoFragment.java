/*
 * Shows a promo code form and sends the entered code to the server. onCreateView inflates the
 * layout, looks up its views, sets the light typeface on every view in the tree and wires the
 * submit and cancel buttons. Submit passes the field's text to submitPromoCode, which checks the
 * network and the input before sending, and its callback turns each status code into a toast. The
 * activity field is set in onCreateView and used by every other method, so none of them can run
 * before it. A one-shot layout listener raises the soft keyboard once the form is first laid out.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

/**
 * Promo code entry screen. It must be hosted by SelvebexMainActivity, because onCreateView casts
 * the host to that class. It closes itself only after a 201 response that carries a message, or on
 * cancel.
 */
public class PromoFragment extends Fragment {
    /**
     * Set in onCreateView; toasts, keyboard hiding and hidePromo all go through it.
     */
    private SelvebexMainActivity activity;
    private FrameLayout promoLayout;
    private Button submitButton;
    private Button cancelButton;
    private EditText promoCodeField;
    private TextView titleView;
    /**
     * Must be loaded before applyTypeface runs, which is why onCreateView assigns it first.
     */
    private Typeface typeface;

    private final String TAG = "PromoFragment";

    public void hideKeyboard() {
        UiUtils.hideKeyboard(activity);
    }

    /**
     * Walks the view tree depth-first from v, so one call on the root layout covers every
     * descendant.
     */
    public void applyTypeface(View v) {
        if (!(v instanceof EditText) && !(v instanceof Button)) {
            // Tapping anything other than a text field or button hides the keyboard, so touching
            // empty space dismisses it.
            v.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally.
                    return false;
                }
            });
        }

        // EditText and Button are TextView subclasses, so they get the typeface here even though
        // they skip the touch listener.
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface, Typeface.NORMAL);
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                applyTypeface(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public void submitPromoCode(final String code) {
        // The network check comes first, so an empty code with no connection shows the connection
        // message, not the empty-code one.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();

        } else if (code.length() == 0) {
            Toast.makeText(activity, "Please enter a promo code.", Toast.LENGTH_SHORT).show();
        } else {
            SelvebexServerCalls.sendPromoCode(code, new JsonCallback() {
                @Override
                public void onResponse(JSONObject json, int statusCode, String... responseInfo) {
                    // A 400 shows the server's message; a null json or one without "message"
                    // throws and falls back to "Bad Connection."
                    if (statusCode == 400) {
                        try {
                            Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, "Bad Connection.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (statusCode == 201) {
                        if (json != null) {
                            DebugLog.logInfo(TAG, json.toString());
                        } else {
                            DebugLog.logInfo(TAG, "json is null");
                        }
                        // With a null json or no "message", getString throws before hidePromo, so
                        // the screen stays open and the catch only logs.
                        try {
                            Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                            FragmentManagerHelper.hidePromo(activity);
                        } catch (Exception e) {
                            DebugLog.logInfo(TAG, "Issue getting activation json");
                        }
                    } else {
                        // Any status other than 400 or 201 gets this generic toast, and the screen
                        // stays open.
                        Toast.makeText(activity, "Bad Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before anything else so every later step can use the host activity.
        activity = (SelvebexMainActivity) getActivity();
        View promoView = inflater.inflate(R.layout.promo_view, container, false);
        promoLayout = (FrameLayout) promoView.findViewById(R.id.promo_layout);
        submitButton = (Button) promoView.findViewById(R.id.submit_button);
        cancelButton = (Button) promoView.findViewById(R.id.cancel);
        promoCodeField = (EditText) promoView.findViewById(R.id.promo_code_field);
        titleView = (TextView) promoView.findViewById(R.id.promo_title);

        // Keeps the layout's own title unless the activity has a promo code message to show.
        if (activity.promoCodeMessage != null) {
            titleView.setText(activity.promoCodeMessage);
        }

        typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
        // Applied to the root layout so the typeface and touch listeners reach all child views.
        applyTypeface(promoLayout);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = promoCodeField.getText().toString();
                submitPromoCode(code);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManagerHelper.hidePromo(activity);
                UiUtils.hideKeyboard(activity);
            }
        });

        // Show the keyboard once after the first layout, then stop listening
        promoCodeField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Called from the first layout pass, so the field is attached and measured before
                // the keyboard is requested.
                UiUtils.showSoftInput(activity, promoCodeField);
                ViewTreeObserver observer = promoCodeField.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16; older releases use the
                // earlier removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(this);
                } else {
                    observer.removeGlobalOnLayoutListener(this);
                }
            }
        });

        return promoView;
    }
}
