/*
 * Base class for preference wrappers: it opens a named SharedPreferences store and keeps the
 * Context for subclasses.
 */
package jp.co.belletor.preference;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.belletor.util.ObscuredSharedPreferences;

public class AbstractPreference {
	protected SharedPreferences preferences;
	protected Context context;

	public AbstractPreference(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
		this.context = context;
	}
	
	/**
	 * When obscured is true, the store is wrapped in ObscuredSharedPreferences and opened with
	 * MODE_PRIVATE, so the mode argument is ignored.
	 */
	public AbstractPreference(Context context, String name, int mode, boolean obscured) {
		if (obscured) {
			preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(name, Context.MODE_PRIVATE));
		} else {
			preferences = context.getSharedPreferences(name, mode);
		}
		this.context = context;
	}
}
