/*
 * Notification names used as map keys for InternalNotification registration and posting. The value
 * of each constant equals its own name. Lookup is an exact key match, so addCallback and
 * postNotification must use the same constant, and a receiver can compare
 * NotificationInfo.getName() with these constants using equals.
 */
package jp.co.belletor.notification;

public interface InternalNotificationDefine {
	public static final String INTERIOR_ITEM_CHANGED = "INTERIOR_ITEM_CHANGED";
	public static final String POSSESSION_DIARY_CHANGED = "POSSESSION_DIARY_CHANGED";
	public static final String ITEM_NAME_CHANGED = "ITEM_NAME_CHANGED";
	public static final String INTERNAL_BADGE_CHANGED = "INTERNAL_BADGE_CHANGED";
	public static final String REGISTRATION_ID_RECEIVED = "REGISTRATION_ID_RECEIVED";
	public static final String PAGE_RECEIVED = "PAGE_RECEIVED";
	public static final String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
	public static final String SERVER_CONNECTION_REFUSED ="SERVER_CONNECTION_REFUSED";
	public static final String C2DM_RECEIVED_ERROR = "C2DM_RECEIVED_ERROR";
	public static final String ADDED_IMAGE = "ADDED_IMAGE";
	public static final String ADD_INFOMATION_MESSAGE = "ADD_INFOMATION_MESSAGE";
}
