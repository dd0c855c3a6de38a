/*
 * Reads this application's own package metadata from the PackageManager: whether it was built
 * debuggable, and its version name.
 */
package jp.co.belletor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

	public static boolean isDebuggable(Context ctx) {

		boolean debuggable = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			// The debug flag is one bit in the flags mask, so any nonzero AND means debuggable; a
			// failed package lookup leaves the result false.
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
		}

		return debuggable;

	}
	
	public static String getVersionName(Context ctx) {
		// Returned unchanged if the package lookup throws. PackageInfo.versionName itself can be
		// null when none is declared.
		String versionName = "";
		PackageManager pm = ctx.getPackageManager();
		PackageInfo packageInfo;
		try {
			 packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			 versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionName;
	}
}
