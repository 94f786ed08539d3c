/*
 * Runs one anonymous ChitChat conversation screen: it loads message history from the server in
 * pages, shows sent, received and admin-prompt rows in a ListView, and sends new messages, typing
 * status, prompts, friend requests and restart requests through SelvebexServerCalls. onCreateView
 * must run first, since it sets activity, the views and the adapter that every other method uses.
 * loadConversation fills the adapter and sets conversationLoaded, which gates scroll paging,
 * incoming messages from onMessageReceived and the friends button. Sent messages are added at once
 * and marked failed with setRead(true) when the server call fails, so a tap can resend them.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.emoji.Emoji;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.auxiliary.PusherUtils;
import net.selvebex.selvebex.auxiliary.RecentEmojiManager;
import net.selvebex.selvebex.framework.PrivateMessage;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment showing a ChitChat conversation.
 */
public class ChitChatFragment extends Fragment {
	private SelvebexMainActivity activity;

	private final String logTag = "ChitChatFragment";
	private ViewGroup rootView;

	private ListView messagesView;
	private MessageAdapter adapter;
	private EmojiEditText textInput;
	private View progressView;

	private Button promptButton;

	private ImageButton friendsButton;
	private View nextButton;
	private ImageButton emojiButton;
	private View typingView;
	private View loadEarlierProgress;

	private com.vanniktech.emoji.EmojiPopup emojiPopup;
	private RecentEmojiManager emojiHandler;

	/**
	 * Set by showAdminMessage; when present, onCreateView shows this single row instead of loading
	 * history, and onResume leaves the list alone.
	 */
	private PrivateMessage adminMessage;

	/**
	 * Kept so a newer prompt request or an arriving message can cancel the "Loading prompt..."
	 * toast.
	 */
	private Toast promptToast;
	/**
	 * Last typing state sent to the server, so the text watcher sends only on a change between
	 * typing and not typing.
	 */
	private boolean typingSent = false;
	/**
	 * Blocks a second prompt request while one is pending; every response path in loadPrompt
	 * resets it.
	 */
	private boolean promptLoading = false;

