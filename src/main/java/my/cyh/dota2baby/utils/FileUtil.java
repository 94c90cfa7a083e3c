/*
 * Static file helpers; TEMP is built once when the class loads, from the external storage root,
 * and stays fixed afterwards.
 */
package my.cyh.dota2baby.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {
	/**
	 * 临时文件目录 (选取的图片、查看过的大图), 在外部存储上, 与图片缓存 dota2baby/cache 并列
	 */
	public static String TEMP = Environment.getExternalStorageDirectory().getPath() + "/dota2baby/temp";

	/**
	 * 创建目录 (含上级目录)
	 */
	public static void createPath(String path) {
		// mkdirs returns false both on failure and when the path already exists, and that result
		// is dropped, so call exists afterwards if it matters.
		new File(path).mkdirs();
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * 读取图片文件, 失败时为 null
	 */
	public static Drawable getImageDrawable(String path) {
		return Drawable.createFromPath(path);
	}
}
