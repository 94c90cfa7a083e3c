/*
 * Every getter and putter goes through get, so all values land in one private preferences file
 * named by NAME.
 */
package my.cyh.dota2baby.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具，所有设置存在同一个文件中<br>
 * 未保存的字符串为""，未保存的整数为-1
 */
public class SharedUtil {

	private static final String NAME = "dota2baby";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Because missing keys read as "" here and as -1 in getInt, a stored value equal to that
	 * default cannot be told apart from a key never saved.
	 */
	public static String getString(Context context, String key) {
		return get(context).getString(key, "");
	}

	/**
	 * commit writes synchronously on the calling thread, and its success result is ignored.
	 */
	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return get(context).getInt(key, -1);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}
}
