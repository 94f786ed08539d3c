/*
 * Builds the account-area screens, each shown inside an OverlayContainer: a settings menu, a
 * deactivation survey, and two pages that load a fixed web address into a WebView. Every fragment
 * casts its host to SelvebexMainActivity in onCreateView and reads authToken, userId and
 * notificationFrequency from it, so that activity is the state these screens share. The settings
 * menu moves between screens through FragmentManagerHelper.showAccountPage by page index. Its
 * server actions go through SelvebexServerCalls with a JsonCallback, and the status code decides
 * the outcome; a 401 from the calls that change settings or check deactivation logs the user out.
 * The survey joins the chosen reasons and any free text into one string and hands it to
 * activity.deactivateAccount.
 */
package net.selvebex.selvebex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.OverlayContainer;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

/**
 * Fragments relating to account settings.
 *
 */
public class AccountFragments {

    /**
     * Fragment that lets the user deactivate his or her account.
     *
     */
	public static class DeactivateFragment extends Fragment {

		/**
		 * Set in onCreateView. submitDeactivation also needs reasonBoxes and otherReasonField from
		 * there, so it can only run once the view has been built.
		 */
		private SelvebexMainActivity activity;

        private Typeface typeface;
		
		/**
		 * Survey labels. Their count sets the size of reasonBoxes, and the checked labels are sent
		 * as plain text, so rewording one changes the reason the server receives.
		 */
		String[] reasons = new String[] {
			"I don't find Selvebex useful.",
			"I don't understand how to use Selvebex.",
			"This is temporary; I'll be back.",
			"I find Selvebex unsafe or sketchy.",
			"There are not enough people on Selvebex."
		};
		
		/**
		 * Parallel to reasons: reasonBoxes[i] shows reasons[i]. It is filled in onCreateView.
		 */
		private CheckBox[] reasonBoxes;
		private EditText otherReasonField;
		
		/**
		 * Appends each checked label followed by a space, then the free text if it holds any
		 * non-whitespace character. For example, the first and third boxes checked with an empty
		 * field give those two labels, each followed by a space. A result that is only whitespace
		 * gets a prompt, a missing network gets a toast, and otherwise the string goes to
		 * deactivateAccount with its trailing space kept.
		 */
		public void submitDeactivation() {
			StringBuilder reason = new StringBuilder() ;
			
			for (int i = 0; i < reasons.length; i++) {
				if (reasonBoxes[i].isChecked()) {
					reason.append(reasons[i] + " ");
				}
			}
			if (otherReasonField.getText().toString().replaceAll("\\s", "").length() > 0) {
				reason.append(otherReasonField.getText().toString());
			}
			
			String reasonString = reason.toString();
			// Whitespace is removed only for this emptiness test. The string passed on below is
			// unchanged.
			if (reasonString.replaceAll("\\s", "").length() == 0) {
				UiUtils.showToast("Please select a reason to deactivate", activity);
			} else if (!NetworkUtils.isNetworkAvailable(activity)) {
				Toast.makeText(activity, "An Internet connection is necessary to deactivate your account.", Toast.LENGTH_SHORT).show();
			} else {
				activity.deactivateAccount(reason.toString());
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup group,
				Bundle savedInstanceState) {
			// The cast assumes the host is always SelvebexMainActivity; any other host throws
			// ClassCastException.
			activity = (SelvebexMainActivity) this.getActivity();

			// Back action for the overlay: returns to account page 0.
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentManagerHelper.showAccountPage(activity, 0);
				}
				
			};
			
			OverlayContainer container = new OverlayContainer(this.getActivity(), "Deactivate", onClickListener);
            // Inflated with attachToRoot set to true, so the layout already sits in the
            // container's attach point, and the container is what onCreateView returns.
            View rootView = inflater.inflate(R.layout.deactivate, container.getAttachPoint(), true);

            typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
            // Runs before the reason rows are added below, so those rows do not get the typeface
            // from it. That is why each checkbox sets the light typeface itself.
            UiUtils.applyTypefaceRecursively(rootView, typeface);
			
