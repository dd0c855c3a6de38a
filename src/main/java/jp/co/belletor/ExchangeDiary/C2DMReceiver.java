/*
 * Receives push registration results, errors and messages and passes them on to the rest of the
 * app. Registration IDs are posted internally as "REGISTRATION_ID_RECEIVED". Errors are turned
 * into a localized message posted as "C2DM_RECEIVED_ERROR". Each incoming message starts a
 * "get_events" server request and, when it carries text, shows a status-bar notice through
 * EventNotification.
 */
package jp.co.belletor.ExchangeDiary;

import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMBaseReceiver;

import jp.co.belletor.ExchangeDiary.Activity.ExchangeDiaryActivity;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.C2DMBody;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.util.Log;

import net.arnx.jsonic.JSON;

/**
 * プッシュ通知を受け取るクラス
 */
public class C2DMReceiver extends C2DMBaseReceiver {

    public C2DMReceiver(){
        // The base receiver is given SENDER_ID, so the sender ID declared below is the one this
        // receiver is bound to.
        super(SENDER_ID);
    }

    public static final String SENDER_ID = "push-sender@diary.example";

    @Override
    public void onRegistered(Context context, String registrationId) {
    	Log.d(this, "onRegistered:" + registrationId);
    	// InternalNotificationMonitor picks this up and sends the ID to the server as
    	// "update_device_token", but only when a user ID is set.
    	InternalNotification.getInstance().postNotification("REGISTRATION_ID_RECEIVED", this, registrationId);

    }

    @Override
    public void onUnregistered(Context context) {
    	Log.d(this, "onUnregistered");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.d(this, "onError:" + errorId);
        // This generic message is used for any errorId that matches none of the five names below.
        int resId = R.string.get_registration_id_error;
        if(errorId.equals("SERVICE_NOT_AVAILABLE")) {
            resId = R.string.error_c2dm_service_not_available;
        } else if(errorId.equals("ACCOUNT_MISSING")) {
            resId = R.string.error_c2dm_account_missing;
        } else if(errorId.equals("AUTHENTICATION_FAILED")) {
            resId = R.string.error_c2dm_authentication_failed;
        } else if(errorId.equals("TOO_MANY_REGISTRATIONS")) {
            resId = R.string.error_c2dm_too_many_registration;
        } else if(errorId.equals("PHONE_REGISTRATION_ERROR")) {
            resId = R.string.error_c2dm_phone_registration;
        }
        InternalNotification.getInstance().postNotification("C2DM_RECEIVED_ERROR", this, context.getString(resId));

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
		C2DMBody body = JSON.decode(intent.getStringExtra("event"), C2DMBody.class);
		Log.d(this, "onMessage:" + intent.getStringExtra("event"));
		ApiRequest task = new ApiRequest("get_events", null);
		// Events are fetched for every push, whether or not it carries a message.
		task.execute();
		
		// A push without message text still refreshes events but shows no status-bar notice.
		if (body.message != null) {
			EventNotification.getInstance().postNotification(body.message, body.badge, ExchangeDiaryActivity.class);
		}
    }

}
