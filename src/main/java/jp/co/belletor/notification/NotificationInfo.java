package jp.co.belletor.notification;

/**
 * Holder built once per post and passed to every callback for that name.
 */
public class NotificationInfo {
	private Object notifying;
	private Object object;
	private String name;
	
	/**
	 * コンストラクタ
	 * @param name 通知名
	 * @param notifying 通知するオブジェクト
	 * @param object 通知のオブジェクト
	 */
	public NotificationInfo(String name, Object notifying, Object object) {
		this.name = name;
		this.notifying = notifying;
		this.object = object;
	}
	
	/** 
	 * 通知名を取得する
	 * @return 通知名
	 */
	public String getName() { return name; }
	
	/**
	 * 通知するオブジェクトを取得する
	 * @return 通知するオブジェクト
	 */
	public Object getNotifying() { return notifying; }
	
	/**
	 * データオブジェクトを取得する
	 * @return データオブジェクト
	 */
	public Object getObject() { return object; }
}
