/*
 * Fetches session, message-thread, group-chat and photo-upload data from the server through
 * SelvebexServerCalls and writes the parsed results directly into public fields of a
 * SelvebexMainActivity. Each public method checks network availability before it sends an
 * asynchronous request. Each JsonCallback then branches on the status code: 401 shows a toast and
 * logs the user out, 200 parses the JSON, and other codes report failure through the callback or a
 * toast. Results reach callers through DataCallback. refreshSession fills the widest set of
 * fields, including mysteryMatchEnabled, which populateData later reads to decide how the first
 * message thread is treated.
 */
package net.selvebex.selvebex.auxiliary;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.selvebex.selvebex.EditProfileFragment;
import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.GroupChatRoom;
import net.selvebex.selvebex.OnBoardingFragment;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.framework.ChatRoom;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.UserFriendsiesPreview;
import net.selvebex.selvebex.ui.ChooseLocation;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads server data into SelvebexMainActivity fields. The static flags are shared by every caller
 * in the process. uploadingPhoto and refreshingSession keep a second call from starting while one
 * is in flight.
 */
public class DataPopulator {
	
	private static boolean dataLoading = false;
	private static boolean profileSyncing = false;
	private static boolean chatSyncing = false;
	private static boolean searchSyncing = false;
	private static boolean uploadingPhoto = false;
	/**
	 * Not private, so any class in this package can read or clear it. refreshSession sets it
	 * before sending its requests and clears it at the end of the vitalSignup response, whatever
	 * the status code.
	 */
	static boolean refreshingSession = false;
	private static boolean groupChatsLoading = false;

	/**
	 * onSuccess and onFailure must be implemented. onOffline and onBusy default to doing nothing,
	 * and in this class only refreshSession calls them.
	 */
	public abstract static class DataCallback {
		public abstract void onSuccess();
		public abstract void onFailure();
		public void onOffline() {};
		public void onBusy() {};
	}
	
