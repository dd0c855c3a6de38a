/*
 * Receiver of the notifications posted through InternalNotification under the names it registered
 * for.
 */
package jp.co.belletor.notification;

public interface InternalNotificationCallback {
	public void internalNotificationReceived(NotificationInfo notificationInfo);
}
