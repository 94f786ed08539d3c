/*
 * Wraps each backend endpoint the app uses in a static method that builds the URL and an optional
 * JSON or multipart body. The method then creates the request object, starts it and returns it,
 * and the server's answer arrives later through the supplied JsonCallback. Apart from login,
 * signup, createAccount and sendPromoCode, each method first calls ensureSession. That keeps one
 * static cookie store matching the latest auth token and user id, and every later request shares
 * that store. logout clears the store, so the next call rebuilds it. Any exception while building
 * or starting a request is logged and turned into a null return value.
 */
package net.selvebex.selvebex.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.selvebex.selvebex.InviteMutualsFragment;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.ui.UiUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONArray;
import org.json.JSONObject;

//This class makes server calls to the backend.
//All calls here create a JSON, Get, Put, or Delete Request and send it off to the server.
//Request method codes: 0 = POST, 1 = DELETE, 2 = GET, 3 = PUT.
public class SelvebexServerCalls
{
	/**
	 * Computed once when the class loads. Paths below are appended with no leading slash, so every
	 * URL depends on this prefix supplying the separator.
	 */
	private static final String baseUrl = ApiConfig.baseUrl();
	/**
	 * Passed as the third argument to NetworkUtils.createCookieStore each time ensureSession
	 * rebuilds the store.
	 */
	private static final String cookieKey = ApiConfig.cookieDomain();
	/**
	 * Public constant filled from ApiConfig.pusherAuthUrl(); no method in this class reads it.
	 */
	public static final String clientToken = ApiConfig.pusherAuthUrl();
	
	/**
	 * Cookie store shared by every authenticated request. It is null until the first ensureSession
	 * call and again after logout. Each request object receives the reference that is current when
	 * it is constructed.
	 */
	private static CookieStore cookies;
	/**
	 * The token and user id the current cookie store was built from. ensureSession compares them
	 * on every call to decide whether to rebuild the store.
	 */
	private static String lastAuthToken, lastUserId;
	
	/**
	 * Posts the credentials, device token, platform name and start version to the sessions
	 * endpoint with a null cookie store. Only the email is written to the debug log. Returns the
	 * started request, or null if building the JSON or starting the request threw.
	 */
	public static ApiRequest login(String email, String password, String deviceToken,
		int startVersion, JsonCallback callback)
	{
		ApiRequest req = null;
		String url = baseUrl + "sessions";
		try
		{
			JSONObject json = new JSONObject();
			json.put("email", email);
			json.put("password", password);
			json.put("apn_device_token", deviceToken);
			json.put("type", "Android");
			json.put("version", startVersion);
			DebugLog.logInfo("SelvebexServerCalls", "login data: " + email);
			req = new ApiRequest(0, json, null, callback);
			// Plain execute queues the task on AsyncTask's default serial executor, so it runs
			// after earlier tasks started the same way.
			req.execute(url);
		}
		catch (Exception e)
		{
			// Any failure while building or starting the request lands here. The null return is
			// then the caller's only sign of it, because this block invokes no callback.
			DebugLog.logWarning("SelvebexServerCalls", "sessions login call json error");
			req = null;
		}
		return req;
	}
	
