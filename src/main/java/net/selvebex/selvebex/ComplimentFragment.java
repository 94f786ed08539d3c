/*
 * Overlay screen for writing a compliment to one user and sending it to the server. newInstance
 * stores the target SelvebexUser in the arguments under "user_data", and onCreate reads it back.
 * onCreateView wires the post button: it sends the text and closes the overlay once the request
 * has been issued. The server's reply arrives later in a callback, after the overlay is already
 * hidden, and that callback only shows toasts or logs out on 401.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

/**
 * A {@link Fragment} subclass
 */

public class ComplimentFragment extends Fragment {
    private View fragmentView;
    private FrameLayout postButton;
    private EditText compText;
    private SelvebexUser user;
    private SelvebexMainActivity activity;
    private Typeface typeface;
    private String accessToken;
    private String userId;

    /**
     * Building the fragment through this method is what puts the target user into the arguments. A
     * fragment made without it has no arguments, so onCreate sets user to null.
     */
    public static ComplimentFragment newInstance(SelvebexUser user) {
        ComplimentFragment fragment_compliment = new ComplimentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_data", user);
        fragment_compliment.setArguments(bundle);
        return fragment_compliment;
    }

    /**
     * Returns true as soon as the request is dispatched and false only when offline. The server's
     * answer cannot change the return value. The message is sent as typed, with no check for empty
     * text.
     */
    private boolean sendCompliment(String msg) {
        boolean success = false;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection.",
                    Toast.LENGTH_SHORT).show();
        } else {
            // user.getId() + "" turns the id into a string whatever its numeric type. This
            // requires user to be non-null.
            SelvebexServerCalls.complimentMurmur(accessToken, userId, user.getId() +"", msg, new JsonCallback() {
                @Override
                public void onResponse(JSONObject json, int status, String... args) {
                    if (status == 401) {
                        Toast.makeText(activity, "Session expired. Please login again.",
                                Toast.LENGTH_SHORT).show();
                        activity.logout();
                    }
                    else if (status == 201) {
                        String msg;
                        try {
                            DebugLog.logInfo("ComplimentFragment", json.toString());
                            msg = json.getString("message");
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Toast.makeText(activity, "Bad connection.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (status == 400) {
                        // A 400 with a null json shows nothing. With a body, it shows the server
                        // message, or "Bad connection" if the message cannot be read.
                        if (json != null) {
                            String msg;
                            try {
                                msg = json.getString("message");
                                UiUtils.showToast(msg, activity);
                            } catch (Exception ex) {
                                UiUtils.showToast("Bad connection", activity);
                            }
                        }
                    }
                    else {
                        Toast.makeText(activity, "Bad connection.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Reaching this line only means the call was started; the outcome is reported later by
            // the callback.
            success = true;
        }
        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (getArguments() != null) ? (SelvebexUser) getArguments().getParcelable("user_data") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View.OnClickListener backlistener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The activity is looked up again at click time instead of reading the field set
                // later in onCreateView.
                SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
                FragmentManagerHelper.hideCompliment(activity);
            }
        };

        OverlayContainer overlay = new OverlayContainer(getActivity(), "Compliment", backlistener);

        // With attachToRoot true, inflate returns the attach point. fragmentView is therefore that
        // container, and the typeface pass and findViewById both search inside it.
        fragmentView = inflater.inflate(R.layout.compliment_fragment, overlay.getAttachPoint(), true);

        // These fields must be set before the post button can be used, because sendCompliment
        // reads the activity, token and user id.
        activity = (SelvebexMainActivity) getActivity();
        accessToken = activity.getAuthToken();
        userId = activity.getSessionUserId();

        typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
        UiUtils.applyTypefaceRecursively(fragmentView, typeface);

        postButton = (FrameLayout) fragmentView.findViewById(R.id.post_compliment);
        compText = (EditText) fragmentView.findViewById(R.id.post_compliment_text);
        // The soft keyboard is requested for the text box here and again in onResume, so it
        // reappears when the screen returns to the foreground.
        UiUtils.showSoftInput(activity, compText);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = compText.getText().toString();
                // The overlay closes only when sendCompliment returned true. When offline, it
                // stays open with the typed text so the user can try again.
                if (sendCompliment(msg)) {
                    FragmentManagerHelper.hideCompliment(activity);
                }
            }
        });

        return overlay;
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.showSoftInput(activity, compText);
    }
}
