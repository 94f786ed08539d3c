/*
 * Handles incoming Google Cloud Messaging intents on a worker thread. onHandleIntent acts only on
 * data messages that have extras. It posts a notification through showNotification when another
 * app is in front. For every type except private messages it also broadcasts the badge count and
 * saves it in the session preferences. showNotification maps the type to an action code with
 * getNotificationType and puts that code into the intent that opens SelvebexMainActivity.
 * Exceptions are caught and logged, and the wakeful intent is completed on every path.
 */
package net.selvebex.selvebex.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;

public class GcmIntentService extends IntentService {
	private NotificationManager notificationManager;
	private final String tag = "GcmIntentService";
	public GcmIntentService() {
		super("GcmIntentService");		
	}
	/**
	 * Maps a server message type to the action code for SelvebexMainActivity; several types share
	 * a code, and an unknown type gives 0. Exact matches are tried first and the two substring
	 * checks last. So "chat_rooms_intro" gives 12 and "summer_giveaway" gives 11, and a type
	 * containing both "giveaway" and "meet_invite" gets 11 because that branch comes first. A null
	 * type throws at the first equals.
	 */
	private int getNotificationType(String type){
		DebugLog.logInfo(tag, "Intent type "+type);
        int actionCode=0;
        if(type.equals("compliment_about_you_upvoted")){
        	actionCode=1;
        }
        else if(type.equals("compliment_posted_by_you_top") || type.equals("compliment_about_you_top")){
        	actionCode=2;
        }
        else if(type.equals("num_compliments_posted")){
        	actionCode=3;
        }
        else if(type.equals("person_in_local_chitchat_queue")){
        	actionCode=4;
        }
        else if(type.equals("unread_alerts_reminder")){
        	actionCode=5;
        }
        else if(type.equals("unread_messages_reminder")){
        	actionCode=6;
        }
        else if(type.equals("fill_profile_reminder")){
        	actionCode=7;
        }
        else if(type.equals("num_in_chitchat_queue")){
        	actionCode=8;
        }
        else if(type.equals("filtering_tip")){
        	actionCode=9;
        }
        else if(type.equals("unlock_connect_tab_tip")){
        	actionCode=10;
        }
        else if(type.equals("invite_tip")){
        	actionCode=11;
        }
        else if(type.equals("chat_room_other_user_revealed")){
        	actionCode=12;
        }
        else if(type.equals("chat_room_mutual")){
        	actionCode=12; 
        }
        else if(type.equals("chat_room_message_upvoted")){
        	actionCode=12; 
        }
        else if(type.equals("unread_chat_room_messages")){
        	actionCode=12; 
        }
        else if(type.equals("chat_rooms_intro")){
        	actionCode=12; 
        }
        else if(type.equals("private_message")){
        	actionCode=6; 
        }
        else if(type.equals("mystery_message")){
        	actionCode=10;
        }
        else if(type.equals("murmur")){
        	actionCode=2;
        }
        else if(type.contains("giveaway")){
        	actionCode=11;
        }
        else if(type.contains("meet_invite")){
        	actionCode=13;
        } 

        return actionCode;
	}
    private void showNotification(String message, String type) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    	int actionCode=0;
		actionCode = getNotificationType(type);

        Intent intentToOpenSelvebex = new Intent(this, SelvebexMainActivity.class);
        
        intentToOpenSelvebex.putExtra(getString(R.string.action), actionCode);
        DebugLog.logInfo(tag, intentToOpenSelvebex.toString());
        // The request code is the current time masked to its low 28 bits, so the cast yields a
        // non-negative int that usually differs between calls; distinct codes keep PendingIntents
        // apart, so FLAG_UPDATE_CURRENT does not rewrite an earlier one's action extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int)(System.currentTimeMillis()&0xfffffff), intentToOpenSelvebex, PendingIntent.FLAG_UPDATE_CURRENT);
            
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle("Selvebex!")
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message))
                .setContentText(message);
                mBuilder.setContentIntent(contentIntent);
        // Id 1 is used for every notification, so a new one replaces the one still showing instead
        // of stacking.
        notificationManager.notify(1, mBuilder.build());
    } 
    
    
    @Override
    protected void onHandleIntent(Intent intent) {

    	try{
	        Bundle extras = intent.getExtras();
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        String messageType = gcm.getMessageType(intent);
	        DebugLog.logInfo(tag, extras.toString());
	        // Intents with empty extras or a non-message type are ignored apart from the
	        // completion in finally.
	        if (!extras.isEmpty()) {
	            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                SharedPreferences prefSession = getSharedPreferences(getString(R.string.session_preferences),Context.MODE_PRIVATE);

	                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	                // Tasks come back most recent first, so entry 0 is the foreground one compared
	                // below; an empty list counts as background.
	                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

	                // Only show a notification when the app is not in the foreground
	                if (taskInfo.isEmpty() || !taskInfo.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(getApplicationContext().getPackageName().toString())) {
	                    showNotification(extras.getString("message"), extras.getString("type"));
	                }
	                // Private messages skip the badge update. getString returns null when the type
	                // key is absent, so equals then throws and the catch logs it.
	                if(!extras.getString(getString(R.string.type)).equals(getString(R.string.private_message))){
	                    String badgeCount = extras.getString(getString(R.string.badge_count));
	                    //update badge count integer
	                    Intent badgeIntent = new Intent(getString(R.string.alerts_badge_broadcast));
	                    // The count is forwarded as the raw string; GcmUtils.badgeReceiver reads
	                    // this same key with Integer.parseInt, so there it must be a decimal
	                    // integer.
	                    badgeIntent.putExtra(getString(R.string.badge_count), badgeCount);
	                    getApplicationContext().sendBroadcast(badgeIntent);
	                    SharedPreferences.Editor editor = prefSession.edit();
	                    editor.putString(getString(R.string.badge_count), badgeCount);
	                    editor.commit();
	                    DebugLog.logVerbose(tag, "Received: " + extras.toString());
	                }
	            }
	        }

    	}
    	catch(Exception e){
    		// Any exception, such as missing extras or type, ends here and the message is dropped
    		// after logging.
    		DebugLog.logInfo(tag, "intent failed");
    	}
    	finally{
	        // In finally so the wakeful intent is completed on success and failure alike.
	        GcmBroadcastReceiver.completeWakefulIntent(intent);
    	}
    }

}