	/**
	 * Posts email, password and both names to pending_invites/consolidated with a null cookie
	 * store. Unlike login, it sends no device token, platform or version.
	 */
	public static ApiRequest signup(String email, String password, String firstName,
		String lastName, JsonCallback callback)
	{
		ApiRequest req = null;
		String url = baseUrl + "pending_invites/consolidated";
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("email", email);
			json.put("password", password);
			json.put("first_name", firstName);
			json.put("last_name", lastName);
			
			req = new ApiRequest(0, json, null, callback);
			req.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "sessions signup call json error");
			req = null;
		}
		
		return req;
	}
	
	/**
	 * Posts the email, a code, the device token, the platform and the version to
	 * accounts/consolidated with a null cookie store. The complete JSON, code included, is written
	 * to the debug log.
	 */
	public static ApiRequest createAccount(String email, String code, String deviceToken,
		int startVersion, JsonCallback callback)
	{
		ApiRequest req = null;
		String url = baseUrl + "accounts/consolidated";
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("email", email);
			json.put("code", code);
			json.put("apn_device_token", deviceToken);
			json.put("type", "Android");
			json.put("version", startVersion);
			
			DebugLog.logInfo("SelvebexServerCalls", json.toString());
			
			req = new ApiRequest(0, json, null, callback);
			req.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "sessions signup call json error");
			req = null;
		}
		
		return req;
	}
	
	/**
	 * Does not call ensureSession. It therefore passes the cookies field exactly as it stands,
	 * which is null before any authenticated call has run and after logout.
	 */
	public static ApiRequest sendPromoCode(String promoCode, JsonCallback callback)
	{
		ApiRequest req = null;
		String url = baseUrl + "promo_code";
		try
		{
			JSONObject json = new JSONObject();
			json.put("promo_code", promoCode);
			DebugLog.logInfo("SelvebexServerCalls", "promo data: " + json.toString());
			// uses whatever session cookies are currently stored
			req = new ApiRequest(0, json, cookies, callback);
			req.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "send promo json error");
			req = null;
		}
		return req;
	}
	
	/**
	 * Rebuilds the shared cookie store when nothing is cached or either credential differs, and
	 * otherwise reuses it. Example: calls with (t1, 5) and then (t1, 5) build the store once, and
	 * a later (t2, 5) rebuilds it. A null authToken or userId never equals the cached value, so
	 * every call with one rebuilds the store. Runs on the caller's thread and changes static
	 * fields.
	 */
	private static void ensureSession(String authToken, String userId)
	{
		// create a new session if one doesn't exist or if the user
		// info has changed.
		if(cookies == null || lastAuthToken == null || lastUserId == null
			|| !lastAuthToken.equals(authToken) || !lastUserId.equals(userId))
		{
			// Both credentials are recorded only after the store is built. If createCookieStore
			// throws, the old values stay and the calling method's catch block returns null.
			cookies = NetworkUtils.createCookieStore(authToken, userId, cookieKey);
			lastAuthToken = authToken;
			lastUserId = userId;
		}
	}
		
	/**
	 * Sends a DELETE to sessions/<userId> carrying the current cookies, then drops the shared
	 * store.
	 */
	public static ApiRequest logout(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "sessions/" + userId;
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(1, null, cookies, callback);
			request.execute(url);
			// The request already holds the store reference it was built with, so clearing the
			// field does not affect it. Clearing it only forces the next ensureSession call to
			// build a new store, even with the same credentials.
			cookies = null; //destroy cookies
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "sessions logout call cookie error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on accounts/can_deactivate with the session cookies; the answer arrives through the
	 * callback.
	 */
	public static ApiRequest canDeactivate(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "accounts/can_deactivate";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "canDeactivate call json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs the comment to the deactivate endpoint. A null comment makes org.json drop the
	 * comments key instead of sending JSON null.
	 */
	public static ApiRequest deleteAccount(String authToken, String userId,
		String comment, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "deactivate";
		
		try
		{
			ensureSession(authToken, userId); //check cookies exist and order a new ones if needed
		
			JSONObject json = new JSONObject();
			json.put("comments", comment);
			DebugLog.logInfo("SelvebexServerCalls", url + ": " + comment);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "accounts delete call json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs the new device token to users/apn_device_token under the session of userId.
	 */
	public static ApiRequest updateDeviceToken(String authToken, String userId, String deviceToken,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "users/apn_device_token";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("apn_device_token", deviceToken);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "users/apn_device_token error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Sends a PUT to friendsies with the target id and the button type as given. sessionUserId
	 * selects the cookie session, while userId is the other user and is sent as to_id.
	 */
	public static ApiRequest toggleSelvebex(String authToken, String sessionUserId, int userId,
		String yesOrNo, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "friendsies";

		try
		{
			ensureSession(authToken, sessionUserId);

			JSONObject json = new JSONObject();
		
			// Concatenating with an empty string makes to_id a JSON string rather than a number,
			// e.g. 42 becomes "42".
			json.put("to_id", "" + userId);
			json.put("button_type", yesOrNo);
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "toggleSelvebex cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Same PUT to friendsies as toggleSelvebex, with the extra field is_super_click set to the
	 * integer 1.
	 */
	public static ApiRequest toggleSelvebexSuperClick(String authToken, String sessionUserId, int userId,
		String yesOrNo, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "friendsies";

		try
		{
			ensureSession(authToken, sessionUserId);

			JSONObject json = new JSONObject();
		
			json.put("to_id", "" + userId);
			json.put("button_type", yesOrNo);
			json.put("is_super_click", 1);
			
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "toggleSelvebex cookie or json error");
			request = null;
		}
		return request;
	}
	
	
	/**
	 * Builds a GET query string for sessions/vital from the filters and sends it with the session
	 * cookies. Filters that are null or equal to "any" are left out of the query. Example:
	 * needs_user_constants true, version 42, maxUsers -1, gender "Male" and everything else null
	 * give sessions/vital?needs_user_constants=1&version=42&type=Android&gender=1.
	 */
	public static ApiRequest vitalSignup(String authToken, String userId, int startVersion,
		boolean needs_user_constants, int maxUsers, String school, String selGender, String selClassYear,
		List<SelvebexUser.DepartmentOrGroup> mySelectedGroup, JsonCallback callback)
	{
		ApiRequest request = null;
		
		try
		{
			StringBuilder url = new StringBuilder();
			url.append(baseUrl);
			url.append("sessions/vital?");
			
			// vital specific data
			int neediness = needs_user_constants ? 1 : 0;
			url.append("needs_user_constants=" + neediness);
			
			
			url.append("&version=" + startVersion);
			url.append("&type=Android");
			
			
			// -1 means no limit is sent. Any other value, including 0, adds num_users.
			if(maxUsers != -1)
				url.append("&num_users=" + maxUsers);
			
			// Only the exact strings "Male" and "Female" add a gender parameter, as 1 and 0. Any
			// other value, such as "male", adds nothing.
			if(selGender != null && !selGender.equals("any"))
				if(selGender.equals("Male"))
					url.append("&gender=1");
				else if(selGender.equals("Female"))
					url.append("&gender=0");
			//selGender.equals("any") means for all genders
			
			if(selClassYear != null && !selClassYear.equals("any"))
				url.append("&class_year=" + java.net.URLEncoder.encode(selClassYear,"UTF-8"));
			
			// Adds one profile_slots[] entry per group, in list order, with each value
			// URL-encoded. An empty list adds nothing.
			if(mySelectedGroup != null)
				for (SelvebexUser.DepartmentOrGroup user : mySelectedGroup)
				{
					url.append("&profile_slots[]=" + URLEncoder.encode(user.value, "UTF-8")); 
				}
			if(school != null && !school.equals("any"))
				url.append("&school=" + java.net.URLEncoder.encode(school,"UTF-8"));
			
			
			String s = url.toString();
			DebugLog.logInfo("SelvebexServerCalls", s);
			
			// The session is checked only after the URL is built, so an encoding error aborts
			// before the cookie store is touched.
			ensureSession(authToken, userId); //check cookies exist and order a new ones if needed


			request = new ApiRequest(2, null, cookies, callback);
			request.execute(s);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls","sessions signup call json error");
			request = null;
		}
		
		return request;
	}
	
	// greatest_alert_id is only sent when maxAlertId is not -1
	public static ApiRequest getAlerts(String authToken, String userId, int maxAlertId,
		boolean isWildAlert, JsonCallback callback)
	{
		ApiRequest request = null;
		String url=null;
		
		// isWildAlert becomes 1 or 0 in return_just_pending_connect_alerts, and
		// return_just_legacy_alerts is always 0. Example: maxAlertId 120 with isWildAlert true
		// gives
		// alerts/expanded?greatest_alert_id=120&return_just_legacy_alerts=0&return_just_pending_connect_alerts=1.
		if(maxAlertId == -1)
		{
			url = baseUrl + "alerts/expanded?return_just_legacy_alerts=0" +
				"&return_just_pending_connect_alerts=" + ((isWildAlert == true) ? 1 : 0);
		}
		else
			url = baseUrl + "alerts/expanded?greatest_alert_id=" + maxAlertId +
			"&return_just_legacy_alerts=0" +
			"&return_just_pending_connect_alerts=" + ((isWildAlert == true) ? 1 : 0); 
		
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getAlerts cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Same query as getAlerts except that the flag is named return_just_mutual_connect_alerts. A
	 * maxAlertId of -1 again leaves out greatest_alert_id.
	 */
	public static ApiRequest getMutualAlerts(String authToken, String userId, int maxAlertId,
		boolean isWildAlert, JsonCallback callback)
	{
		ApiRequest request = null;
		String url=null;
		
		if(maxAlertId == -1)
		{
			url = baseUrl + "alerts/expanded?return_just_legacy_alerts=0" +
				"&return_just_mutual_connect_alerts=" + ((isWildAlert == true) ? 1 : 0);
		}
		else
			url = baseUrl + "alerts/expanded?greatest_alert_id=" + maxAlertId +
			"&return_just_legacy_alerts=0" +
			"&return_just_mutual_connect_alerts=" + ((isWildAlert == true) ? 1 : 0); 
		
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getAlerts cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * PUTs the alert id as notif_id to alerts/hide.
	 */
	public static ApiRequest hideAlert(String authToken, String userId, int alertId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "alerts/hide";
		
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("notif_id", alertId);
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "Hide Alerts cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * PUT with no body. The alert id goes into the path as given, without URL encoding.
	 */
	public static ApiRequest unhideAlert(String authToken, String userId, String alertId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "alerts/unhide/" + alertId;
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(3, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "unhideAlerts cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on users/expanded/<userId> for any user, using the session of sessionUserId.
	 */
	public static ApiRequest getUser(String authToken, String sessionUserId, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "users/expanded/" + userId;
		
		try
		{
			ensureSession(authToken, sessionUserId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getUser cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Joins the ids as repeated batch[] parameters, appended without URL encoding. Example: ["3",
	 * "7"] gives users_expanded/batch?batch[]=3&batch[]=7. An empty list leaves the URL ending in
	 * ?, and a null list throws inside the try, so null is returned.
	 */
	public static ApiRequest getUsersBatch(String authToken, String userId, List<String> batches,
		JsonCallback callback)
	{
		ApiRequest request = null;
		
		try
		{
			StringBuilder url = new StringBuilder();
			url.append(baseUrl);
			url.append("users_expanded/batch?");
		
			for(int i = 0; i < batches.size(); i++)
			{
				url.append("batch[]=" + batches.get(i));
				
				// The separator is added after every entry except the last.
				if(i < batches.size() - 1)
					url.append("&");
			}
			
			String s = url.toString();
			DebugLog.logInfo("SelvebexServerCalls", s);
			
			ensureSession(authToken, userId); //check cookies exist and order a new ones if needed


			request = new ApiRequest(2, null, cookies, callback);
			request.execute(s);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getUser batch cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on user/search_preferences with the session cookies.
	 */
	public static ApiRequest getSearchPreferences(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "user/search_preferences";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getUser cookie or json error");
			request = null;
		}
		return request;
	}
	
	// "any" (and "0" for the radius) are sent as null
	public static ApiRequest setSearchPreferences(String authToken, String userId, String sexualPreference,
		String yearPreference, String radius, String tagName, JsonCallback callback)
	{
		// Builds the preferences object, wraps it under search_preferences and PUTs it on
		// AsyncTask's thread pool executor. It therefore need not wait behind requests started
		// with plain execute.
		ApiRequest request = null;
		try
		{
			JSONObject json = new JSONObject();
			// A null sexualPreference or yearPreference is not "any", so it reaches put with a
			// null value. org.json treats that as removing the key, so the field is omitted rather
			// than sent as JSON null.
			if ("any".equals(sexualPreference))
				json.put("sexual_preference", JSONObject.NULL);
			else
				json.put("sexual_preference", sexualPreference);
			
			if ("any".equals(yearPreference))
				json.put("year_preference", JSONObject.NULL);
			else
				json.put("year_preference", yearPreference);
			
			// A null radius passes both checks and is likewise omitted. "5" is sent as the string
			// "5", while "any" and "0" become JSON null.
			if (!"any".equals(radius) && !"0".equals(radius))
				json.put("radius", radius);
			else
				json.put("radius", JSONObject.NULL);
			
			// Unlike the other fields, a null tagName is sent as JSON null instead of being
			// dropped.
			if (tagName == null)
				json.put("tag_name", JSONObject.NULL);
			else
				json.put("tag_name", tagName);
			
			JSONObject wrapper = new JSONObject();
			wrapper.put("search_preferences", json);
			// Only the inner object is logged, not the wrapper that is actually sent.
			DebugLog.logInfo("SelvebexServerCalls", "JSON search: " + json.toString());
			ensureSession(authToken, userId);
			String url = baseUrl + "user/search_preferences";
			request = new ApiRequest(3, wrapper, cookies, callback);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "setSearchPreferences cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on user/alert_preferences with the session cookies.
	 */
	public static ApiRequest getAlertPreferences(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "user/alert_preferences";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getUser cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Encodes the four booleans as 1 or 0, wraps them under alert_preferences and PUTs the result
	 * on the thread pool executor.
	 */
	public static ApiRequest setAlertPreferences(String authToken, String userId, boolean showGlobal,
		boolean showFriends, boolean showHookup, boolean showDate, JsonCallback callback)
	{
		ApiRequest request = null;
		try
		{
			JSONObject json = new JSONObject();
			json.put("show_global", showGlobal ? 1 : 0);
			json.put("show_friends", showFriends ? 1 : 0);
			json.put("show_hookup", showHookup ? 1 : 0);
			json.put("show_date", showDate ? 1 : 0);
			JSONObject wrapper = new JSONObject();
			wrapper.put("alert_preferences", json);
			DebugLog.logInfo("SelvebexServerCalls", "JSON Alert Settings: " + json.toString());
			ensureSession(authToken, userId);
			String url = baseUrl + "user/alert_preferences";
			request = new ApiRequest(3, wrapper, cookies, callback);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "setSearchPreferences cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on settings/push_notifications with the session cookies.
	 */
	public static ApiRequest getNotificationSettings(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "settings/push_notifications";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getNotificationSettings cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Unlike the other preference setters, this one POSTs rather than PUTs. The flags go as 1 or 0
	 * together with the frequency string, nested under push_notification_preferences; a null
	 * frequency drops that key.
	 */
	public static ApiRequest setNotificationSettings(String authToken, String userId,
		boolean networkAlerts, boolean tips, boolean reminders, String frequency, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "settings/push_notifications";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			JSONObject preferences = new JSONObject();
			preferences.put("network_alerts", networkAlerts ? 1 : 0);
			preferences.put("tips", tips ? 1 : 0);
			preferences.put("reminders", reminders ? 1 : 0);
			preferences.put("notification_frequency", frequency);
			json.put("push_notification_preferences", preferences);
			DebugLog.logInfo("SelvebexServerCalls", json.toString());
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getNotificationSettings cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * PUTs latitude and longitude to user/location as the strings supplied, with no parsing or
	 * range check.
	 */
	public static ApiRequest updateLocation(String authToken, String userId, String latitude,
		String longitude, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "user/location";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "requestHint cookie or json error");
			request = null;
		}
		return request;
	}

	/**
	 * PUTs the profile fields to profiles/expanded/<userId>, where the same userId selects both
	 * the session and the profile. Fields whose value is null, such as aboutMe or summerLocation,
	 * are dropped from the JSON by org.json.
	 */
	public static ApiRequest updateProfile(String authToken, String userId,String aboutMe, 
		int genderInt, String customGender, String year, String summerLocation, Map<String, ArrayList<String>> userTags,
		JsonCallback callback)
	{
		ApiRequest request = null;
		
		
		String url = baseUrl + "profiles/expanded/" + userId;
		try
		{			
			ensureSession(authToken, userId); //check cookies exist and order a new ones if needed
			JSONObject json = new JSONObject();
			json.put("about_me", aboutMe);	
			
			// Only 0, 1 and 2 set gender. Any other value, e.g. -1, sends no gender key, and
			// custom_gender is sent only with 2.
			if(genderInt == 1) // male = 1
				json.put("gender", "Male");
			else if(genderInt == 0) // female = 0
				json.put("gender", "Female");
			else if (genderInt == 2) // custom = 2
			{
				json.put("gender", "Custom");
				json.put("custom_gender", customGender);
			}
				
			// year is sent only when UiUtils.isValidString accepts it.
			if (UiUtils.isValidString(year))
				json.put("year", year);
			
			JSONObject tagsJSON = new JSONObject();
			// Tag groups with empty lists are skipped. Example: {music: [jazz], sports: []}
			// becomes tags {"music": ["jazz"]}. A null map or a null list throws, and the method
			// returns null.
			for (String tagName : userTags.keySet())
			{
				if (!userTags.get(tagName).isEmpty())
					tagsJSON.put(tagName, new JSONArray(userTags.get(tagName)));
			}
			// tags is always present, and is an empty object when every group is empty.
			json.put("tags", tagsJSON);
			json.put("summer_location", summerLocation);
			DebugLog.logInfo("SelvebexServerCalls", url);
			DebugLog.logInfo("SelvebexServerCalls", json.toString());
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "update profile cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * PUTs the picture identifiers, in their new order, as the order array to pictures/<userId>.
	 */
	public static ApiRequest updatePictureOrder(String authToken, String userId,
		ArrayList<String> newOrder, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "pictures/" + userId;
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("order", new JSONArray(newOrder));
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch(Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "updatePictureUrls cookie or json error");
			request = null;
		}
		
		return request;
	}
	
	/**
	 * Encodes the bitmap as a JPEG at quality 100 into memory and sends it through
	 * JsonMultipartRequest to pictures/<userId>. It goes as the multipart part image_data, named
	 * userImage.jpg. A null bitmap throws inside the try, so null is returned.
	 */
	public static JsonMultipartRequest uploadPicture(String authToken, String userId, Bitmap bm,
		JsonCallback callback)
	{
		JsonMultipartRequest request = null;
		String url = baseUrl + "pictures/" + userId;
		
		try
		{
			ensureSession(authToken, userId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole compressed image is held in a byte array before the request starts, so
			// memory use grows with the bitmap size.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] data = bos.toByteArray();
			ByteArrayBody bab = new ByteArrayBody(data, "userImage.jpg");

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// In BROWSER_COMPATIBLE mode the builder writes only the Content-Disposition and
			// Content-Type headers for each part.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("image_data", bab);
			request = new JsonMultipartRequest(builder, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "upload picture cookie or json error");
			request = null;
		}
		return request;
	}

	
	/**
	 * GET on users/nearby with num_users set to maxUsers as given. Unlike vitalSignup, -1 is not
	 * treated specially here.
	 */
	public static ApiRequest getNearbyUsers(
		String authToken, String userId,int maxUsers, JsonCallback callback)
	{
		ApiRequest request = null;
		try
		{
			String url = baseUrl + "users/nearby?num_users=" + maxUsers;
			
			DebugLog.logInfo("SelvebexServerCalls", url);
			ensureSession(authToken, userId);

			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch(Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getFilteredUsers cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POST with no body to users/swipe/<userId>. It is started on the thread pool executor, so it
	 * need not queue behind serially executed requests.
	 */
	public static ApiRequest userSwiped(String authToken, String sessionUserId, int userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "users/swipe/" + userId;
		try
		{
			ensureSession(authToken, sessionUserId);
			request = new ApiRequest(0, null, cookies, callback);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "userSwiped cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * The search text is form-encoded, so "ann lee" becomes users_search/ann+lee. A null search
	 * throws, and the method returns null.
	 */
	public static ApiRequest user_search(String authToken, String userId, String search, JsonCallback callback)
	{
		ApiRequest request = null;
		try
		{
			String url = baseUrl + "users_search/" + URLEncoder.encode(search,"UTF-8");
			DebugLog.logInfo("SelvebexServerCalls", "user_search url: " + url);
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "userSearch cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Same encoding and null handling as user_search, against departments_search/.
	 */
	public static ApiRequest departments_search(String authToken, String userId, 
			String search, JsonCallback callback)
	{
		ApiRequest request = null;
		try
		{
			String url = baseUrl + "departments_search/" + URLEncoder.encode(search,"UTF-8");
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "departmentsSearch cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Same encoding and null handling as user_search, against groups_search/.
	 */
	public static ApiRequest searchGroups(String authToken, String userId, String search,
		JsonCallback callback)
	{
		ApiRequest request = null;
		try
		{
			String url = baseUrl + "groups_search/" + URLEncoder.encode(search,"UTF-8");
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "groupsSearch cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on friendsies, the same path that toggleSelvebex sends its PUTs to.
	 */
	public static ApiRequest getFriendsies(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "friendsies";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getUserFriendsies cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET with toId appended to the query without encoding.
	 */
	public static ApiRequest getPrivatePrompt(String authToken, String userId, String toId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "private_messages/prompt?to_id=" + toId;
		
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getNewPrompt cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on mystery_match/prompt with the session cookies.
	 */
	public static ApiRequest getMysteryMatchPrompt(String authToken, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/prompt";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getNewPrompt cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs message_content to mystery_match/send_message; no recipient id is sent.
	 */
	public static ApiRequest sendMysteryMatchMessage(String authToken, String userId,
		String msg, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/send_message";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("message_content", msg);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getNewPrompt cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET with msgId as earliest_message_id, without encoding. String concatenation turns a null
	 * msgId into the text null.
	 */
	public static ApiRequest getMysteryMatchConversation(String authToken, String userId,
		String msgId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/conversation?earliest_message_id=" + msgId;
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls",
				"get Mystery Match Conversation cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs is_on as the string "1" or "0", not the integer form the preference setters use.
	 */
	public static ApiRequest setMysteryMatchIsTyping(String authToken, String userId,
		boolean isOn, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/is_typing";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("is_on", isOn ? "1" : "0");
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "changeIsTyping cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs to_id to private_messages/conversation/mark_as_read. markConversationRead calls the
	 * same endpoint with an empty body.
	 */
	public static ApiRequest markPrivateConversationRead(String authToken, String userId, String toId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "private_messages/conversation/mark_as_read";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("to_id", toId);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "markConversationRead cookie or json error");
			request = null;
		}
		return request;
	}

	/**
	 * GET on mystery_match/status with the session cookies.
	 */
	public static ApiRequest getMysteryMatchStatus(String authToken, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/status";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "get mystery match cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs an empty JSON object, with no to_id, to the same endpoint as
	 * markPrivateConversationRead.
	 */
	public static ApiRequest markConversationRead(String authToken, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "private_messages/conversation/mark_as_read";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "markConversationRead cookie or json error");
			request = null;
		}
		return request;
	}

	/**
	 * GET for the conversation with userId, where mostRecentMessage fills earliest_message_id.
	 * Both query values are appended without encoding.
	 */
	public static ApiRequest getConversation(String authToken, String sessionUserId, String userId,
		String mostRecentMessage, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "private_messages/conversation?to_id=" + userId
			+ "&earliest_message_id=" + mostRecentMessage;
		
		try
		{
			ensureSession(authToken, sessionUserId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getConversation cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs to_id and message_content, adding image_url only when imageUrl is non-null.
	 */
	public static ApiRequest sendPrivateMessage(String authToken, String sessionUserId, String userId,
		String msg, String imageUrl, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "private_messages";
		try
		{
			ensureSession(authToken, sessionUserId);
			JSONObject json = new JSONObject();
			json.put("to_id", userId);
			json.put("message_content", msg);
			if(imageUrl != null)
				json.put("image_url", imageUrl);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getNewPrompt cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Same JPEG multipart encoding as uploadPicture, sent to private_messages/upload_picture with
	 * toId in the query. The URL is logged before the try block.
	 */
	public static JsonMultipartRequest uploadPrivateMessagePicture(String authToken, String userId,
		String toId, Bitmap bm, JsonCallback callback)
	{
		JsonMultipartRequest request = null;
		String url = baseUrl + "private_messages/upload_picture?to_id=" + toId;
		DebugLog.logInfo("SelvebexServerCalls", url);
		
		try
		{
			ensureSession(authToken, userId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] data = bos.toByteArray();
			ByteArrayBody bab = new ByteArrayBody(data, "userImage.jpg");

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("image_data", bab);
			request = new JsonMultipartRequest(builder, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "Private message uppload picture failed");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs to_id and is_on as "1" or "0" for the private conversation with userId.
	 */
	public static ApiRequest setIsTyping(String authToken, String sessionUserId, String userId,
		boolean isOn, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "private_messages/is_typing";
		try
		{
			ensureSession(authToken, sessionUserId);
			JSONObject json = new JSONObject();
			json.put("to_id", userId);
			json.put("is_on", isOn ? "1" : "0");
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "changeIsTyping cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on the private message thread list, started on the thread pool executor.
	 */
	public static ApiRequest getThreadList(String authToken, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "private_messages/thread_list";
		
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch(Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getThreadList cookie or json error");
			request = null;
		}
		return request;
	}
	
	
	/**
	 * POST with no body, with murmurId in the path.
	 */
	public static ApiRequest likeMurmur(String authToken, String userId, int murmurId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "murmurs/like/" + murmurId;
		
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(0, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getNewMurmurs cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs is_on as "1" or "0" to random_chats/is_typing; no partner id is sent.
	 */
	public static ApiRequest setChitChatIsTyping(String authToken, String userId, boolean isOn,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "random_chats/is_typing";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("is_on", isOn ? "1" : "0");
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "changeIsTypingChitChat cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
     * API call for 
     * sending a chat message within a chat room. 
     *
     * @param     roomId               id of the room the message is sent to
     * @param     messageContent       chat text string
     * @param     imageUrl             image url if necessary
     * @param     taggedUsernames      list of tagged usernames
     * @param     startIndices         starting indices of matching text for tagged usernames
     * @param     endIndices           ending indices of matching text for tagged usernames
     * @param     overrideBanned       sent as the override_banned flag
     * @param     callback             callback object to handle the JSON response
     * 
     */
	public static ApiRequest sendRoomMessage(String authToken, String userId, String roomId,
		String messageContent, String imageUrl, ArrayList<String> taggedUsernames,
		ArrayList<Integer> startIndices, ArrayList<Integer> endIndices,
		boolean overrideBanned, JsonCallback callback)
	{
		// Builds the message JSON and POSTs it to meet/send_message. On failure the stack trace is
		// printed as well as logged.
		ApiRequest request = null;
		String url = baseUrl + "meet/send_message";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			json.put("message_content", messageContent);
			
			// The literal string "null" is treated like a missing image and is not sent.
			if (imageUrl != null && !imageUrl.equals("null"))
				json.put("image_url", imageUrl);
			// Sent as a JSON boolean true or false, not as 1 or 0.
			json.put("override_banned", overrideBanned);
			//format json for tagged usernames
			//if no tagged username there is nothing to format
			if (taggedUsernames != null && startIndices != null && endIndices != null)
			{
				//make sure the number of tagged usernames is equal to the number of starting indices and
				//the number of ending indices
				if (!taggedUsernames.isEmpty() && (taggedUsernames.size() == startIndices.size()) &&
					taggedUsernames.size() == endIndices.size())
				{
					// Example: usernames [amy], starts [0] and ends [4] give mentions
					// [["amy",0,4]]. When the lists are empty or differ in size, the mentions key
					// is left out and the message is still sent.
					JSONArray tagsArray = new JSONArray();
					//make the arrays: [[username, start, end], ...]
					for (int i = 0; i < taggedUsernames.size(); i++)
					{
						JSONArray userArray = new JSONArray();
						userArray.put(taggedUsernames.get(i));
						userArray.put(startIndices.get(i));
						userArray.put(endIndices.get(i));
						tagsArray.put(userArray);
					}
					json.put("mentions", tagsArray);
				}
			}
			DebugLog.logInfo("SelvebexServerCalls", json.toString());
			
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
			
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/send_message POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;	
	}
	
	/**
	 * POSTs the last seen message id and the room id to meet/mark_as_read.
	 */
	public static ApiRequest markRoomAsRead(String authToken, String userId, String roomId,
		String messageId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "meet/mark_as_read";
		DebugLog.logInfo("SelvebexServerCalls", url);
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("message_id_last_seen", messageId);
			json.put("room_id", roomId);
			
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
			
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/mark_as_read POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;	
	}
	
	/**
	 * PUTs four room flags, each as 1 or 0, under preferences alongside room_id to
	 * meet/push_notification_preferences.
	 */
	public static ApiRequest setRoomNotificationPreferences(String authToken, String userId, String roomId,
		boolean mentions, boolean mutuals, boolean unreadMessages, boolean upvotes, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "meet/push_notification_preferences";
		DebugLog.logInfo("SelvebexServerCalls", "Room ID: " + roomId);
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			JSONObject preferences = new JSONObject();
			preferences.put("mentions", mentions ? 1 : 0);
			preferences.put("mutuals", mutuals ? 1 : 0);
			preferences.put("unread_messages", unreadMessages ? 1 : 0);
			preferences.put("upvotes", upvotes ? 1 : 0);
			json.put("preferences", preferences);
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls",
				"meet/push_notification_preferences POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	/**
	 * Same layout as setRoomNotificationPreferences plus friend_requests. It is sent to
	 * chat_rooms/push_notification_preferences on the thread pool executor.
	 */
	public static ApiRequest setChatRoomNotificationPreferences(String authToken, String userId, String roomId,
		boolean friendRequests, boolean mentions, boolean mutuals, boolean unreadMessages, boolean upvotes,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "chat_rooms/push_notification_preferences";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			JSONObject preferences = new JSONObject();
			preferences.put("friend_requests", friendRequests ? 1 : 0);
			preferences.put("mentions", mentions ? 1 : 0);
			preferences.put("mutuals", mutuals ? 1 : 0);
			preferences.put("unread_messages", unreadMessages ? 1 : 0);
			preferences.put("upvotes", upvotes ? 1 : 0);
			json.put("preferences", preferences);
			request = new ApiRequest(3, json, cookies, callback);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "chatroom report cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * PUTs room_id to chat_rooms/leave_room on the thread pool executor. leaveRoom sends the same
	 * body to meet/leave_room with plain execute.
	 */
	public static ApiRequest leaveChatRoom(String authToken, String userId, String roomId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "chat_rooms/leave_room";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			request = new ApiRequest(3, json, cookies, callback);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "chatroom report cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs the organization name to request_organization.
	 */
	public static ApiRequest requestOrganization(String authToken, String userId, String organizationName,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "request_organization";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("organization_name", organizationName);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "chatroom report cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs message_content to random_chats/messages.
	 */
	public static ApiRequest sendChitChatMessage(String authToken, String userId, String msg,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "random_chats/messages";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("message_content", msg);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "deleteChitChat cookie or json error");
			request = null;
		}
		return request;

	}
	
	/**
	 * POST with no body to random_chats/reveal.
	 */
	public static ApiRequest revealChitChat(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "random_chats/reveal";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(0, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "revealChitChat cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET with earliestId as earliest_message_id, without encoding.
	 */
	public static ApiRequest getChitChatConversation(String authToken, String userId, String earliestId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "random_chats/get_current_messages?earliest_message_id=" + earliestId;
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getChitChatConversation cookie or json error");
			request = null;
		}
		return request;
	}

	/**
	 * Issues a GET, not a POST, on random_chats/prompt.
	 */
	public static ApiRequest sendChitChatPrompt(String authToken, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "random_chats/prompt";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "sendChitChatPrompt cookie or json error");
			request = null;
		}
		return request;
	}

	/**
	 * DELETE on random_chats. startChitChat POSTs to the same path, so only the method code tells
	 * the two apart.
	 */
	public static ApiRequest deleteChitChat(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "random_chats";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(1, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "deleteChitChat cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs to random_chats with is_global fixed at 1.
	 */
	public static ApiRequest startChitChat(String authToken, String userId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "random_chats";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("is_global", 1);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "startChitChat cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs gender as mystery_match_preference and looks as mystery_match_fact.
	 */
	public static ApiRequest setMysteryMatchPreference(String authToken, String userId,
		String gender, String looks, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/set_preference";
		DebugLog.logInfo("SelvebexServerCalls", url);
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("mystery_match_preference", gender);
			json.put("mystery_match_fact", looks);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch(Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls",
				"set mystery match preferences cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on mystery_match/request with the session cookies.
	 */
	public static ApiRequest requestMysteryMatch(String authToken, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/request";
		DebugLog.logInfo("SelvebexServerCalls", url);
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls",
				"request mystery match of the day cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POST with no body to mystery_match/mute.
	 */
	public static ApiRequest muteMysteryMatch(String authToken, String userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "mystery_match/mute";
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(0, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "update profile cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs post_content, adding tagged_user_id only when userId is non-null. sessionUserId
	 * selects the session.
	 */
	public static ApiRequest complimentMurmur(String authToken, String sessionUserId, 
		String userId, String popupText, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "murmurs/compliment";
		try
		{
			ensureSession(authToken, sessionUserId);
			
			JSONObject json = new JSONObject();
			
			if (userId != null)
				json.put("tagged_user_id", userId);
			json.put("post_content", popupText);
			json.put("is_anonymous", 1); //always anonymous
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "reportUser cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * PUT with no body; postId travels in the query string.
	 */
	public static ApiRequest reportMurmur(String authToken, String userId, int postId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "murmurs/report?post_id=" + postId;
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(3, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "reportUser cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs reported_id as a JSON number, unlike toggleSelvebex, which sends its int id as a
	 * string.
	 */
	public static ApiRequest reportUser(String authToken, String sessionUserId, int userId,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "reported_users";
		try
		{
			ensureSession(authToken, sessionUserId);
			JSONObject json = new JSONObject();
			json.put("reported_id", userId);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "reportUser cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs the ids as the fb_ids array, in list order.
	 */
	public static ApiRequest inviteFriendviaFB(String authToken, String userId, List<String> fbIds,
		JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "facebook_invites";
		
		try
		{
			ensureSession(authToken, userId); //check cookies exist and order a new ones if needed
			JSONObject json = new JSONObject();
			json.put("fb_ids", new JSONArray(fbIds));
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "inviteFriendviaFB cookie or json error");
			request = null;
		}
		
		return request;
	}
	
	/**
	 * Both roomId and earliestMsgId are URL-encoded, and earliest_message_id is added only when
	 * UiUtils.isValidString accepts it. A null roomId throws in the encoder, so null is returned.
	 * The request runs on the thread pool executor.
	 */
	public static ApiRequest getRoomConversation(String authToken, String userId, String roomId,
		String earliestMsgId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url;
		try
		{
			url = baseUrl + "meet/get_messages_and_senders?room_id="
					+ java.net.URLEncoder.encode(roomId,"UTF-8");
			if(UiUtils.isValidString(earliestMsgId))
				url += "&earliest_message_id=" + java.net.URLEncoder.encode(earliestMsgId,"UTF-8");
			DebugLog.logInfo("SelvebexServerCalls", "getRoomConvo url: " + url);
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "getRoomConvo cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * GET on meet/get_rooms with the session cookies.
	 */
	public static ApiRequest getRooms(String authToken, String userId, JsonCallback callback){
		String url = baseUrl + "meet/get_rooms";
		ApiRequest request = null;
		try
		{
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch(Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/get_rooms GET request error");
			e.printStackTrace();
			request = null;
		}
		return request;		
	}
	
	/**
	 * POSTs phone_number to meet/redeem_sms_invite.
	 */
	public static ApiRequest redeemSmsInvite(String authToken, String userId,
		String phone_number, JsonCallback callback){
		String url = baseUrl + "meet/redeem_sms_invite";
		ApiRequest request = null;
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("phone_number", phone_number);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/redeem_sms_invite POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;		
	}
	
	/**
	 * Collects getUserId() from each mutual, in list order, into invited_ids and POSTs it with
	 * room_id. A null list throws, and the method returns null.
	 */
	public static ApiRequest inviteUsersToRoom(String authToken, String userId,
			String roomId, List<InviteMutualsFragment.Mutual> mutuals, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "meet/invite_users";
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			
			JSONArray addArray = new JSONArray();
			for (InviteMutualsFragment.Mutual friend: mutuals)
			{
				addArray.put(friend.getUserId());
			}
			json.put("invited_ids", addArray);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/invite_users POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	
	
	/**
	 * PUTs room_id to meet/leave_room.
	 */
	public static ApiRequest leaveRoom(String authToken, String userId, String roomId,
		JsonCallback callback){	
		String url = baseUrl + "meet/leave_room";
		ApiRequest request = null;
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			request = new ApiRequest(3, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/leave_room PUT request error");
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	/**
	 * GET with roomId in the query without encoding. Unlike the other GET calls, it passes an
	 * empty JSON object rather than null as the body.
	 */
	public static ApiRequest getAvailableUsers(String authToken, String userId, String roomId,
		JsonCallback callback){
		String url = baseUrl + "meet/get_available_users?room_id=" + roomId;
		DebugLog.logInfo("SelvebexServerCalls", url);
		ApiRequest request = null;
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			request = new ApiRequest(2, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/get_available_users GET request error");
			e.printStackTrace();
			request = null;
		}
		return request;
	}


	
	/**
	 * POSTs message_id to meet/like.
	 */
	public static ApiRequest likeMeetMessage(String authToken, String userId, String messageId,
			JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "meet/like";
		try
		{
			ensureSession(authToken, userId);
			
			JSONObject json = new JSONObject();
			
			json.put("message_id", messageId);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/like POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	/**
	 * Same form encoding and null handling as user_search, against schools_search/.
	 */
	public static ApiRequest searchSchools(String authToken, String userId, String search,
		JsonCallback callback)
	{
		ApiRequest request = null;
		try
		{
			String url = baseUrl + "schools_search/" + URLEncoder.encode(search,"UTF-8");
			ensureSession(authToken, userId);
			request = new ApiRequest(2, null, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "schoolSearch cookie or json error");
			request = null;
		}
		return request;
	}
	
	/**
	 * Same JPEG multipart body as uploadPicture, sent to meet/upload_room_avatar/<roomId>.
	 */
	public static JsonMultipartRequest uploadRoomAvatar(String authToken, String userId, String roomId,
		Bitmap bm, JsonCallback callback)
	{
		JsonMultipartRequest request = null;
		String url = baseUrl + "meet/upload_room_avatar/" + roomId;
		
		try
		{
			ensureSession(authToken, userId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] data = bos.toByteArray();
			ByteArrayBody bab = new ByteArrayBody(data, "userImage.jpg");

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("image_data", bab);
			request = new JsonMultipartRequest(builder, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/upload_room_avatar PUT request error");
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	/**
	 * Same JPEG multipart body as uploadPicture, sent to meet/upload_picture/<roomId>.
	 */
	public static JsonMultipartRequest uploadMeetPicture(String authToken, String userId,
		String roomId, Bitmap bm, JsonCallback callback)
	{
		JsonMultipartRequest request = null;
		String url = baseUrl + "meet/upload_picture/" + roomId;
		
		try
		{
			ensureSession(authToken, userId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] data = bos.toByteArray();
			ByteArrayBody bab = new ByteArrayBody(data, "userImage.jpg");
			
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("image_data", bab);
			request = new JsonMultipartRequest(builder, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/upload_picture/ request failed");
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs room_name to meet/create_room.
	 */
	public static ApiRequest createRoom(String authToken, String userId, String roomName,
		JsonCallback callback){
		String url = baseUrl + "meet/create_room";
		ApiRequest request = null;
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_name", roomName);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/create_room POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;		
	}
	
	/**
	 * POSTs room_id to meet/reject_invite.
	 */
	public static ApiRequest rejectInvite(String authToken, String userId, String roomId,
		JsonCallback callback){
		String url = baseUrl + "meet/reject_invite";
		ApiRequest request = null;
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("room_id", roomId);
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "meet/reject_invite POST request error");
			e.printStackTrace();
			request = null;
		}
		return request;
	}
	
	/**
	 * POSTs the contacts as an array in the collection's iteration order, with invite_type
	 * included only when non-null.
	 */
	public static ApiRequest inviteFriends(String authToken, String userId, Collection<String> contacts,
		String inviteType, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "friend_invites_sms";
		
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("contacts", new JSONArray(contacts));
			if (inviteType != null)
				json.put("invite_type", inviteType);
			DebugLog.logInfo("SelvebexServerCalls", "sms invite: " + json.toString());
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "inviteFriend cookie or json error");
			request = null;
		}
		
		return request;
	}
	
	/**
	 * Reuses friend_invites_sms with invite_type fixed to mixer_invite and the room id nested
	 * under options. Example: contacts [a] and mixerId "9" give
	 * {"contacts":["a"],"invite_type":"mixer_invite","options":{"room_id":"9"}}.
	 */
	public static ApiRequest inviteFriendToMixer(
		String authToken, String userId, Collection<String> contacts, String mixerId, JsonCallback callback)
	{
		ApiRequest request = null;
		String url = baseUrl + "friend_invites_sms";
				
		try
		{
			ensureSession(authToken, userId);
			JSONObject json = new JSONObject();
			json.put("contacts", new JSONArray(contacts));
			
			json.put("invite_type", "mixer_invite");

			JSONObject optionsJSON = new JSONObject();
			optionsJSON.put("room_id", mixerId);
			json.put("options", optionsJSON);
			
			request = new ApiRequest(0, json, cookies, callback);
			request.execute(url);
		}
		catch (Exception e)
		{
			DebugLog.logWarning("SelvebexServerCalls", "inviteFriend cookie or json error");
			request = null;
		}
		
		return request;
	}
	
}
