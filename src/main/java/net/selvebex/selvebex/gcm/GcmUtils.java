/*
 * Obtains and caches a Google Cloud Messaging registration ID for the app. init stores the main
 * activity in a static field that every member except getAppVersion reads, so init must run before
 * the others. init checks Google Play services, then takes the ID saved in preferences. When no
 * saved ID is valid, it registers on an AsyncTask and saves the result with the current
 * versionCode. badgeReceiver turns a badge-count broadcast into a
 * SelvebexMainActivity.setBadgeCount call.
 */
package net.selvebex.selvebex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;

public class GcmUtils {
	private static SelvebexMainActivity activity;
    private static GoogleCloudMessaging gcmInstance;
    public static String registrationId;
    private static String senderId="YOUR_GCM_SENDER_ID";
	
	  /**
	   * Returns "" when no ID is stored or when it was saved under another versionCode, which
	   * makes init register again; e.g. an ID saved at versionCode 5 is discarded once the app
	   * runs as versionCode 6.
	   */
	  private static String getRegistrationId(Context context) {
		  	SharedPreferences prefs = getGcmPreferences(context);
	        String registrationId = prefs.getString("registration_id", "");
	        if (registrationId != null && registrationId.trim().equals("")){
	        	DebugLog.logVerbose("GcmUtils", "Registration not found.");
	            return "";
	        }
	        // A stored ID is only used for the app version it was saved with.
	        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	        int currentVersion = getAppVersion(context);
	        if (registeredVersion != currentVersion) {
	        	DebugLog.logVerbose("GcmUtils", "App version changed.");
	            return "";
	        }
	        return registrationId;
	    }
	  public static void init(SelvebexMainActivity mainActivity){
		  activity = mainActivity;

          // Check device for Play Services APK.
          if (checkPlayServices()) {
              gcmInstance = GoogleCloudMessaging.getInstance(activity);
              registrationId = getRegistrationId(activity);
              if (registrationId != null && registrationId.trim().equals("")) {
                  registerInBackground();
              }
          } else {
              DebugLog.logVerbose("GcmUtils", "No valid Google Play Services APK found.");
          }
	  }
	  /**
	   * Returns true only on SUCCESS. Otherwise it shows the resolution dialog for a recoverable
	   * error, or finishes the activity when the device cannot be fixed, and returns false either
	   * way.
	   */
	  public static boolean checkPlayServices() {

		    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		    if (resultCode != ConnectionResult.SUCCESS) {
		        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		            GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
		                    9000).show();
		        } else {
		        	DebugLog.logVerbose("GcmUtils", "This device is not supported.");
		            activity.finish();
		        }
		        return false;
		    }
		    return true;
		}
	  private static int getAppVersion(Context context) {
	        try {
	            PackageInfo packageInfo = context.getPackageManager()
	                    .getPackageInfo(context.getPackageName(), 0);
	            return packageInfo.versionCode;
	        } catch (PackageManager.NameNotFoundException e) {
	            throw new RuntimeException("Could not get package name: " + e);
	        }
	    }
	  /**
	   * Saves the ID together with the current versionCode, the pair getRegistrationId checks on
	   * the next start.
	   */
	  private static void storeRegistrationId(Context context, String regId) {
	        final SharedPreferences prefs = getGcmPreferences(context);
	        int appVersion = getAppVersion(context);
	        DebugLog.logVerbose("GcmUtils", "Saving regId on app version " + appVersion);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("registration_id", regId);
	        editor.putInt("appVersion", appVersion);
	        editor.commit();
	    }
	  /**
	   * Ignores its context argument and opens the activity's private preferences file named after
	   * SelvebexMainActivity, so activity must already be set.
	   */
	  private static SharedPreferences getGcmPreferences(Context context) {
	        return activity.getSharedPreferences(SelvebexMainActivity.class.getSimpleName(),
	                Context.MODE_PRIVATE);
	    }
	    @SuppressWarnings("unchecked")
		private static void registerInBackground() {
	        new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... arg0) {

	            	try {
	                    if (gcmInstance == null) {
	                        gcmInstance = GoogleCloudMessaging
	                                .getInstance(activity);
	                    }
	                    registrationId = gcmInstance.register(senderId);
	                    storeRegistrationId(activity, registrationId);
	                } catch (IOException ex) {
	                    // Registration failures are logged.
	                    DebugLog.logVerbose("GcmUtils", "Registration failed: " + ex);
	                }
	            	return "";
	            	
				}
	            @Override
	            protected void onPostExecute(String str) {

	            }
	        }.execute(null, null, null);
	    }
	    /**
	     * Reads the badge-count extra as a string and passes it to the activity as an int; a
	     * missing or non-numeric value makes parseInt throw.
	     */
	    public static BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        //extract our message from intent
	        String msg_for_me = intent.getExtras().getString(activity.getResources().getString(R.string.badge_count));
	        int value = Integer.parseInt(msg_for_me);
            activity.setBadgeCount(value);
	        }
	    };

}
