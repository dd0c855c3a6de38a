/*
 * Static logging helpers that pass messages to android.util.Log only when the application is
 * debuggable, so release builds log nothing. Every entry point uses the package name as the tag
 * and prefixes the message with a label for the receiver, so Log.d(this, "x") from an instance of
 * class Foo logs "Foo/x". Each call asks the PackageManager again and needs SharedApplication to
 * hold a context.
 */
package jp.co.belletor.util;

import jp.co.belletor.ExchangeDiary.SharedApplication;

public class Log {

	public static void d(Object receiver, String msg) {

		if (AppInfo.isDebuggable(SharedApplication.getInstance().getContext())) {
			android.util.Log.d(SharedApplication.getInstance().getContext().getPackageName(), getApplicationName(receiver) + "/" + msg);
		}
		
	}

	public static void e(Object receiver, String msg) {
		
		if (AppInfo.isDebuggable(SharedApplication.getInstance().getContext())) {
			android.util.Log.e(SharedApplication.getInstance().getContext().getPackageName(), getApplicationName(receiver) + "/" + msg);
		}
		
	}

	public static void i(Object receiver, String msg) {
		
		if (AppInfo.isDebuggable(SharedApplication.getInstance().getContext())) {
			android.util.Log.i(SharedApplication.getInstance().getContext().getPackageName(), getApplicationName(receiver) + "/" + msg);
		}
		
	}

	public static void v(Object receiver, String msg) {
		
		if (AppInfo.isDebuggable(SharedApplication.getInstance().getContext())) {
			android.util.Log.v(SharedApplication.getInstance().getContext().getPackageName(), getApplicationName(receiver) + "/" + msg);
		}
		
	}

	public static void w(Object receiver, String msg) {
		
		if (AppInfo.isDebuggable(SharedApplication.getInstance().getContext())) {
			android.util.Log.w(SharedApplication.getInstance().getContext().getPackageName(), getApplicationName(receiver) + "/" + msg);
		}
		
	}
	
	/**
	 * A String receiver is used as the label itself; any other object gives its class's simple
	 * name. A null receiver throws NullPointerException at getClass.
	 */
	private static String getApplicationName(Object obj) {
		String name = "";
		
		if (obj instanceof String) {
			name = (String)obj;
		} else {
			name = obj.getClass().getSimpleName();
		}
		
		return name;
	}
}
