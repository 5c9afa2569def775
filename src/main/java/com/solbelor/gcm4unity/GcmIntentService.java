/*
 * Handles an incoming GCM intent on the IntentService worker thread. It copies the intent extras
 * into a JSONObject and checks the push flag saved by Gcm4Unity. When push is enabled and the app
 * is not in the foreground, it posts a status-bar notification through GcmNotificationManager. The
 * icon name and the target activity class come from the preferences written by Gcm4Unity.init, and
 * the handled branches end by passing the intent to GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.solbelor.gcm4unity;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solbelor.gcm4unity.debug.Logger;
import com.solbelor.gcm4unity.debug.LoggerFactory;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService
{
	private static final Logger logger = LoggerFactory.getLogger(GcmIntentService.class);

    public GcmIntentService() {
        super("GcmIntentService");
    }

	@Override
    protected void onHandleIntent(Intent intent) 
    {
        Log.d("GcmIntentService","#####onHandleIntent");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Log.d("GcmIntentService","#####messageType=" + messageType);
        Bundle extras = intent.getExtras();
        JSONObject json = new JSONObject();

        try {
            // The try wraps the whole loop, so a JSONException on one key stops the copying of the
            // remaining keys.
            for (String key : extras.keySet())
            {
                json.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // With push disabled, the message is dropped and only the intent is completed.
        if(!Gcm4Unity.isEnablePush(this))
        {
        	Log.d("GcmIntentService","isEnable:" + Gcm4Unity.isEnablePush(this));
        	GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
        else
        {
        	Log.d("GcmIntentService","content");
        	// Load the payload.
            try 
            {
                // A title is required: if it is absent, getString throws and the outer catch logs
                // and skips the notification. The message falls back to an empty string and the
                // ticker to the title. For example, a payload with only title "Hi" shows "Hi" as
                // both title and ticker, with empty text.
                String contentTitle = json.getString("title");
                String contentText = "";
                try 
                {
                	contentText = json.getString("message");
                } catch (JSONException e) {
                }
                String contentTicker = contentTitle;
                try 
                {
                	contentTicker = json.getString("ticker");
                } catch (JSONException e) {
                }
                String smallIconName = Gcm4Unity.getIconName(this);
                
                
                String clazzName = Gcm4Unity.getTargetClazzName(this);
                
                // Either value is null when init never ran, and the intent is completed before the
                // early return.
                if(null == clazzName || null == smallIconName)
                {
                	Log.e("GcmIntentService","get clazzName smallIconName failed");
                	GcmBroadcastReceiver.completeWakefulIntent(intent);
                	return;
                }
                Class<?> targetClazz;

            	try {
					// Resolves the stored fully qualified name into the activity class that the
					// notification opens.
					targetClazz = Class.forName(clazzName);
				} catch (Exception e) {
					Log.e("GcmIntentService","getTargetClazz failed");
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}
                
                Log.d("GcmIntentService","showNotificationArea");
                // Put the message into a notification and post it, only while the app is not in front.
                if (!isForeground()) 
                {
                	GcmNotificationManager.showNotificationArea(this, contentTitle, contentText, smallIconName, contentTicker, targetClazz);
                }
            } catch (JSONException e) 
            {
                Log.e("GcmIntentService","No title specified, not showing anything in Android status bar");
            }
            // Reached after the notification step and also after a missing title, so both of those
            // paths complete the intent.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
    
    /**
     * True only if a running process named after this package has IMPORTANCE_FOREGROUND; with no
     * such match it gives false.
     */
    private boolean isForeground() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfoList) {
            if(procInfo.processName.equals(this.getPackageName()) && procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return true;
            }
        }
        return false;
    }
}
