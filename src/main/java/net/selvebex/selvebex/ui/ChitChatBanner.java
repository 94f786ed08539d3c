/*
 * Shows the user's ChitChat state in a banner and acts on it. The state is the hosting activity's
 * pendingChitChatState: 0 for none, 1 for waiting in the queue and 2 for chatting. A tap in state
 * 0 asks for confirmation and then asks the server to start a ChitChat; a tap in state 2 opens the
 * ChitChat screen. The cancel button leaves the queue in state 1, or ends the chat after
 * confirmation in state 2. setupViews wires these listeners and sets the header, subtitle and
 * cancel button for the current state, and refresh runs it again.
 */
package net.selvebex.selvebex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;

import org.json.JSONObject;

public class ChitChatBanner extends LinearLayout {

    /**
     * Indexed by pendingChitChatState, so the entries must stay in the order 0, 1, 2. The same
     * holds for subtitles, whose third entry is completed with the other user's school.
     */
    private static final String[] headers = new String[] {
            "Start a ChitChat!",
            "Waiting to ChitChat",
            "Continue ChitChat",
    };

    private static final String[] subtitles = new String[] {
            "Anonymously Chat 1 on 1",
            "We'll match you soon",
            "Chatting with a ",
    };

    private final String logTag = "ChitChatBanner";
    /**
     * Guards the banner's click handler against re-entry. It is cleared at the end of that same
     * handler, before the dialog is answered or any response arrives.
     */
    private boolean busy = false;

    public ChitChatBanner(Context context) {
        super(context);

        // In the layout editor the context is not a SelvebexMainActivity and the cast in
        // setupViews would fail, so only the layout is inflated there.
        initLayout(context);
        if (!isInEditMode())
            setupViews(context);
    }

	private void initLayout(Context context) {
        View.inflate(context, R.layout.chit_chat_banner, this);
	}

    /**
     * The cast requires a SelvebexMainActivity as context. Each call sets the banner and cancel
     * listeners again, replacing the previous ones, so repeated refreshes do not stack handlers.
     */
    private void setupViews(final Context context) {
        UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(context.getApplicationContext()));
        final SelvebexMainActivity activity = (SelvebexMainActivity)context;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy)
                    return;

                busy = true;
                // 0: no chitchat, 1: waiting in the queue, 2: chatting
                switch (activity.pendingChitChatState) {
                    case 0:

                        // show a confirm dialog
                        new MaterialDialog.Builder(activity)
                                .title("Join the Queue")
                                .content("Anonymously chat with another student on Selvebex")
                                .positiveText("ChitChat")
                                .negativeText("Not Now")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
					                	
										// Without a network only a toast is shown, and the state
										// is left unchanged.
										if (!NetworkUtils.isNetworkAvailable(activity)) {
					                        Toast.makeText(activity, "No Internet Connection.",
					                                Toast.LENGTH_SHORT).show();
					                    }
					                    else {
						                    SelvebexServerCalls
						                            .startChitChat(activity.authToken, activity.userId, new JsonCallback() {
						                            @Override
						                            public void onResponse(JSONObject json, int statusCode, String ... args) {
						                                        if (json != null) {
						                                            DebugLog.logInfo(logTag, "startChitChat: " + json.toString());
						                                        }
						
						                                        // Statuses 201, 400 and 401 are silent here. Any
						                                        // other status shows error_message and resets the
						                                        // state to 0, undoing the switch to 1 made below. If
						                                        // json is null or lacks that field, "Bad
						                                        // Connection." is shown and the state is left as it
						                                        // is.
						                                        if (statusCode != 201 && statusCode != 400 && statusCode != 401) {
						                                            try {
						                                                UiUtils
						                                                        .showToast(json.getString("error_message"), activity);
						
						                                                activity.pendingChitChatState = 0;
						                                                activity.tabsViewPager.clearMessagingTab();
						                                            } catch (Exception e) {
						                                                UiUtils.showToast("Bad Connection.", activity);
						                                            }
						                                        }
						                                    }
						                            });
						
						                    //Regardless of the success of the server call we will display the pending state
						                    activity.pendingChitChatState = 1;
						                    // State 1 is set as soon as the request is sent,
						                    // before any response, so the banner can show waiting
						                    // at once; an error response handled above sets it
						                    // back to 0.
						                    activity.tabsViewPager.clearMessagingTab();
					                    }
									}
							}).show();
                        break;

                    case 2:
                        // Chatting: opens the ChitChat screen instead of asking anything.
                        FragmentManagerHelper.showChitChat(activity);
                        break;
                }

                busy = false;
            }
        });

        TextView tvHeader = (TextView) findViewById(R.id.chitchat_header);
        TextView tvSubtitle = (TextView) findViewById(R.id.chitchat_subtitle);
        View cancelButton = findViewById(R.id.chitchat_x);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 1 the queue is left without confirmation. The local state becomes 0
                // without waiting for the server, whose reply is only logged.
                if(activity.pendingChitChatState == 1) {
                    //Tell the server we are canceling the queue
                    SelvebexServerCalls.deleteChitChat(activity.authToken, activity.userId, new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject json, int statusCode, String ... args) {
                            DebugLog.logInfo(logTag, "delete chitchat");
                            if (json != null) {
                                DebugLog.logInfo(logTag, "deleteChitChat: " + json.toString());
                            }
                        }
                    });

                    if (activity != null) {
                        activity.pendingChitChatState = 0;
                    }
                }
                else if (activity.pendingChitChatState == 2) {
                    // In state 2 the state changes only when Yes is pressed; Cancel leaves
                    // everything as it was.
                    AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
                    builder.setMessage("End this conversation?")
                           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {

                                   //Tell the server we are ending the conversation
                                   SelvebexServerCalls.deleteChitChat(activity.authToken, activity.userId, new JsonCallback() {
                                       @Override
                                       public void onResponse(JSONObject json, int statusCode, String ... args) {
                                           DebugLog.logInfo(logTag, "delete chitchat");
                                           if (json != null) {
                                               DebugLog.logInfo(logTag, "deleteChitChat: " + json.toString());
                                           }
                                       }
                                   });
                                   if (activity != null) {
                                       activity.pendingChitChatState = 0;
                                       activity.tabsViewPager.clearMessagingTab();
                                   }
                               }
                           })
                           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.cancel();
                               }
                           });
                    builder.create().show();
                }
                // Runs right after the tap. In state 1 it already shows state 0. In state 2 it
                // runs while the dialog is still open, so the banner keeps showing state 2 after
                // Yes until something refreshes it.
                refresh();
            }
        });

        // Header and subtitle come from the arrays indexed by state. In state 2 with
        // otherUserSchool "State", the subtitle reads "Chatting with a State student!". The cancel
        // button is visible only in states 1 and 2.
        if (activity.pendingChitChatState >= 0) {
        	tvHeader.setText(headers[activity.pendingChitChatState]);
            if (activity.pendingChitChatState == 2) {
                tvSubtitle.setText(subtitles[activity.pendingChitChatState] + activity.otherUserSchool + " student!");
            } else {
                tvSubtitle.setText(subtitles[activity.pendingChitChatState]);
            }
        	if(activity.pendingChitChatState == 1 ||
                    activity.pendingChitChatState == 2){
        		cancelButton.setVisibility(View.VISIBLE);
            }
        	else {
        		cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the banner for the activity's current state and re-registers its listeners.
     */
    public void refresh() {
        setupViews(getContext());
    }
}
