/*
 * Reads the app's versionName through App.context, which must be set first; any exception,
 * including one from a null App.context, is printed and turned into "".
 */
package my.cyh.dota2baby.utils;

import my.cyh.dota2baby.common.App;

/**
 * 版本工具
 */
public class VersionUtil {
	/**
	 * 当前应用的版本名 (清单中的 versionName), 取不到时为 ""
	 */
	public static String getVersionName() {
		try {
			String name = App.context.getPackageManager().getPackageInfo(App.context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
