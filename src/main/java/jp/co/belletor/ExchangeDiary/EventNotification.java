/*
 * Lazily created singleton that posts the app's status-bar notice, using the application context
 * taken from SharedApplication when the instance is first built. postNotification puts in a
 * default text when the message is null and shows a count only when it is above one. Tapping the
 * notice opens the given activity.
 */
package jp.co.belletor.ExchangeDiary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;


public class EventNotification
{
	private static EventNotification instance = null;
	
	Context context;
	
	private EventNotification()
	{
		context = SharedApplication.getInstance().getContext();
	}
	
	public static EventNotification getInstance()
	{
		if (instance == null)
		{
			instance = new EventNotification();
		}
		return instance;
	}
	
	public void postNotification(String message, int number, Class<? extends Activity> nextActivity)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (message == null)
		{
			message = context.getString(R.string.event_received);
		}
		
		Notification notice = new Notification(R.drawable.icon_status_bar, message, System.currentTimeMillis());
		// A count of 0 or 1 leaves the number unset, so no count is shown on the notice.
		if (number > 1)
		{
			notice.number = number;
		}
		
		Intent intent = new Intent(context, nextActivity);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notice.setLatestEventInfo(context, context.getString(R.string.app_name), message, contentIntent);
		// The ID is always R.string.app_name, so each new notice replaces the previous one instead
		// of stacking.
		nm.notify(R.string.app_name, notice);
	}
}