	/**
	 * Replaces activity.matchedItems and the messages badge from the thread-list endpoint. When
	 * offline, only a toast is shown and the callback is never called. On a 200 response the
	 * callback is called without a null check, so callers must pass a non-null callback.
	 */
	public static void populateData(final SelvebexMainActivity activity, final DataCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
			return;
		}
		DebugLog.logInfo("PopulateData", "populate thread call");
		SelvebexServerCalls.getThreadList(activity.authToken, activity.userId, new JsonCallback() {
			
			@Override
			public void onResponse(JSONObject response, int statusCode,
					String... args) {
				
				// A 401 logs the user out without calling onSuccess or onFailure, so the caller
				// hears nothing back.
				if (statusCode == 401) {
					Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
					activity.logout();
				} else if (statusCode == 200) {
					try {
						DebugLog.logInfo("PopulateData", "populate thread looking for Mystery match");
						// "mystery_match" is required. If it is missing, a JSONException jumps to
						// the catch and onFailure runs, with none of the thread list parsed.
						JSONObject mysteryMatchData = response.getJSONObject("mystery_match");
						activity.mysteryMatchRequested = mysteryMatchData.getString("has_requested_match").equals("1");
						activity.mysteryMatchMuted = mysteryMatchData.getString("muted").equals("1");
						// The server sends seconds, so a time_remaining of 90 becomes 90000 ms.
						// The multiplication is done in int arithmetic.
						activity.startTimeMillis = mysteryMatchData.getInt("time_remaining")*1000;
						activity.mysteryMatchMutualed = mysteryMatchData.getString("mutualed").equals("1");
						DebugLog.logInfo("PopulateData", "has requested match "+activity.mysteryMatchRequested);
						DebugLog.logInfo("PopulateData", "muted "+activity.mysteryMatchMuted);
						DebugLog.logInfo("PopulateData", "time remaining "+activity.startTimeMillis);
						DebugLog.logInfo("PopulateData", response.toString());
						JSONArray messageThreadList = response.getJSONArray("message_thread_list");
						// The new list is assigned before the loop fills it. If a thread fails to
						// parse halfway through, the activity keeps a partly filled list even
						// though onFailure is called.
						activity.matchedItems = new ArrayList<UserFriendsiesPreview>();
						int counter = 0;
						for (int k = 0; k < messageThreadList.length(); k++) {
							UserFriendsiesPreview selvebexPreview = new UserFriendsiesPreview(messageThreadList.getJSONObject(k));
							// Only the thread at index 0 is treated as the mystery match, and only
							// when the feature is enabled, a match was requested and it is not yet
							// mutual. mysteryMatchEnabled is set by refreshSession from
							// school_features, so before a session refresh this branch never runs.
							if (activity.mysteryMatchEnabled && activity.mysteryMatchRequested && k==0 && !activity.mysteryMatchMutualed) {
								// The id is recorded only while it is still null, so a later call
								// keeps the first id even if the thread at index 0 has changed.
								if (activity.mysteryMatchUserId==null) {
									DebugLog.logInfo("PopulateData", "setting mystery match user ID "+selvebexPreview.getUserId());
									activity.mysteryMatchUserId = selvebexPreview.getUserId();
								}
								if (activity.mysteryMatchMuted) { // He has a mystery match, but he's muted
									selvebexPreview.setMuted(true); // to put the thread state to muted.
									activity.matchedItems.add(selvebexPreview);
									continue; // a muted mystery match is not counted as unread
								}
							}
							// Example: three threads where index 0 is a muted, unread mystery
							// match, index 1 is unread and index 2 is read. The muted thread is
							// skipped by the continue, so the badge shows 1.
							if (selvebexPreview.isPreviewUnread()) counter++;
							activity.matchedItems.add(selvebexPreview);
						}
						activity.tabsToolbar.setMessagesBadgeCount(counter);
						callback.onSuccess();
					} catch (Exception e) {
						callback.onFailure();
					}
				} else {
					callback.onFailure();
				}
			}
		});
	}
	
	/**
	 * Sends the bitmap as the profile picture. On success it stores the returned URLs on
	 * activity.user and refreshes whichever photo-editing fragment is open. isAccountPicture is
	 * accepted but does not change the request.
	 */
	public static void uploadPhoto(final SelvebexMainActivity activity, final boolean isAccountPicture, Bitmap bitmap) {
		// A second call while an upload is in flight returns silently, with no toast and nothing
		// queued.
		if (uploadingPhoto) return;
		
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A null bitmap is checked only after the network check, so an offline call with a null
		// bitmap still shows the offline toast. Neither flag is set on this path.
		if (bitmap==null) return;
		
		DebugLog.logInfo("PopulateData", "Bitmap: "+bitmap.getWidth()+"x"+bitmap.getHeight());
		// Both flags are set before the request. uploadingPhoto is cleared on every response at
		// the end of the callback. photoUploadPending is cleared only after a fully parsed success.
		activity.photoUploadPending = true;
		uploadingPhoto = true;

		Toast.makeText(activity, "Uploading Photo...", Toast.LENGTH_SHORT).show();
		SelvebexServerCalls.uploadPicture(activity.getAuthToken(), activity.getSessionUserId(), bitmap, new JsonCallback(){

			@Override
			public void onResponse(JSONObject serverResponse, int statusCode,
					String... args) {
				if (statusCode==401) {
					Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
					DebugLog.logInfo("PopulateData", "Calling logout from uploadPicture unauthorized");
					activity.logout();
				} else if (statusCode==200) {
					// The success toast is shown as soon as the status is 200, before the body is
					// parsed.
					Toast.makeText(activity,"Photo Uploaded!", Toast.LENGTH_SHORT).show();
					try {
						// "image_url" is required. Without it the catch below runs and
						// activity.user keeps its old image.
						String imageUrl=serverResponse.getString("image_url");
						activity.user.setImageUrl(imageUrl);
						activity.user.parseImageUrls(serverResponse);
						// Only one fragment is refreshed, and onBoardingFragment takes priority over
						// editProfileFragment.
						if (FragmentManagerHelper.onBoardingFragment != null) {
							((OnBoardingFragment)FragmentManagerHelper.onBoardingFragment).setupAdapters(activity);
						}
						else if (FragmentManagerHelper.editProfileFragment != null) {
							((EditProfileFragment)FragmentManagerHelper.editProfileFragment).refreshAdapters(activity);
						}
						
						activity.tabsViewPager.refresh();
						activity.photoUploadPending = false;
						uploadingPhoto = false;
					} catch (Exception e) {
						// Reaching here leaves photoUploadPending true. uploadingPhoto is still
						// cleared after the if-chain, so a retry is allowed.
						Toast.makeText(activity, "Bad Connection.", Toast.LENGTH_SHORT).show();
						DebugLog.logWarning("PopulateData", "Json error on upload picture success");
					}
				} else if (serverResponse!=null){
					try {
						DebugLog.logInfo("PopulateData", serverResponse.toString());
						Toast.makeText(activity, serverResponse.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						DebugLog.logWarning("PopulateData", "json error on upload photo");
						Toast.makeText(activity, "Bad Connection.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "Bad Connection.", Toast.LENGTH_SHORT).show();
				}
				uploadingPhoto = false;
			}
		});
	}
	
	/**
	 * Refreshes the session, which populates tags, chat rooms and various other fields.
	 * @param activity
	 * @param willFetchProfile also read the filter options and school data
	 * @param callback
	 * @return whether the refresh was started
	 */
	public static boolean refreshSession(final SelvebexMainActivity activity, final boolean willFetchProfile, final DataCallback callback) {
		// While a refresh is in flight, a repeat call only reports onBusy and returns false. No
		// second request is sent.
		if (refreshingSession) {
			if (callback!=null) {
				callback.onBusy();
			}
			return false;
		}

		// When offline, the caller is told through onOffline. The toast is the fallback used only
		// when there is no callback to tell.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			if (callback!=null) {
				callback.onOffline();
			} else {
				Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		// The flag is raised before either request is sent. It is lowered only in the vitalSignup
		// callback, so it covers the whole of that round trip but not getSearchPreferences.
		refreshingSession = true;
		
		// If the package lookup fails, the server is sent version 0 instead of the app's version
		// code.
		int version = 0;
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logInfo("PopulateData", "version code not found");
		}
		SelvebexServerCalls.vitalSignup(activity.getAuthToken(), activity.getSessionUserId(), version, 
				willFetchProfile, -1, null, null, null, null,
				new JsonCallback(){

			@Override
			public void onResponse(JSONObject jsonObject, int statusCode,
					String... args) {
            	// After a 401 the callback is not called, but the code still falls through to
            	// clear refreshingSession at the end of this method.
            	if (statusCode==401) {
            		Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            		DebugLog.logInfo("PopulateData", "Calling logout from uploadPicture unauthorized");
            		activity.logout();
            	} else if (statusCode==200) {
            		try {
            			
            			DebugLog.logInfo("PopulateData", jsonObject.toString());
            			// Logs the body in 1000-character slices. Example: length 2500 gives k =
            			// 0..2 and slices [0,1000), [1000,2000) and [2000,2500). A length of
            			// exactly 2000 gives a last slice [2000,2000), which logs an empty string.
            			for (int k = 0; k <= jsonObject.toString().length()/1000; k++) {
            				int left = k*1000;
            				int right = (k+1)*1000;
            				if (right > jsonObject.toString().length()) {
            					right = jsonObject.toString().length();
            				}
            				DebugLog.logDebug("PopulateData", jsonObject.toString().substring(left, right));
            			}
            		
						// self_user, message_thread_list, chitchat_status and num_unread_alerts
						// are required. If any is missing, the outer catch calls onFailure, and
						// fields assigned before that point keep their new values.
						activity.user = new SelvebexUser(jsonObject.getJSONObject("self_user"));
						JSONArray messageThreadList = jsonObject.getJSONArray("message_thread_list");
						activity.matchedItems = new ArrayList<UserFriendsiesPreview>();
						int badgeCount = 0;
						// Unlike populateData, every unread thread here adds to the badge,
						// including a muted mystery match.
						for (int k = 0; k < messageThreadList.length(); k++) {
							UserFriendsiesPreview selvebexPreview = new UserFriendsiesPreview(messageThreadList.getJSONObject(k));
							if (selvebexPreview.isPreviewUnread()) badgeCount++;
							activity.matchedItems.add(selvebexPreview);
						}
						activity.tabsToolbar.setMessagesBadgeCount(badgeCount);
						// This can throw if chitchat_status lacks "status". The exception
						// propagates to the outer catch and fails the whole refresh.
						populateChitchatStatus(jsonObject.getJSONObject("chitchat_status"), activity);
						activity.setBadgeCount(jsonObject.getInt("num_unread_alerts"));
						
						Log.d("TEST", "LOG TEST");
						// Cleared before parsing. When meet_rooms is absent the list stays empty,
						// while meetBanned and meetBannedMessage keep their previous values.
						activity.chitChats = new ArrayList<GroupChatRoom>();
						try {
							if (jsonObject.has("meet_rooms")) {
								JSONArray localRooms = jsonObject.getJSONArray("meet_rooms");
								int counter = 0;
								for (int k = 0; k < localRooms.length(); k++) {
									GroupChatRoom groupChatRoom = new GroupChatRoom(localRooms.getJSONObject(k));
									counter += groupChatRoom.getNumUnreadMessages();
									activity.chitChats.add(groupChatRoom);
								}
								activity.meetBanned = jsonObject.getBoolean("meet_is_banned");
								activity.meetBannedMessage = jsonObject.getString("meet_banned_message");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							// The flag arrives as a numeric string. "0" becomes false, any other
							// integer becomes true, and a non-numeric value leaves the previous
							// setting.
							activity.valentinesDay = Integer.parseInt(jsonObject.getString("is_valentines_day"))!=0;
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "no valentines day");
						}
						try {
							activity.promoCodeEnabled = jsonObject.getBoolean("show_promo_code_ui");
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "no promo code ui");
						}
						try {
							activity.promoCodeMessage = jsonObject.getString("show_promo_code_ui_message");
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "no promo code ui message");
						}
						try {
							activity.numUsersAtSchool = jsonObject.getInt("num_users_at_school");
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "Problem getting num users at school");
						}
						try {
							activity.userThreshold = jsonObject.getInt("user_threshold");
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "Problem getting user threshold");
						}
						
						try {

							activity.inviteUnlockThreshold = jsonObject.getInt("unlock_invite_threshold");
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "Problem getting users needed to invite");
						}
						
						try {
							// shouldFetchProfile starts true only when school_locked is 1. It is
							// then cleared if the server says the invite threshold is met.
							// Example: school_locked 1 and unlock_invite_threshold_met true gives
							// false.
							activity.shouldFetchProfile = jsonObject.getInt("school_locked") == 1;
							try {
								// The boolean is optional, and its own catch keeps a missing key
								// from skipping the read of unlock_invite_current_count below.
								if (jsonObject.getBoolean("unlock_invite_threshold_met") == true){
									activity.shouldFetchProfile = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// If this key is missing, inviteUnlockCount keeps its old value, and
							// the comparison below uses that old count.
							activity.inviteUnlockCount = jsonObject.getInt("unlock_invite_current_count");
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "Problem getting school locked variable");
						}

						try {
							activity.inviteUnlockThreshold = jsonObject.getInt("unlock_invite_threshold");
							// A second, client-side unlock check. Example: count 5 and threshold 5
							// clear shouldFetchProfile, while count 4 leaves it true.
							if (activity.shouldFetchProfile && (activity.inviteUnlockCount >= activity.inviteUnlockThreshold)) {
								activity.shouldFetchProfile = false;
							}
							activity.inviteBonusThreshold = jsonObject.getInt("invite_bonus_threshold");
							DebugLog.logInfo("PopulateData", "invite threshold " + activity.inviteBonusThreshold);
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "no invite threshold");
						}
						try {
							activity.currentInviteBonusCount = jsonObject.getInt("current_invite_bonus_count");
							DebugLog.logInfo("PopulateData","invite count "+activity.currentInviteBonusCount);
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "no invite counter");
						}
						try {
							activity.bonusThresholdReached = jsonObject.getBoolean("has_reached_invite_bonus_threshold");
							DebugLog.logInfo("PopulateData", "has reached threshold "+activity.bonusThresholdReached);
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "no has reached threshold boolean");
						}
						try {
							activity.bonusText = jsonObject.getString("bonus_text");
						} catch (Exception e) {
							e.printStackTrace();
							// A missing bonus_text falls back to the built-in invite sentence
							// rather than keeping the previous value.
							activity.bonusText = "Invite friends and we'll make it twice as easy to guess who likes you!";
						}
						
						try {
							activity.selvebexScore = jsonObject.getInt("selvebex_score");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							JSONObject schoolFeatures = jsonObject.getJSONObject("school_features");
							// The four features are read in order. If "greek_life" is missing,
							// mysteryMatchEnabled is already updated, but greekLifeEnabled,
							// expandedTagsEnabled and meetEnabled keep their old values.
							activity.mysteryMatchEnabled = 1==schoolFeatures.getInt("mystery_match");
							activity.greekLifeEnabled = 1==schoolFeatures.getInt("greek_life");
							activity.expandedTagsEnabled = 1==schoolFeatures.getInt("expanded_tags");
							activity.meetEnabled = 1==schoolFeatures.getInt("meet");
							DebugLog.logInfo("PopulateData", "Mystery Match Enabled: "+activity.mysteryMatchEnabled);
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("PopulateData", "School features failed");
						}
						
						try {
							// This depends on mysteryMatchEnabled being set just above. When the
							// feature is off, hasMysteryMatchFact keeps whatever value it had
							// before.
							if (activity.mysteryMatchEnabled)
								activity.hasMysteryMatchFact = jsonObject.getInt("has_mystery_match_fact")==1;
						} catch (Exception e) {
							e.printStackTrace();
						}

						// One try covers edit-profile, tags, summer mode and cities. The first
						// missing required key (show_edit_profile, tags, search_tags, summer_mode,
						// show_summer_tutorial, popular_cities, all_cities) skips everything after
						// it in this block, while earlier assignments stay.
						try {
							DebugLog.logInfo("PopulateData", "Edit profile and summer: "+jsonObject.get("show_edit_profile").toString()+"\t"+jsonObject.get("show_summer_tutorial").toString());
							activity.showEditProfile = jsonObject.getBoolean("show_edit_profile");
							// A user with no images is always sent to edit profile, whatever
							// show_edit_profile said.
							if (activity.user!= null && activity.user.getImageUrls().size() == 0) {
								activity.showEditProfile = true;
							}
							
							DebugLog.logInfo("PopulateData", "Getting Global Tags From Server");
							JSONObject tags = jsonObject.getJSONObject("tags");
							DebugLog.logInfo("PopulateData", "TAGS OK");
							List<String> interestsUserTags = new ArrayList<String>();
							List<String> majorsUserTags = new ArrayList<String>();
							List<String> greekLifeUserTags = new ArrayList<String>();
							List<String> organizationUserTags = new ArrayList<String>();
							
							List<String> interestsSearchTags = new ArrayList<String>();
							List<String> majorsSearchTags = new ArrayList<String>();
							List<String> greekLifeSearchTags = new ArrayList<String>();
							List<String> organizationSearchTags = new ArrayList<String>();
							
							// Each tag category has its own try. A missing array assigns an empty
							// list, and a bad entry assigns the entries read before it.
							try{
								JSONArray interestsTags = tags.getJSONArray("interests");
								DebugLog.logInfo("PopulateData", "Length of Interests Tags "+interestsTags.length());
								for(int i = 0 ; i < interestsTags.length(); i ++) {
									interestsUserTags.add(interestsTags.getString(i));
									DebugLog.logInfo("Tag is ",interestsUserTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get interests tags");
							}
							activity.interestTagOptions = interestsUserTags;
							try{
								JSONArray majorsTags = tags.getJSONArray("majors");
								DebugLog.logInfo("PopulateData", "Length of Majors Tags "+majorsTags.length());
								for(int i = 0 ; i < majorsTags.length(); i ++) {
									majorsUserTags.add(majorsTags.getString(i));
									DebugLog.logInfo("Tag is ",majorsUserTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get majors tags");
							}

							activity.majorTagOptions = majorsUserTags;
							try{
								JSONArray greekLifeTags = tags.getJSONArray("greek_life");
								DebugLog.logInfo("PopulateData", "Length of Greek Life Tags "+greekLifeTags.length());
								for(int i = 0 ; i < greekLifeTags.length(); i ++) {
									greekLifeUserTags.add(greekLifeTags.getString(i));
									DebugLog.logInfo("Tag is ",greekLifeUserTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get greek life tags");
							}
							activity.greekLifeTagOptions = greekLifeUserTags;
							try{
								JSONArray organizationTags = tags.getJSONArray("organizations");
								DebugLog.logInfo("PopulateData", "Length of Organization Tags "+organizationTags.length());
								for(int i = 0 ; i < organizationTags.length(); i ++) {
									organizationUserTags.add(organizationTags.getString(i));
									DebugLog.logInfo("Tag is ",organizationUserTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get organization tags");
							}
							activity.organizationTagOptions = organizationUserTags;
							
							
							// search_tags is required for the rest of this block. If it is
							// missing, the search tags, summer fields and city lists all keep
							// their previous values.
							JSONObject search_tags = jsonObject.getJSONObject("search_tags");
							
							try{
								JSONArray interestsTags = search_tags.getJSONArray("interests");
								DebugLog.logInfo("PopulateData", "Length of Interests Tags "+interestsTags.length());
								for(int i = 0 ; i < interestsTags.length(); i ++) {
									interestsSearchTags.add(interestsTags.getString(i));
									DebugLog.logInfo("Tag is ",interestsSearchTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get interests tags");
							}
							activity.interestSearchTags = interestsSearchTags;
							try{
								JSONArray majorsTags = search_tags.getJSONArray("majors");
								DebugLog.logInfo("PopulateData", "Length of Majors Tags "+majorsTags.length());
								for(int i = 0 ; i < majorsTags.length(); i ++) {
									majorsSearchTags.add(majorsTags.getString(i));
									DebugLog.logInfo("Tag is ",majorsSearchTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get majors tags");
							}
							activity.majorSearchTags = majorsSearchTags;
							try{
								JSONArray greekLifeTags = search_tags.getJSONArray("greek_life");
								DebugLog.logInfo("PopulateData", "Length of Greek Life Tags "+greekLifeTags.length());
								for(int i = 0 ; i < greekLifeTags.length(); i ++) {
									greekLifeSearchTags.add(greekLifeTags.getString(i));
									DebugLog.logInfo("Tag is ",greekLifeSearchTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get greek life tags");
							}
							activity.greekLifeSearchTags = greekLifeSearchTags;
							try{
								JSONArray organizationsTags = search_tags.getJSONArray("organizations");
								DebugLog.logInfo("PopulateData", "Length of Organization Tags "+organizationsTags.length());
								for(int i = 0 ; i < organizationsTags.length(); i ++) {
									organizationSearchTags.add(organizationsTags.getString(i));
									DebugLog.logInfo("Tag is ",organizationSearchTags.get(i));
								}
							} catch(Exception e) {
								DebugLog.logInfo("PopulateData", "could not get organization tags");
							}
							activity.organizationSearchTags = organizationSearchTags;
				
							activity.summerMode = jsonObject.getBoolean("summer_mode");
							activity.showSummerTutorial = jsonObject.getInt("show_summer_tutorial")==1;
							DebugLog.logInfo("PopulateData", "Summer Mode: " + activity.summerMode+(jsonObject.get("summer_mode")));
							
							// Location data
							JSONArray populatedLocations = jsonObject.getJSONArray("popular_cities");

							List<ChooseLocation.Location2> newpopcities = new ArrayList<ChooseLocation.Location2>();
							for(int k =0;k<populatedLocations.length();k++) {
								JSONObject temp = populatedLocations.getJSONObject(k);
								ChooseLocation.Location2 tempToParse = new ChooseLocation.Location2(temp);
								newpopcities.add(tempToParse);
							}
							
							
							JSONArray searchableLocations = jsonObject.getJSONArray("all_cities");

							List<ChooseLocation.Location2> newallcities = new ArrayList<ChooseLocation.Location2>();
							for(int k =0;k<searchableLocations.length();k++) {
								JSONObject temp = searchableLocations.getJSONObject(k);
								ChooseLocation.Location2 tempToParse = new ChooseLocation.Location2(temp);
								newallcities.add(tempToParse);
							}
							activity.popularCities = newpopcities;
							activity.allCities = newallcities;
							
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// local_rooms is fetched before any room is parsed, so a missing key
							// changes no room list. A bad entry in local_rooms, however, leaves
							// the new global list paired with the old local list.
							activity.chatRoomsEnabled = jsonObject.getBoolean("chat_rooms_enabled");
							DebugLog.logInfo("PopulateData", "chatroomsEnabled: "+activity.chatRoomsEnabled);
							activity.chatRoomsBanned = jsonObject.getBoolean("chat_rooms_is_banned");
							activity.chatRoomsBannedMessage = jsonObject.getString("chat_rooms_banned_message");
							JSONArray globalRooms = jsonObject.getJSONArray("global_rooms");
							JSONArray localRooms = jsonObject.getJSONArray("local_rooms");
							List<ChatRoom> newglobalList = new ArrayList<ChatRoom>();
							List<ChatRoom> newlocalList = new ArrayList<ChatRoom>();
							for(int k =0;k<globalRooms.length();k++) {
								JSONObject temp = globalRooms.getJSONObject(k);
								ChatRoom tempToParse = new ChatRoom(temp);
								newglobalList.add(tempToParse);
							}
							activity.globalChatRooms = newglobalList;
							
							
							for(int k =0;k<localRooms.length();k++) {
								JSONObject temp = localRooms.getJSONObject(k);
								ChatRoom tempToParse = new ChatRoom(temp);
								newlocalList.add(tempToParse);
							}
							activity.localChatRooms = newlocalList;
						
							
						} catch (Exception e) {
						}
						
						
						// Alumni
						
						try{
							// The email prompt flag is assigned first, so a missing
							// show_alum_location_tutorial updates only the prompt.
							activity.showAlumEmailPrompt = jsonObject.getBoolean("show_alum_email_prompt");
							activity.showAlumLocationTutorial = jsonObject.getInt("show_alum_location_tutorial")==1;
						
						}catch(Exception e){
							
						}
						
						
						// Push notifications
						
						
						try{
							JSONObject temp = jsonObject.getJSONObject("push_notification_preferences");
							String pref = temp.getString("notification_frequency");
							activity.notificationFrequency = pref;
							
						}catch(Exception e){
							
						}
						try {
							// These are the same mystery-match fields populateData reads from
							// "mystery_match", here taken from "mystery_match_status". Whichever
							// response arrives last wins.
							activity.mysteryMatchPreference = jsonObject.getString("mystery_match_preference");
							JSONObject mysteryMatchData = jsonObject.getJSONObject("mystery_match_status");
							activity.mysteryMatchRequested = mysteryMatchData.getString("has_requested_match").equals("1");
							activity.mysteryMatchMutualed = mysteryMatchData.getString("mutualed").equals("1");
							activity.mysteryMatchMuted = mysteryMatchData.getString("muted").equals("1");
							activity.startTimeMillis = mysteryMatchData.getInt("time_remaining")*1000;
							DebugLog.logInfo("PopulateData", " mystery match preference "+activity.mysteryMatchPreference);
						} catch (Exception e) {
							DebugLog.logInfo("PopulateData", "mystery match preference failed");
						}
						
						
						
						
				
					// Only when profile data was requested. filter_options, class_years,
					// school_name and school_short_name are then required, and a missing one fails
					// the whole refresh through the outer catch.
					if (willFetchProfile) {
						JSONObject filterOptions = jsonObject.getJSONObject("filter_options");
						DebugLog.logInfo("PopulateData", filterOptions.toString());
						
						JSONArray classYears = filterOptions.getJSONArray("class_years");
							activity.classYears = new ArrayList<String>();
							for (int kk=0;kk<classYears.length();kk++)
								activity.classYears.add(classYears.getString(kk));
						
						// schoolName and pendingSchoolName both receive the same server value.
						activity.schoolName = activity.pendingSchoolName = jsonObject.getString("school_name");
						activity.schoolShortName = jsonObject.getString("school_short_name");
						try {
							// Color.parseColor throws on a malformed or missing hex string. The
							// catch keeps the previous themeColor.
							activity.themeColor = Color.parseColor(jsonObject.getString("hex_color"));
						} catch (Exception e) {
							DebugLog.logInfo("PopulateData", "no hex color in session call");
						}
					}
					
					
					
					try {
						activity.featureInviteText = jsonObject.getString("feature_invite_text");
					} catch (Exception e) {
						DebugLog.logInfo("PopulateData", "No such string as feature_invite_text");
					}

					
					try {
						// Only the integer 1 enables the giveaway. Any other number disables it.
						activity.giveawayActive = jsonObject.getInt("is_giveaway_active") == 1;
					} catch (Exception e) {
						DebugLog.logInfo("PopulateData", "No such string as is_giveaway_active");
					}
					try {
						activity.giveawayInviteText = jsonObject.getString("giveaway_invite_text");
					} catch (Exception e) {
						DebugLog.logInfo("PopulateData", "No such string as giveaway_invite_text");
					}
						
					
					try {
						activity.giveawayInviteSubtext = jsonObject.getString("giveaway_invite_subtext");
					} catch (Exception e) {
						DebugLog.logInfo("PopulateData", "No such string as giveaway_invite_subtext");
					}
					try {
						activity.giveawayInviteImage = jsonObject.getString("giveaway_invite_image");
					} catch (Exception e) {
						DebugLog.logInfo("PopulateData", "No such string as giveaway_invite_image");
					}
					
					try {
						activity.hideHookups = jsonObject.getBoolean("hide_hookups");
						DebugLog.logInfo("PopulateData", "hide_hookups "+activity.hideHookups);
					} catch (Exception e) {
						e.printStackTrace();
					}
						
						
						// Reached only if every required key above parsed, even when optional
						// fields fell back to old values.
						if (callback != null) callback.onSuccess();
            		} catch (Exception e) {
						if (callback != null) callback.onFailure();
					}
            	} else {
            		if (callback != null) callback.onFailure();
            	}
            	// Runs for every status code, so refreshSession can start again once this response
            	// is handled.
            	refreshingSession = false;
			}
        });

		// Sent right after vitalSignup without waiting for it. Its response can arrive in either
		// order, does not touch refreshingSession and never calls the DataCallback.
		SelvebexServerCalls.getSearchPreferences(activity.getAuthToken(), activity.getSessionUserId(), new JsonCallback() {
			@Override
			public void onResponse(JSONObject jsonObject, int statusCode,
					String... args) {
            	if (statusCode == 401) {
            		Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            		activity.logout();
            	} else if (statusCode == 200) {
            		try {
						DebugLog.logInfo("PopulateData", jsonObject.toString());
						JSONObject searchPrefsData = jsonObject.getJSONObject("search_preferences");
						// In org.json, isNull is true both for an explicit JSON null and for a
						// missing key, so an absent preference is stored as null rather than
						// failing.
						if (searchPrefsData.isNull("sexual_preference")) {
							activity.sexualPreference = null;
						} else {
							activity.sexualPreference = searchPrefsData.getString("sexual_preference");
						}
						if (searchPrefsData.isNull("year_preference")) {
							activity.yearPreference = null;
						} else {
							activity.yearPreference = searchPrefsData.getString("year_preference");
						}
						if (searchPrefsData.isNull("radius")) {
							activity.searchRadius = null;
						} else {
							activity.searchRadius = searchPrefsData.getString("radius");
						}
						if (searchPrefsData.isNull("tag_category")) {
							activity.tagCategory = null;
						} else {
							activity.tagCategory = searchPrefsData.getString("tag_category");
						}
						if (searchPrefsData.isNull("tag_name")) {
							activity.tagName = null;
						} else {
							activity.tagName = searchPrefsData.getString("tag_name");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
            	} else {
            		// For other statuses the server message is shown. A missing message or null
            		// body is only printed.
            		try {
            			UiUtils.showToast(jsonObject.getString("message"), activity);
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
			}
        });
	
			// True means both requests were sent, not that either has succeeded.
			return true;
	}
	
	/**
	 * The part of the populate data function that populates the group chats
	 * @param activity
	 * @param callback
	 */
	public static void populateGroupChats(final SelvebexMainActivity activity, final DataCallback callback) {
		// Unlike the other methods, the offline path here also calls onFailure, and the callback
		// is used without a null check, so it must not be null.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			UiUtils.showToast("No Internet Connection.", activity);
			callback.onFailure();
			return;
		}
		DebugLog.logInfo("PopulateData", "populate group chats call");
		// Replaces activity.chitChats from the rooms endpoint. This fills the same list
		// refreshSession builds from meet_rooms, but the keys here are local_rooms, is_banned and
		// banned_message.
		SelvebexServerCalls.getRooms(activity.authToken, activity.userId, new JsonCallback() {
			@Override
			public void onResponse(JSONObject jsonObject, int statusCode, String... args) {
				if (statusCode == 401) {
            		UiUtils.showToast("Session expired. Please login again.", activity);
            		activity.logout();
				} else if (statusCode == 200) {
            		// Cleared before parsing, so a parse error leaves a partly filled list. A
            		// response without local_rooms leaves the list empty and still reports
            		// onSuccess.
            		activity.chitChats = new ArrayList<GroupChatRoom>();
            		try {
						if (jsonObject.has("local_rooms")) {
							JSONArray localRooms = jsonObject.getJSONArray("local_rooms");
							int counter = 0;
							for (int k = 0; k < localRooms.length(); k++) {
								GroupChatRoom groupChatRoom = new GroupChatRoom(localRooms.getJSONObject(k));
								counter += groupChatRoom.getNumUnreadMessages();
								activity.chitChats.add(groupChatRoom);
							}
							activity.meetBanned = jsonObject.getBoolean("is_banned");
							activity.meetBannedMessage = jsonObject.getString("banned_message");
						}
						
						callback.onSuccess();
            		} catch (Exception e) {
            			e.printStackTrace();
            			
            			callback.onFailure();
            		}
				} else {
					callback.onFailure();
				}
			}
		});
	}
	
	/**
	 * Copies the chitchat block of the session response into activity fields. Only "status" is
	 * required, and its JSONException is thrown to the caller.
	 */
	private static void populateChitchatStatus(JSONObject jsonObject,
			SelvebexMainActivity activity) throws JSONException {
		DebugLog.logInfo("PopulateData", "about to populate chitchat from json");
		String chitchatState = jsonObject.getString("status");
		// Maps "off" to 0, "inQueue" to 1 and "inChat" to 2. Any other status leaves
		// pendingChitChatState unchanged.
		if (chitchatState.equals("off")) {
			activity.pendingChitChatState =	0;
		} else if (chitchatState.equals("inQueue")){
			activity.pendingChitChatState = 1;
		} else if (chitchatState.equals("inChat")){
			activity.pendingChitChatState = 2;
		}
		
		DebugLog.logInfo("PopulateData", "about to get changing chitchat data");
		try {
			// Only the string "1" counts as global. A missing key leaves the previous value.
			activity.lastChitchatGlobal = jsonObject.getString("prev_global").equals("1");
		} catch (Exception e) {
			DebugLog.logInfo("PopulateData", "no last chitchat global info");
		}
		try {
			// Preview text and unread state reset to "" and false when missing, so a stale preview
			// is not shown. A missing partner school keeps its old value.
			activity.chitchatMessagePreview = jsonObject.getString("message_preview");
		} catch (Exception e) {
			activity.chitchatMessagePreview = "";
		}
		try {
			activity.chitchatPreviewUnread = jsonObject.getString("message_preview_status").equals("unread");
		} catch (Exception e) {
			activity.chitchatPreviewUnread = false;
		}
		try {
			activity.otherUserSchool = jsonObject.getString("other_user_school");
		} catch (Exception e) {
			DebugLog.logInfo("PopulateData", "no chitchat partner school info");
		}
	}
	
	
}