	/**
	 * False until a history page is loaded or an admin row is shown; until then scroll paging,
	 * incoming messages and friend clicks are ignored.
	 */
	private boolean conversationLoaded = false;
	/**
	 * Set when the server returns an empty page or an admin message is shown, which stops the
	 * scroll listener from asking for earlier pages.
	 */
	private boolean reachedEnd = false;
	@SuppressWarnings("deprecation")
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		@SuppressWarnings("deprecation")
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Position 0 is the "load earlier" header row, so this fires when the user scrolls to
			// the top of a list that has rows; the flags keep it to one request at a time and no
			// requests after the last page.
			if (!reachedEnd && !loadingMessages && conversationLoaded
					&& (firstVisibleItem == 0) && (visibleItemCount != 0)) {

				loadEarlierProgress.setVisibility(View.VISIBLE);
				loadConversation();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	private long lastPauseTime = -1;
	private long refreshInterval = 3600000;

	/**
	 * True while a conversation request is pending; reset at the end of every response, including
	 * errors and 401.
	 */
	private boolean loadingMessages = false;

	/**
	 * Chooses among three row layouts by sender id and binds message text, relative time and
	 * avatar, with a ViewHolder on each recycled row.
	 */
	private class MessageAdapter extends ArrayAdapter<PrivateMessage> {
		LayoutInflater inflater;

		public MessageAdapter(Context context) {
			super(context, R.layout.message_sent, R.id.message_body);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemViewType(int position) {
			// "admin" maps to 2 (prompt layout), "other_user" to 1 (grey received bubble) and any
			// other sender, including the local user, to 0 (blue sent bubble); getViewTypeCount
			// must stay at 3 to match.
			return getItem(position).getSenderId().equals("admin") ? 2 : getItem(position).getSenderId().equals("other_user") ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ListView only hands back a convertView of the same view type, so a reused row
			// always has the layout and holder that this position needs.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (getItemViewType(position)) {
					case 0:
						convertView = inflater.inflate(R.layout.message_sent_blue, parent, false);
						break;
					case 1:
						convertView = inflater.inflate(R.layout.message_received_grey, parent, false);
						break;
					case 2:
						convertView = inflater.inflate(R.layout.prompt, parent, false);
						break;
				}
				holder.avatar = (ImageView) convertView.findViewById(R.id.message_photo);
				holder.body = (TextView) convertView.findViewById(R.id.message_body);
				holder.time = (TextView) convertView.findViewById(R.id.message_time);
				holder.box = (RelativeLayout) convertView.findViewById(R.id.message_box);
				holder.body.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));
				holder.time.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PrivateMessage message = getItem(position);

			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar.setImageResource(R.drawable.chitchat_thumb);

			holder.box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isRead doubles as the failed-send flag set in sendMessage: tapping a failed
					// row resends its text as a new row and removes the old one, while tapping any
					// other row toggles its time label.
					if (message.isRead()) {
						sendMessage(message.getMessageContent());
						adapter.remove(message);
					} else {
						View timeView = v.findViewById(R.id.message_time);
						if (timeView != null) {
							if (timeView.getVisibility() == View.VISIBLE) {
								timeView.setVisibility(View.GONE);
							} else {
								timeView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});

			if (message.getMessageContent() != null) {
				holder.body.setText(message.getMessageContent());
			}
			if (message.getDatetime() != null) {
				// The datetime is parsed as a number; locally created rows store seconds since the
				// epoch until the server's value replaces it.
				holder.time.setText(UiUtils.formatRelativeTime(activity, Long.parseLong(message.getDatetime())));
			} else {
				holder.time.setText("");
			}

			// The time label is hidden on every bind, so a time shown by a tap is hidden again
			// when the row scrolls out and back.
			holder.time.setVisibility(View.GONE);

			// The prompt row keeps the plain thumbnail set above; only message rows get it drawn
			// as a circle.
			if (getItemViewType(position) != 2) {
				UiUtils.loadImageResourceInto(activity, new CircleImageView.CircleImageTarget(holder.avatar), R.drawable.chitchat_thumb);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView avatar;
			TextView body;
			TextView time;
			RelativeLayout box;
		}
	}

	/**
	 * Builds the "is typing" row used as the list footer, hidden until showTyping is called.
	 */
	private View createTypingView(LayoutInflater inflater) {
		View typingView = inflater.inflate(R.layout.is_typing, messagesView,
				false);
		UiUtils.loadImageResourceInto(activity, new CircleImageView.CircleImageTarget((ImageView)typingView.findViewById(R.id.message_photo)), R.drawable.chitchat_thumb);
		typingView.setVisibility(View.GONE);
		return typingView;
	}

	// Displays a dialog with a yes response handler for revealing yourself
	public static void showFriendBackDialog(final SelvebexMainActivity activity) {

		AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);

		builder.setMessage("The other ChitChat user wants to be friends!")
				.setPositiveButton("Friend Back",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								if (!NetworkUtils.isNetworkAvailable(activity)) {
									Toast.makeText(activity,
											"No Internet Connection.",
											Toast.LENGTH_SHORT).show();
								} else {
									SelvebexServerCalls
											.revealChitChat(
													activity.authToken,
													activity.userId,
													new JsonCallback() {
														@Override
														public void onResponse(
																JSONObject response,
																int statusCode,
																String... params) {
															if (statusCode == 401) {
																UiUtils.showToast(
																		"Session expired. Please login again.",
																		activity);
																activity.logout();
											
															} else if (statusCode != 201) {

																try {
																	UiUtils.showToast(
																			response.getString("error_message"),
																			activity);
																} catch (Exception e) {
																	UiUtils.showToast(
																			"Bad Connection",
																			activity);
																}
															}
														}
													});
									dialog.cancel();
								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = builder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Needs rootView, textInput and emojiButton already assigned, which is why onCreateView calls
	 * it last; the popup swaps the emoji button icon to a keyboard while shown and back when
	 * dismissed.
	 */
	private void setupEmojiPopup() {
		emojiHandler = new RecentEmojiManager(activity);

		emojiPopup = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView)
				.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
					@Override
					public void onEmojiBackspaceClick(View rootView) {
						DebugLog.logInfo(logTag,
								"Clicked on Backspace");
					}
				}).setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {
					@Override
					public void onEmojiClick(com.vanniktech.emoji.EmojiImageView imageView, Emoji emoji) {
						DebugLog.logInfo(logTag, "Clicked on emoji");
						// The same RecentEmojiManager both records clicked emoji and is passed to
						// setRecentEmoji as the popup's recent list.
						emojiHandler.addEmoji(emoji);
					}
				}).setRecentEmoji(emojiHandler).setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {
					@Override
					public void onEmojiPopupShown() {
						emojiButton
								.setImageResource(R.drawable.ic_keyboard_grey_500_36dp);
					}
				}).setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
					@Override
					public void onKeyboardOpen(int arg0) {
						DebugLog.logInfo(logTag,
								"Opened soft keyboard");
					}
				}).setOnEmojiPopupDismissListener(new com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener() {
					@Override
					public void onEmojiPopupDismiss() {
						emojiButton
								.setImageResource(R.drawable.emoji_people);
					}
				}).setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
					@Override
					public void onKeyboardClose() {
						// Closing the soft keyboard also closes the emoji popup.
						emojiPopup.dismiss();
					}
				}).build(textInput);
	}

	public ChitChatFragment() {
	}

	/**
	 * Sends the current typingSent value, so callers set the flag before calling; the response is
	 * ignored.
	 */
	private void sendTypingStatus() {

		// Posts the status of if the user is in the typing state

		SelvebexServerCalls.setChitChatIsTyping(activity
				.getAuthToken(), activity.getSessionUserId(), typingSent,
				new JsonCallback() {
					@Override
					public void onResponse(JSONObject response, int statusCode,
							String... params) {

					}
				});
	}

	private void scrollToBottom() {
		if (adapter != null && adapter.getCount() > 0) {
			// ListView positions count the header at 0, so position getCount() is the last message
			// row, with the typing footer just after it.
			messagesView.smoothScrollToPosition(adapter.getCount());
		}
	}

	/**
	 * Earlier pages are inserted at the top, so item 0 is the oldest loaded message and its id
	 * marks where the next page should start; "-1" asks for the first page.
	 */
	private String getLastMessageId() {
		return adapter.getCount() == 0 ? "-1" : (adapter.getItem(0).getId());
	}

	/**
	 * Adds the message to the list before the server answers, using id "-2" and the local time in
	 * seconds, so the row shows at once.
	 */
	public void sendMessage(String content) {

		content = content.trim();

		String datetime = "" + (System.currentTimeMillis() / 1000);

		final PrivateMessage message = new PrivateMessage("-2",
				activity.userId, null, null, content,
				null, null, datetime);

		adapter.add(message);
		adapter.notifyDataSetChanged();
		scrollToBottom();

		PusherUtils.reconnectIfNeeded(activity);
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "No Internet Connection.",
					Toast.LENGTH_SHORT).show();
			// Offline, nothing is sent and the row is marked failed right away so a tap can retry
			// it.
			message.setRead(true);
			adapter.notifyDataSetChanged();
		} else {
			SelvebexServerCalls.sendChitChatMessage(activity.authToken,
					activity.userId,
					content, new JsonCallback() {
						@Override
						public void onResponse(JSONObject response,
								int statusCode, String... params) {
							if (statusCode == 401) {
								Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
								activity.logout();
							} else if (statusCode == 201) {
								try {
									// The message was sent successfully
									message.setDatetime(response
											.getString("datetime"));
									adapter.notifyDataSetChanged();
                                    // Returning here skips the failure handling below; every other
                                    // path reaches it, including a 401 after logout and a 201
                                    // whose body has no datetime.
                                    return;
								} catch (Exception e) {
									DebugLog.logWarning(
											logTag,
											"Error sending message");
									if (response != null) {
										DebugLog.logWarning(
												logTag,
												response.toString());
									}
								}
							}
							Toast.makeText(activity, "Message failed, tap to retry.", Toast.LENGTH_SHORT).show();
							message.setRead(true);
							adapter.notifyDataSetChanged();
						}
					});
			// Plays message sent sound
			UiUtils.playSound(activity, R.raw.message_sent);
		}
	}

	/**
	 * Messages that arrive before the first history load finishes are dropped rather than queued.
	 */
	public void onMessageReceived(final String content, final String senderId,
			final String datetime) {

		// onMessageReceived displays the body of the message and adds it to the
		// thread.

		DebugLog.logInfo(logTag,
				"firstLoadFinished:" + conversationLoaded);
		if (conversationLoaded) {
			// Posting to the list's view runs the update on the UI thread.
			messagesView.post(new Runnable() {
				@Override
				public void run() {
					adapter.add(new PrivateMessage("-2", senderId, null,
							null, content, null, null, datetime));
					// An echo of the user's own message ends the local typing state; a message
					// from the other user hides their typing row.
					if (senderId.equals(activity.userId)) {
						typingSent = false;
						sendTypingStatus();
					} else {
						hideTyping();
					}
					adapter.notifyDataSetChanged();
					if (promptToast != null) {
						promptToast.cancel();
					}
					// Plays message received sound
					UiUtils.playSound(activity, R.raw.message_received);
				}
			});
		}
	}

	/**
	 * Builds a row with sender "admin" (view type 2) and sets reachedEnd so paging never starts; a
	 * null object returns at once and missing keys are swallowed, leaving adminMessage unchanged.
	 */
	public void showAdminMessage(JSONObject messageObject) {
		try {
			if (messageObject == null)
				return;
			adminMessage = new PrivateMessage("-3", "admin", null, null,
					messageObject.getString("message_content"), null,
					null, messageObject.getString("datetime"));
			reachedEnd = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when an open popup was closed, so the caller can tell whether a back press was
	 * handled here.
	 */
	public boolean dismissEmojiPopup() {
		if (emojiPopup != null && emojiPopup.isShowing()) {
			emojiPopup.dismiss();
			return true;
		}
		return false;
	}

	public void showTyping() {
		typingView.setVisibility(View.VISIBLE);
	}

	public void hideTyping() {
		typingView.setVisibility(View.GONE);
	}

	/**
	 * On a 200 only the response is logged; the prompt toast is left to expire or be cancelled by
	 * the next message.
	 */
	public void loadPrompt() {

		if (promptLoading) {
			return;
		}
		promptLoading = true;

		PusherUtils.reconnectIfNeeded(activity);
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "No Internet Connection.",
					Toast.LENGTH_SHORT).show();
			promptLoading = false;
		} else {
			if (promptToast != null) {
				promptToast.cancel();
			}
			promptToast = Toast.makeText(activity, "Loading prompt...",
					Toast.LENGTH_SHORT);
			promptToast.show();
			SelvebexServerCalls.sendChitChatPrompt(activity.authToken,
					activity.userId,
					new JsonCallback() {

						@Override
						public void onResponse(JSONObject response,
								int statusCode, String... params) {

							// After a 401 control falls through to the error toast below and still
							// resets promptLoading at the end.
							if (statusCode == 401) {
								Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
								activity.logout();
							} else if (statusCode == 200) {
								try {
									DebugLog.logInfo(logTag,
											response.toString());
                                    promptLoading = false;
                                    return;
								} catch (Exception e) {
									Toast.makeText(activity,
                                            "Bad Connection.",
                                            Toast.LENGTH_SHORT).show();
									DebugLog.logWarning(
											logTag,
											"Error getting prompt");
									if (response != null) {
										DebugLog.logWarning(
												logTag,
												response.toString());
									}
									promptLoading = false;
									return;
								}
							}

							try {
								Toast.makeText(activity,
										response.getString("error_message"),
                                        Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(activity,
                                        "Bad Connection.",
                                        Toast.LENGTH_SHORT).show();
								DebugLog.logWarning(
										logTag,
										"Error getting prompt");
							}
                            promptLoading = false;
                        }
					});

		}
	}

	/**
	 * Used both for the first page (progressView on an empty list) and for later pages (header
	 * spinner turned on by the scroll listener); every exit hides the header spinner.
	 */
	public void loadConversation() {
		// loadConversation loads earlier messages and inserts them at the top
		// of the arrayadapter

		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "No Internet Connection.",
					Toast.LENGTH_SHORT).show();
			loadEarlierProgress.setVisibility(View.GONE);
		} else {

			// If an earlier request is still pending this call returns, and the pending response
			// fills the list instead.
			if (loadingMessages) {
				loadEarlierProgress.setVisibility(View.GONE);
				return;
			}
			loadingMessages = true;

			DebugLog.logInfo(logTag, "Conversation call");

			if (adapter.getCount() == 0) {
				progressView.setVisibility(View.VISIBLE);
			}

			SelvebexServerCalls.getChitChatConversation(activity.authToken,
					activity.userId,
					getLastMessageId(), new JsonCallback() {
						@Override
						public void onResponse(JSONObject response,
								int statusCode, String... params) {
							if (statusCode == 401) {
								Toast.makeText(activity,
                                        "Session expired. Please login again.",
										Toast.LENGTH_SHORT).show();
								activity.logout();
							} else if (statusCode == 200) {
								try {
									if (adapter.getCount() == 0) {

									}
									DebugLog.logInfo(logTag,
											response.toString());
									JSONArray messages = response
											.getJSONArray("messages");
									DebugLog.logInfo(logTag,
											response.toString());
									DebugLog.logInfo(
											logTag,
											"message count from call: "
													+ messages.length());

									// for each message in the given array of
									// messages
									int k = 0;
									// Inserting at k for ascending k keeps the server's order
									// above the existing rows: three new messages before [A, B]
									// give [m0, m1, m2, A, B].
									while (k < messages.length()) {
										// adds the message to the array adapter
										adapter.insert(
												new PrivateMessage(
														messages.getJSONObject(k)),
                                                k);
										k++;
									}

									adapter.notifyDataSetChanged();
									progressView.setVisibility(View.GONE);
									// The header takes position 0, so with three new rows position
									// 2 is m1, keeping the view near the old top rather than
									// jumping to the newest history.
									messagesView.setSelection(messages.length() - 1);
									if (messages.length() == 0) {
										reachedEnd = true;
									}

									// "1" means the user has already sent a friend request, shown
									// as the black icon; any other value shows the grey one.
									if (response.getString(
											"self_has_revealed").equals("1")) {
										friendsButton
												.setImageResource(R.drawable.friends_black_larger);
									} else {
										friendsButton
												.setImageResource(R.drawable.friends_grey_larger);
									}

									conversationLoaded = true;

									// The button is shown only if the fragment is still attached
									// when the response arrives.
									if (getActivity() != null) {
										friendsButton.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									Toast.makeText(activity,
											"Bad Connection.",
                                            Toast.LENGTH_SHORT).show();
									DebugLog.logWarning(
											logTag,
											"Error getting conversations");
									progressView.setVisibility(View.GONE);
								}
							} else {
								Toast.makeText(activity,
										"Bad Connection.",
                                        Toast.LENGTH_SHORT).show();
								DebugLog.logWarning(logTag,
										"Error getting conversations");
								progressView.setVisibility(View.GONE);
							}
							loadEarlierProgress.setVisibility(View.GONE);
							loadingMessages = false;
						}

					});

		}

	}

	public void restartChitChat() {

		// restartChitChat deletes the current ChitChat, closes the page and
		// starts a new ChitChat

		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "No Internet Connection.",
					Toast.LENGTH_SHORT).show();
		} else {
			// The screen is hidden and the tab cleared before any server call, so the user does
			// not wait for delete and start.
			activity.pendingChitChatState = 1;
			activity.tabsViewPager.clearMessagingTab();
			
			FragmentManagerHelper.hideChitChat(activity);

			SelvebexServerCalls.deleteChitChat(activity.authToken,
					activity.userId,
					new JsonCallback() {

						@Override
						public void onResponse(JSONObject response,
								int statusCode, String... params) {
							if (response != null) {
								DebugLog.logInfo(
										logTag,
										"deleteChitChat: "
												+ response.toString());
							}
							// Start is requested only inside the delete callback, whatever its
							// status, so the two calls always run in that order; both responses
							// are only logged.
							SelvebexServerCalls.startChitChat(
									activity.authToken,
									activity.userId,
									new JsonCallback() {

										@Override
										public void onResponse(
												JSONObject response,
												int statusCode,
												String... params) {
											if (response != null) {
												DebugLog.logInfo(
														logTag,
														"startChitChat: "
																+ response.toString());
											}
										}
									});
						}
					});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

		// onCreateView loads components and resources

		DebugLog.logInfo(logTag, "onCreateView");
		// Assigned first, because every listener and helper below uses activity.
		activity = (SelvebexMainActivity) getActivity();
		rootView = (ViewGroup) inflater.inflate(R.layout.conversation_fragment, container, false);
		activity.chitChatTutorial.showIfNotSeen();

		((TextView) rootView.findViewById(R.id.messaging_name)).setVisibility(View.GONE);

		// Friends button asks to reveal to the other chitchat user.
		// Changes button image according to the result

		friendsButton = (ImageButton) rootView.findViewById(R.id.chitchat_friends_button);
		// Hidden until loadConversation succeeds and shows it.
		friendsButton.setVisibility(View.GONE);
		friendsButton.setImageResource(R.drawable.friends_grey_larger);
		friendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (conversationLoaded) {
					if (!NetworkUtils.isNetworkAvailable(activity)) {
						Toast.makeText(activity,
								"No Internet Connection.",
								Toast.LENGTH_SHORT).show();
					} else {
						// The icon turns black before the server answers and goes back to grey on
						// an error status.
						friendsButton .setImageResource(R.drawable.friends_black_larger);

						SelvebexServerCalls.revealChitChat(activity.authToken,
								activity.userId, new JsonCallback() {

							@Override
							public void onResponse(JSONObject response, int statusCode, String... params) {

								if (statusCode == 401) {
									Toast.makeText(
											activity,
                                            "Session expired. Please login again.",
											Toast.LENGTH_SHORT).show();
									activity.logout();
								} else if (statusCode == 201) {
									friendsButton .setImageResource(R.drawable.friends_black_larger);
								} else {
									friendsButton .setImageResource(R.drawable.friends_grey_larger);
									try {
										UiUtils.showToast(
												response.getString("error_message"),
												activity);
									} catch (Exception e) {
										// An error response without error_message is treated as an
										// expired ChitChat: the pending state is reset and the
										// screen is hidden.
										activity.pendingChitChatState = 0;
										UiUtils.showToast("Your Chitchat has expired.", activity);
										FragmentManagerHelper.hideChitChat(activity);
									}
								}
							}
						});
					}
				}
			}
		});

		// Closes the ChitChat page
		((ImageButton) rootView.findViewById(R.id.messaging_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManagerHelper.hideChitChat(activity);
            }
        });

		// Checks if the next button is clicked; restarts chitchat
		nextButton = rootView.findViewById(R.id.chitchat_next_button);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartChitChat();
			}
		});

		// Send Text Button (when clicked)
		rootView.findViewById(R.id.textSendButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// if text input not blank && not just spaces
						if (textInput.getText().toString().length() > 0
								&& textInput.getText().toString()
										.replaceAll("\\s+", "").length() > 0) {
							String content = textInput.getText().toString();
							// Clearing the field already fires the text watcher, which sends a
							// not-typing status if the flag was set; these lines then send it
							// again.
							textInput.setText("");
							typingSent = false;
							sendTypingStatus();
							sendMessage(content);
						}
					}
				});

		progressView = rootView.findViewById(R.id.progress);

		// Sends notice to the other chitchat user that the user is typing
		textInput = (EmojiEditText) rootView.findViewById(R.id.textinput);
		textInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Sends true on the first edit while not typing and false when the field becomes
				// empty while typing; other edits send nothing.
				if (!typingSent || s.length() != 0) {
					if (!typingSent) {
						typingSent = true;
						sendTypingStatus();
					}
				} else {
					typingSent = false;
					sendTypingStatus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

		promptButton = (Button) rootView.findViewById(R.id.prompt_button);
		promptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPrompt();
			}
		});
		messagesView = (ListView) rootView.findViewById(R.id.messages_view);
		View loadEarlier = inflater.inflate(R.layout.conversation_load_earlier, messagesView, false);
		loadEarlierProgress = loadEarlier.findViewById(R.id.load_earlier_progress);
		loadEarlierProgress.setVisibility(View.GONE);
		// The header and footer are added before setAdapter, which older Android versions require
		// for header views.
		messagesView.addHeaderView(loadEarlier);
		messagesView.setOnScrollListener(scrollListener);
		typingView = createTypingView(inflater);
		messagesView.addFooterView(typingView);
		adapter = new MessageAdapter(activity);
		messagesView.setAdapter(adapter);

		// With an admin message the list shows only that row and is marked loaded at once, without
		// a server request.
		if (adminMessage == null) {
			loadConversation();
		} else {
			adapter.add(adminMessage);
			conversationLoaded = true;
		}

		UiUtils.applyTypefaceRecursively(rootView, UiUtils.getLightTypeface(activity.getApplicationContext()));

		emojiButton = (ImageButton) rootView.findViewById(R.id.emoji_button);
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// emojiPopup is built by setupEmojiPopup at the end of this method, before any
				// click can arrive.
				emojiPopup.toggle();
			}
		});

		setupEmojiPopup();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUtils.hideKeyboard(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the time the screen was last paused, in milliseconds.
		lastPauseTime = System.currentTimeMillis();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume without an admin message rebuilds the list from the server; the admin
		// prompt row added in onCreateView stays. conversationLoaded stays false until that load
		// finishes, which blocks paging and incoming messages in the meantime.
		if (adminMessage != null) {
			return;
		}
		conversationLoaded = false;
		reachedEnd = false;
		adapter.clear();
		loadConversation();
	}

	@Override
	public void onStart() {
		super.onStart();

		((SelvebexApplication) getActivity().getApplication()).trackScreen("ChitChat Page");
	}
}
