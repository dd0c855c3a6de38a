/*
 * In-process publish/subscribe hub: callbacks register under a notification name, and posting that
 * name hands one shared NotificationInfo to each callback registered for it, in registration
 * order. A single lazily created instance owns the map from name to callbacks, so every caller
 * must go through getInstance to reach the same registrations.
 */
package jp.co.belletor.notification;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InternalNotification {
	private static InternalNotification instance = null;
	private Map<String, Set<InternalNotificationCallback>> callbackObjects;
	
	/**
	 * コンストラクタ
	 */
	private InternalNotification() {
		callbackObjects = new HashMap<String, Set<InternalNotificationCallback>>();
	}
	
	/**
	 * インスタンスを取得するメソッド
	 * @return インスタンス
	 */
	public static InternalNotification getInstance() {
		if (instance == null) {
			instance = new InternalNotification();
		}
		return instance;
	}
	
	/**
	 * 通知先を登録するメソッド
	 * @param callbackDestination 通知先オブジェクト
	 * @param name 通知のタイミング名
	 */
	public void addCallback(InternalNotificationCallback callbackDestination, String name) {
		Set<InternalNotificationCallback> callbackList = callbackObjects.get(name);
		if (callbackList == null) {
			callbackList = new LinkedHashSet<InternalNotificationCallback>();
		}
		// The LinkedHashSet keeps registration order and drops duplicates. When add returns false
		// the callback is already stored under this name, so the map is left as it is.
		if (callbackList.add(callbackDestination)) {
			callbackObjects.put(name, callbackList);
		}
	}
	
	/**
	 * 通知を行うメソッド
	 * @param name 通知名
	 * @param notifying 通知するオブジェクト
	 * @param object 通知のオブジェクト
	 */
	public void postNotification(String name, Object notifying, Object object) {
		Set<InternalNotificationCallback> callbackList = callbackObjects.get(name);
		
		// Posting a name that has no registrations does nothing, and null entries in the set are
		// skipped.
		if (callbackList != null) {
			NotificationInfo notificationInfo = new NotificationInfo(name, notifying, object);
			
			for (InternalNotificationCallback callbackDestination : callbackList) {
				if (callbackDestination != null) {
					callbackDestination.internalNotificationReceived(notificationInfo);
				}
			}
		}
	}
}
