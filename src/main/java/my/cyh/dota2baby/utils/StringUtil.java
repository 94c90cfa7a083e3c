/*
 * Shortens text for display.
 */
package my.cyh.dota2baby.utils;

import android.text.TextUtils;

public class StringUtil {

	/**
	 * 超过20个字符时截断并加省略号
	 */
	public static String cutting(String message){
        // Null or empty input is returned unchanged; a 25-character string becomes its first 20
        // characters plus "...".
        if (!TextUtils.isEmpty(message) && message.length() > 20) {
            message = message.substring(0, 20) + "...";
        }
        return message;
	}
    
    
}
