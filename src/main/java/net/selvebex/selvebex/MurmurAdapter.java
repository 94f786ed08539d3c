/*
 * Binds an array of Murmur items to rows of murmur_layout and lets the user like or report each
 * item and follow its tags and mentions. getView inflates or recycles a row and caches its child
 * views in a ViewHolder. It then rebuilds every visible part from the item: the tag line, the text
 * with clickable mention names, the time line, the like state and the pending styling. Like and
 * report requests go through SelvebexServerCalls with the authToken and userId given at
 * construction. A 401 reply logs out through SelvebexMainActivity, so the adapter's context must
 * be that activity.
 */
package net.selvebex.selvebex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.framework.Murmur;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MurmurAdapter extends ArrayAdapter<Murmur> {
	private final int defaultPicture = R.drawable.default_profile_picture;
	/**
	 * Checked by the like button; while false, a click only shows a toast and sends nothing.
	 */
	private boolean inNetwork = true;

	/**
	 * Sent with each like and report request; userId is also parsed as an int to find the user's
	 * own like in a like reply, so it must hold a decimal integer. When UiUtils.isValidString
	 * accepts viewerId, every row hides its tag line.
	 */
	private String authToken, userId, viewerId;
	private final String logTag = "MurmurAdapter";
	/**
	 * Receives user ids from both tag taps and mention taps; while null, those taps do nothing.
	 */
	private OnTagClickListener tagListener;
	/**
	 * Resolved once in loadColors and applied per row depending on whether the murmur is pending.
	 */
	private int softGrayColor, blueColor, blackColor;
	private final Typeface typeface;
	private final Context context;

	public MurmurAdapter(Context context, String authToken, String userId,
			Murmur[] murmurs, String viewerId) {
		// Rows are inflated and filled by getView itself, so the layout and text view id passed
		// here do not drive drawing.
		super(context, R.layout.murmur_layout, R.id.murmur_text, murmurs);
		this.context = context;
		this.authToken = authToken;
		this.userId = userId;
		this.viewerId = viewerId;

		// Loaded once and applied to the text views of each newly inflated row.
		typeface = UiUtils.getLightTypeface(context.getApplicationContext());

		loadColors();
	}

	private void loadColors() {
		softGrayColor = context.getResources().getColor(R.color.softgray);
		blueColor = context.getResources().getColor(R.color.friendsyblue);
		blackColor = context.getResources().getColor(android.R.color.black);
	}

	/**
	 * Asks for confirmation, then reports the murmur with this id. The success toast appears as
	 * soon as the request is issued, before any reply. A 401 reply logs out; a 200 reply with a
	 * body only logs its message.
	 */
	public void reportMurmur(final int murmurId) {
		AlertDialog.Builder builder = UiUtils.createDialogBuilder(getContext());
		builder.setMessage("Report Compliment?")
				.setPositiveButton("Report",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Without a connection, only a toast is shown and no request is
								// sent.
								if (!NetworkUtils
										.isNetworkAvailable(MurmurAdapter.this.getContext())) {
									Toast.makeText(
											MurmurAdapter.this.getContext(),
											"No Internet Connection.",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											MurmurAdapter.this.getContext(),
											"Compliment reported.",
											Toast.LENGTH_SHORT).show();
									DebugLog.logInfo(logTag,
											"id: " + murmurId);
									SelvebexServerCalls.reportMurmur(authToken,
											userId, murmurId,
											new JsonCallback() {

												@Override
												public void onResponse(
														JSONObject object,
														int responseCode,
														String... errorMessage) {
													// A 401 logs the user out, so context must be a
													// SelvebexMainActivity or this cast throws.
													if (responseCode == 401) {
														Toast.makeText(
																context,
																"Session expired. Please login again.",
																Toast.LENGTH_SHORT)
																.show();
														((SelvebexMainActivity) context)
																.logout();
													} else if (responseCode == 200
															&& object != null) {
														// A reply without a message key only prints a stack
														// trace.
														try {
															DebugLog.logInfo(
																	logTag,
																	object.getString("message"));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}

											});
									dialog.cancel();
								}
							}

						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog dialog = builder.create();

		dialog.show();

	}

	public void setTagClickListener(OnTagClickListener listener) {
		this.tagListener = listener;
	}

	public interface OnTagClickListener {
		public void onTagClick(String userId);
	}

	public void bindTag(ViewHolder holder, String userName,
			final String taggedUserId, String taggedUserImage) {
		View.OnClickListener tagListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MurmurAdapter.this.tagListener != null) {
					MurmurAdapter.this.tagListener.onTagClick(taggedUserId);
				}
			}

		};
		holder.tagView.setText("@" + userName);
		holder.tagView.setTypeface(UiUtils.getLightTypeface(context
				.getApplicationContext()));
		holder.tagView.setOnClickListener(tagListener);
	}

	/**
	 * A recycled convertView still carries the text, visibility, colors and listeners of whichever
	 * murmur it showed before. For that reason every branch below sets them explicitly, and
	 * dropping an else branch would let state leak between rows. Listeners capture position and
	 * look the item up again with getItem when clicked.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		Murmur murmur = getItem(position);
		long paintStartTime = System.currentTimeMillis();

		// First use of a row view: it is inflated, its children are looked up once and they are
		// stored in a ViewHolder on the view's tag, so recycled views skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.murmur_layout,
					parent, false);

			holder.likeButton = (ImageButton) convertView
					.findViewById(R.id.like_button);
			holder.likeCount = (TextView) convertView
					.findViewById(R.id.num_murmur_likes);
			holder.murmurText = (TextView) convertView
					.findViewById(R.id.murmur_text);
			holder.timeElapsed = (TextView) convertView
					.findViewById(R.id.murmur_time_elapsed);
			holder.flagButton = (ImageButton) convertView
					.findViewById(R.id.murmur_flag);
			// LinkMovementMethod makes ClickableSpan regions in these views respond to taps; the
			// mention links below depend on it.
			holder.murmurText.setMovementMethod(LinkMovementMethod
					.getInstance());
			holder.timeElapsed.setMovementMethod(LinkMovementMethod
					.getInstance());
			holder.tagView = (TextView) convertView.findViewById(R.id.tag);

			holder.likeCount.setTypeface(typeface);
			holder.murmurText.setTypeface(typeface);
			holder.timeElapsed.setTypeface(typeface);
			holder.tagView.setTypeface(typeface);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** set tagged user info */
		if (murmur.getType() == 0) {
			DebugLog.logInfo(logTag, murmur.getTaggedUserNames()
					+ "-" + murmur.getTaggedUserImages());
			if (!UiUtils.isValidString(viewerId)
					&& murmur.getTaggedUserNames() != null
					&& murmur.getTaggedUserNames().size() > 0
					&& murmur.getTaggedUserImages() != null
					&& murmur.getTaggedUserImages().size() > 0) {
				holder.tagView.setVisibility(View.VISIBLE);
				if (position == 0) {
					DebugLog.logInfo(logTag, murmur.getTaggedUserImages()
							.get(0));
				}
				bindTag(holder, murmur.getTaggedUserNames().get(0), murmur
						.getTaggedUserIds().get(0), murmur.getTaggedUserImages()
						.get(0));
			} else {
				holder.tagView.setVisibility(View.GONE);
			}
		} else {
			holder.tagView.setVisibility(View.GONE);
		}

		// Types 0 and 1 show text; any other type hides the text view, leaving its previous
		// content unseen.
		if (murmur.getType() == 0
				|| murmur.getType() == 1) {
			holder.murmurText.setVisibility(View.VISIBLE);
		} else {
			holder.murmurText.setVisibility(View.GONE);
		}

		// Rebuilds the text with mention names spliced in at their offsets in the raw text. For
		// each mention, the text from the previous offset up to this one is copied, then the blue
		// clickable name and a space; after the loop, the rest of the text follows. Example:
		// "hello world" with one mention at offset 6 gives "hello ", the name, " ", then "world".
		// Names, offsets and mention user ids share index k, so the lists must be parallel and the
		// offsets non-decreasing.
		if (murmur.getType() == 0
				|| murmur.getType() == 1) {
			SpannableStringBuilder spanString = new SpannableStringBuilder();

			String text = murmur.getText();
			String aux = text;
			for (int k = 0; k < murmur.getMentionNames().size(); k++) {
				if (text.length() >= murmur.getMentionOffsets().get(k)) {
					spanString.append(text.substring(text.length() - aux.length(),
							murmur.getMentionOffsets().get(k)));
				}
				else {
					spanString.append(aux);
				}
				aux = text.substring(murmur.getMentionOffsets().get(k));
				
				final int tagIndex = k;
				SpannableString link = new SpannableString(
						murmur.getMentionNames().get(k));
				// Re-reads the item at click time and sends this mention's user id to the tag
				// listener; underlines are turned off, so only the blue color marks the link.
				link.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						if (tagListener != null) {
							tagListener.onTagClick(getItem(position)
									.getMentionUserIds().get(tagIndex));
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false); // No more underlines
					}
				}, 0,
						murmur.getMentionNames().get(k).length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				link.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.friendsyblue)), 
						0, 
						murmur.getMentionNames().get(k).length(), 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.append(link);
				spanString.append(" ");
			}
			spanString.append(aux);
			holder.murmurText.setText(spanString,
					TextView.BufferType.SPANNABLE);	
		}

		// Pending murmurs show a fixed notice instead of the elapsed time; otherwise a null
		// elapsed time leaves just "Posted ".
		if (murmur.isPending()) {
			holder.timeElapsed.setText("Posted by Anonymous Pending Review");
		} else {
			SpannableStringBuilder spanStringT = new SpannableStringBuilder(
					"Posted ");
			spanStringT.append(murmur.getTimeElapsed() == null ? "" : murmur.getTimeElapsed());
			holder.timeElapsed.setText(spanStringT,
					TextView.BufferType.SPANNABLE);
		}

		// Besides the icon, the button's tag records the liked state as 1 or 0.
		if (murmur.isLikedByUser()) {
			holder.likeButton.setImageResource(R.drawable.heart_blue_mobile);
			holder.likeButton.setTag(1);
		} else {
			holder.likeButton.setImageResource(R.drawable.heart_grey_mobile);
			holder.likeButton.setTag(0);
		}

		// The toggle is applied to the murmur and the row right after the request is issued, and
		// the server's reply can correct it. The count view is reached through the button's
		// parent, which must be a FrameLayout that also holds num_murmur_likes.
		holder.likeButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!inNetwork) {
							UiUtils.showToast(
									"This user is not in your network.",
									(SelvebexMainActivity) context);
						} else {
							if (!NetworkUtils.isNetworkAvailable(context)) {
								Toast.makeText(context,
										"No Internet Connection.",
										Toast.LENGTH_SHORT).show();
							} else {
								// Fetched at tap time, so the murmur toggled is the one at this
								// position when tapped.
								final Murmur clickedMurmur = getItem(position);
								SelvebexServerCalls.likeMurmur(
										authToken, userId, clickedMurmur.getId(),
										new JsonCallback() {

											@Override
											public void onResponse(
													JSONObject object,
													int responseCode,
													String... errorMessage) {
												if (responseCode == 401) {
													Toast.makeText(
															context,
															"Session expired. Please login again.",
															Toast.LENGTH_SHORT)
															.show();
													((SelvebexMainActivity) context)
															.logout();
												} else {
													if (object != null) {
														DebugLog.logInfo(
																logTag,
																object.toString());
													}

													// The reply's murmur_likes array gives the true
													// count and whether it holds this user's like. This
													// is compared with the murmur's liked flag, which
													// the code below flips once the request is issued.
													// When they differ, the flag, count, icon and count
													// text are reset to the server's values. A null body
													// or a missing array only logs a warning.
													try {
														JSONArray likes = object
																.getJSONArray("murmur_likes");
														int numLikes = likes
																.length();
														boolean likedByUser = NetworkUtils
																.containsUserLike(
																		Integer.parseInt(userId),
																		likes);
														if (likedByUser != clickedMurmur
																.isLikedByUser()) {
															DebugLog.logInfo(
																	logTag,
																	"Like changed back after server call");
															clickedMurmur
																	.setNumLikes(numLikes);
															clickedMurmur
																	.setLikedByUser(likedByUser);
															if (likedByUser) {
																((ImageButton) v)
																		.setImageResource(R.drawable.heart_blue_mobile);
															} else {
																((ImageButton) v)
																		.setImageResource(R.drawable.heart_grey_mobile);
															}
															FrameLayout parentView = (FrameLayout) v
																	.getParent();
															TextView numLikesView = (TextView) parentView
																	.findViewById(R.id.num_murmur_likes);
															numLikesView
																	.setText(""
																			+ clickedMurmur
																					.getNumLikes());
														}
													} catch (Exception e) {
														DebugLog.logWarning(
																logTag,
																"json error");
													}
												}
											}

										});
								// The local toggle flips the flag, swaps the icon and moves the
								// count by one; for example, a liked murmur with 5 likes becomes
								// unliked with 4.
								if (clickedMurmur.isLikedByUser()) {
									((ImageButton) v)
											.setImageResource(R.drawable.heart_grey_mobile);
									clickedMurmur.setLikedByUser(false);
									clickedMurmur.setNumLikes(clickedMurmur
											.getNumLikes() - 1);
								} else {
									((ImageButton) v)
											.setImageResource(R.drawable.heart_blue_mobile);
									clickedMurmur.setLikedByUser(true);
									clickedMurmur.setNumLikes(clickedMurmur
											.getNumLikes() + 1);
								}
								FrameLayout parentView = (FrameLayout) v.getParent();
								TextView numLikesView = (TextView) parentView
										.findViewById(R.id.num_murmur_likes);
								numLikesView.setText(""
										+ clickedMurmur.getNumLikes());
							}
						}
					}
				});

		holder.likeCount.setText(murmur.getNumLikes() + "");

		// Pending murmurs hide the like controls with INVISIBLE, which keeps their space, and gray
		// both text views. The else branch restores the normal colors on recycled rows.
		if (murmur.isPending()) {
			holder.likeButton.setVisibility(View.INVISIBLE);
			holder.likeCount.setVisibility(View.INVISIBLE);
			holder.murmurText.setTextColor(softGrayColor);
			holder.tagView.setTextColor(softGrayColor);
		} else {
			holder.likeButton.setVisibility(View.VISIBLE);
			holder.likeCount.setVisibility(View.VISIBLE);
			holder.murmurText.setTextColor(blackColor);
			holder.tagView.setTextColor(blueColor);
		}

		// The id is read from the item at tap time and passed to the confirmation dialog.
		holder.flagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MurmurAdapter.this.reportMurmur(getItem(position).getId());
			}

		});
		return convertView;
	}

	/**
	 * Child views of one row, looked up once on inflation and reused whenever the row is recycled.
	 */
	private static class ViewHolder {
		ImageButton likeButton;
		TextView likeCount, murmurText, timeElapsed, tagView;
		ImageButton flagButton;
	}
}
