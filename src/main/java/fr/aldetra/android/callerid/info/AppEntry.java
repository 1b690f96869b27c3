/*
 * Resolves an installed package name to its package name and display label through the
 * PackageManager; if the package is not installed, the exception is printed and both fields stay
 * null.
 */
package fr.aldetra.android.callerid.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppEntry {
	public String packageName;
	public String label;

	public AppEntry(Context context, String pckg_name) {
		try {
			context.getPackageManager().getPackageInfo(pckg_name, 0);
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pckg_name, 0);
			this.packageName = ai.packageName;
			this.label = context.getPackageManager().getApplicationLabel(ai).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