			LinearLayout surveyContainer = (LinearLayout) rootView.findViewById(R.id.reasons);
			reasonBoxes = new CheckBox[reasons.length];
			for (int i = 0; i < reasons.length; i++) {
				// Inflated without attaching, so the row gets the container's layout params. It is
				// added only after its listener is set.
				View surveyAnswer = inflater.inflate(R.layout.deactivate_reason, surveyContainer, false);
				final CheckBox checkBox = (CheckBox) surveyAnswer.findViewById(R.id.deactivate_checkbox);
				checkBox.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));
				checkBox.setText(reasons[i]);
				reasonBoxes[i] = checkBox;
				// A tap anywhere on the row toggles its checkbox, not only a tap on the box.
				surveyAnswer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						checkBox.toggle();
					}
				});
                surveyContainer.addView(surveyAnswer);
            }
			
			Button deactivateButton = (Button) rootView.findViewById(R.id.deactivate_button);
            deactivateButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					submitDeactivation();
				}
				
			});
            
            // Looked up after the listeners are set. That order works because submitDeactivation
            // reads this field only when the button is clicked.
            otherReasonField = (EditText) rootView.findViewById(R.id.other_reason);
            
			return container;
		}
        
	}

    /**
     * Fragment for viewing FAQ's
     *
     */
	public static class FaqFragment extends Fragment {

        private WebView webView;
		
		private SelvebexMainActivity activity;
		/**
		 * Loaded on every onCreateView, so a recreated view fetches the page again.
		 */
		private String faqUrl = "https://app.example/faq/";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup group,
				Bundle savedInstanceState) {
			activity = (SelvebexMainActivity) this.getActivity();

            // Back action for the overlay: returns to account page 0, the same as the other pages
            // here.
            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showAccountPage(activity, 0);
                }
                
            };
            
            OverlayContainer container = new OverlayContainer(this.getActivity(), "What is Selvebex?", onClickListener);
            // Shares the simple_webview_layout with TermsFragment. The WebView is found by the
            // same id in both.
            View rootView = inflater.inflate(R.layout.simple_webview_layout, container.getAttachPoint(), true);
            webView = (WebView) rootView.findViewById(R.id.webView);

            webView.loadUrl(faqUrl);
            
            return container;
        }
        
	}

    /**
     * Fragment for viewing terms of condition.
     *
     */
	public static class TermsFragment extends Fragment {

        private WebView webView;
		
		private SelvebexMainActivity activity;
		/**
		 * Fixed address loaded each time the view is created.
		 */
		private String termsUrl = "https://app.example/terms/";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup group,
				Bundle savedInstanceState) {
			activity = (SelvebexMainActivity) this.getActivity();

            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManagerHelper.showAccountPage(activity, 0);
                }
                
            };
            // Same layout and back behaviour as FaqFragment, with a different title and address.
            OverlayContainer container = new OverlayContainer(this.getActivity(), "Terms", onClickListener);
            View rootView = inflater.inflate(R.layout.simple_webview_layout, container.getAttachPoint(), true);
            webView = (WebView) rootView.findViewById(R.id.webView);

            webView.loadUrl(termsUrl);
            
            return container;
        }
        
	}

    /**
     * Fragment for the settings screen.
     *
     */
	public static class SettingsFragment extends Fragment {

		private FrameLayout termsButton;
		private FrameLayout contactButton;
		private FrameLayout faqButton;
		private FrameLayout deactivateButton;
		private FrameLayout logoutButton;
		private FrameLayout notificationSettingsButton;
		private FrameLayout hiddenAlertsButton;
		/**
		 * Shown while the canDeactivate request is pending and hidden again when its non-401
		 * response arrives.
		 */
		private View deactivateProgress;
		private TextView notificationSettingsLabel;
		
		private SelvebexMainActivity activity;

        private Typeface typeface;
		/**
		 * Guards the Deactivate row: while it is true, taps on the row do nothing. It is set when
		 * the canDeactivate request starts and cleared in the callback's non-401 branch.
		 */
		private boolean deactivating = false;

		/**
		 * Maps the chosen label to the server value ALL, NIGHTLY or WEEKLY and stores it in
		 * activity.notificationFrequency before sending. The label on screen changes only on a 204
		 * response.
		 */
		public void showNotificationSettings() {
			// The chosen label is matched by its text below, so these strings and the three
			// comparisons must stay the same; a label with no match leaves preference empty.
			final String[] items = {"Show All", "Nightly Recaps", "Weekly Recaps"};
			AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
			builder.setTitle("Push Notification Settings")
			.setItems(items, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   if (!NetworkUtils.isNetworkAvailable(activity)) {
			        		   Toast.makeText(activity, "An Internet connection is necessary to set your push notification settings.", Toast.LENGTH_SHORT).show();
			        		   dialog.cancel();
			        	   } else {
			        		   String preference = "";
			        		   if (items[which].equals("Show All")) {
			        			   preference = "ALL";
			        		   } else if (items[which].equals("Nightly Recaps")) {
			        			   preference = "NIGHTLY";
			        		   } else if (items[which].equals("Weekly Recaps")) {
			        			   preference = "WEEKLY";
			        		   }
			        		   
			        		   // Stored before the request, so activity.notificationFrequency holds the new
			        		   // choice whatever the response turns out to be.
			        		   activity.notificationFrequency = preference;

                                // The three true flags are sent unchanged on each call; only
                                // preference depends on the choice.
                                SelvebexServerCalls.setNotificationSettings(activity.authToken, activity.userId, true, true, true, preference, new JsonCallback() {

                                    @Override
                                    public void onResponse(JSONObject response, int statusCode, String... args) {
                                        if (statusCode == 401) {
                                            Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                            activity.logout();
                                        } else if (statusCode == 204) {
                                            // Built from activity.notificationFrequency, which was
                                            // set before the request, so the label shows the
                                            // chosen value; NIGHTLY displays as Nightly.
                                            notificationSettingsLabel.setText("Notification Settings:   " + activity.notificationFrequency.charAt(0) + activity.notificationFrequency.substring(1).toLowerCase());
                                            UiUtils.showToast("Push notification preference updated successfully.", activity);
                                        } else {
                                            UiUtils.showToast("Error changing preference, please try again.", activity);
                                        }

                                    }

			        		   });
			        		   
			        	   		}

			           		}
				       }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					      	   	public void onClick(DialogInterface dialog, int which) {
					      		   dialog.cancel();
					      	   	}
					       });
			UiUtils.showStyledDialog(builder);

		}
		
		public void showHiddenAlerts() {
			// From Today is sent as recent and All as all.
			final String[] items = {"From Today", "All"};
			AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
			builder.setTitle("Show Hidden Alerts")
			.setItems(items, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   if (!NetworkUtils.isNetworkAvailable(activity)) {
			        		   Toast.makeText(activity, "An Internet connection is necessary to set your push notification settings.", Toast.LENGTH_SHORT).show();
			        		   dialog.cancel();
			        	   } else {
			        		   String preference = "";
			        		   if (items[which].equals("From Today")) {
			        			   preference = "recent";
			        		   } else if (items[which].equals("All")) {
			        			   preference = "all";
			        		   }
			        		   
			        		   SelvebexServerCalls.unhideAlert(activity.authToken, activity.userId, preference, new JsonCallback() {

                                   @Override
                                   public void onResponse(JSONObject response, int statusCode, String... args) {
                                       if (statusCode == 401) {
                                           Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                           activity.logout();
                                       } else if (statusCode == 204) {
                                           try {
                                               UiUtils.showToast("Alerts unhidden.", activity);
                                               // Only sets needsRefresh on the activity for a later
                                               // reload; this screen shows nothing new beyond the
                                               // toast.
                                               activity.needsRefresh = true;
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                       } else {
                                           UiUtils.showToast("Error unhidden, please try again.", activity);
                                       }

                                   }

			        		   });
			        	   		}

			           		}
				       }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					      	   	public void onClick(DialogInterface dialog, int which) {
					      		   dialog.cancel();
					      	   	}
					       });
			UiUtils.showStyledDialog(builder);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup group,
				Bundle savedInstanceState) {
			activity = (SelvebexMainActivity) this.getActivity();

            // Back action for the Settings overlay.
            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the other overlays, closing Settings hides the account page instead of
                    // switching to page 0.
                    FragmentManagerHelper.hideAccountPage(activity);
                }
                
            };
            
            OverlayContainer container = new OverlayContainer(this.getActivity(), "Settings", onClickListener);

            // Inflated straight into the container's attach point, and the container is returned
            // at the end.
            View rootView = inflater.inflate(R.layout.settings, container.getAttachPoint(), true);

            typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
            // Applied once to the whole inflated tree, before any text is changed below.
            UiUtils.applyTypefaceRecursively(rootView, typeface);

            termsButton = (FrameLayout) rootView.findViewById(R.id.terms);
            contactButton = (FrameLayout) rootView.findViewById(R.id.contact);
            faqButton = (FrameLayout) rootView.findViewById(R.id.faq);
            deactivateButton = (FrameLayout) rootView.findViewById(R.id.deactivate);
            deactivateProgress = rootView.findViewById(R.id.deactivate_progress);
            logoutButton = (FrameLayout) rootView.findViewById(R.id.logout);
            notificationSettingsButton = (FrameLayout) rootView.findViewById(R.id.notification_settings);
            
            // Looked up before the settings request below, because that request's callback writes
            // to this label.
            notificationSettingsLabel = (TextView) rootView.findViewById(R.id.notifications_settings_label);

            // Asynchronous. activity.notificationFrequency is replaced only when the response has both
            // keys; otherwise the exception is caught and the old value stays.
            SelvebexServerCalls.getNotificationSettings(activity.authToken, activity.userId, new JsonCallback() {

                @Override
                public void onResponse(JSONObject response, int statusCode, String... args) {
                    try {
                        JSONObject prefs = response.getJSONObject("push_notification_preferences");
                        String currentSetting = prefs.getString("notification_frequency");
                        activity.notificationFrequency = currentSetting;
                        notificationSettingsLabel.setText("Notification Settings:   " + currentSetting.charAt(0) + currentSetting.substring(1).toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
            
            // Uses whatever activity.notificationFrequency holds at this moment. It must be non-empty, or
            // charAt(0) throws; WEEKLY displays as Weekly.
            notificationSettingsLabel.setText("Notification Settings:   " + activity.notificationFrequency.charAt(0) + activity.notificationFrequency.substring(1).toLowerCase());
            
            // Looked up after the label is set; its listener is attached near the end, with the
            // others.
            hiddenAlertsButton = (FrameLayout) rootView.findViewById(R.id.hidden_alerts);
            
            termsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Account page indices used from this screen: 2 for terms, 3 for FAQ, 4 after
                    // deactivation is allowed.
                    FragmentManagerHelper.showAccountPage(activity, 2);
				}
				
			});
            faqButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentManagerHelper.showAccountPage(activity, 3);
				}
				
			});
            
            contactButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Sends an email intent with the message/rfc822 type and one recipient. The
					// chooser lets the user pick an app, and ActivityNotFoundException is caught
					// when no app can take the intent.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@app.example"});

					try {
					    startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						UiUtils.showToast("There are no email clients installed.", activity);
					}
				}
            	
            });
            
            deactivateButton.setOnClickListener(new OnClickListener() {
            	
				@Override
				public void onClick(View arg0) {
					// Ignores taps while a check is pending, so only one canDeactivate request
					// runs at a time.
					if (!deactivating) {
						AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
						builder.setMessage("Deactivate your account?")
							   .setPositiveButton("Deactivate", new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface dialog, int id) {
			        				   if (!NetworkUtils.isNetworkAvailable(activity)) {
			        					   Toast.makeText(activity, "An Internet connection is necessary to deactivate your account.", Toast.LENGTH_SHORT).show();
			        					   dialog.cancel();
			        				   } else {
			        				   		// The flag and the progress view are set before the
			        				   		// request. The callback's non-401 branch resets them.
			        				   		deactivating = true;
			        				   		deactivateProgress.setVisibility(View.VISIBLE);
                                            SelvebexServerCalls.canDeactivate(activity.authToken, activity.userId, new JsonCallback() {

                                                @Override
                                                public void onResponse(JSONObject response, int statusCode, String... args) {
                                                    if (statusCode == 401) {
                                                        Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                                                        activity.logout();
                                                    } else {
                                                        // 200 moves on to account page 4. Any other code shows
                                                        // the response's message field, or a fallback text
                                                        // when the field is absent.
                                                        if (statusCode == 200) {
                                                            FragmentManagerHelper.showAccountPage(activity, 4);
                                                        } else {
                                                            try {
                                                                UiUtils.showToast(response.getString("message"), activity);
                                                            } catch (Exception e) {
                                                                UiUtils.showToast("Error deactivating account. Please try again or contact us.", activity);
                                                            }
                                                        }
                                                        deactivating = false;
                                                        deactivateProgress.setVisibility(View.INVISIBLE);
                                                    }
                                                }

                                            });
				        			   // Closes the confirmation dialog at once; the result
				        			   // arrives later through the callback.
				        			   dialog.cancel();
			        				   }
			        			   	}
			        			   })
						       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        				   public void onClick(DialogInterface dialog, int id) {
			        					   dialog.cancel();
			        				   }
						       });
						UiUtils.showStyledDialog(builder);
					}
				}
            	
            });
            
            notificationSettingsButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Opens the frequency dialog; the change is saved only if the user picks an
					// item.
					showNotificationSettings();
				}
				
			});

			hiddenAlertsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the dialog for unhiding alerts.
					showHiddenAlerts();
				}

			});

            logoutButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs out right away, with no confirmation dialog.
					activity.logout();
				}
            	
            });
            
            return container;
        }

	}

}
