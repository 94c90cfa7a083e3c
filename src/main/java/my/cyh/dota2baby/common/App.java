/*
 * Sets up process-wide singletons when the app starts: the application context, a Gson instance, a
 * Volley request queue, and the Universal Image Loader with its caches and two display presets.
 * Other classes read these static fields directly, so they are only usable after onCreate has run;
 * the display options stay null until then. The baby field holds the current user and is read
 * elsewhere, for example for the account sent with a new comment.
 */
package my.cyh.dota2baby.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.frontia.FrontiaApplication;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.po.Baby;

/**
 * 软件全局共享变量
 *
 */
public class App extends FrontiaApplication{
	/**
	 * Base of every service endpoint; callers append a method name and query string, such as
	 * "findComment?response=application/json".
	 */
	public static final String BASE_URL="http://203.0.113.10:8080/service/services/Dota2baby/";
	public static Context context;//全局context
	public static RequestQueue requestQueue;// 请求队列
	public static ImageLoader imageLoader = ImageLoader.getInstance();// 异步加载图片
	public static DisplayImageOptions defaultOptions,roundOptions;
	
	public static Gson gson;//GSON工具
	/**
	 * Assigned outside this class; CommentFragment reads its account when posting, so it must be
	 * set before a comment is sent.
	 */
	public static Baby baby;// 用户信息
	public static int screenWitch=0,densityDpi=0;// 屏幕分辨率
	public static String tempString="";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The null checks keep a context or Gson that is already set, while the request queue is
		// rebuilt on every call.
		if (context == null) {
			context = getApplicationContext();
		}
		if (gson==null) {
			gson=new Gson();
		}
		requestQueue = Volley.newRequestQueue(context);
		
		// Create global configuration and initialize ImageLoader with this configuration
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "dota2baby/cache");
		// Decoded images held in memory are capped at 480x800, and at most three loader threads
		// run below normal priority. The memory cache holds weak references, and the disc cache
		// under "dota2baby/cache" has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
			    .memoryCache(new WeakMemoryCache())
			    .discCache(new UnlimitedDiscCache(cacheDir))
			    .writeDebugLogs()
			    .build();
		ImageLoader.getInstance().init(config);
		
		// Avatar preset used for commenter icons: corners rounded with radius 300, ic_stub shown
		// for an empty URL or a failed load, results cached in memory and on disc.
		roundOptions=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_stub)
			.showImageOnFail(R.drawable.ic_stub)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(300))
			.build();
		// Picture preset used by the image pager and grid: bg_slot as the fallback and a 50 ms
		// fade-in.
		defaultOptions=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg_slot)
			.showImageOnFail(R.drawable.bg_slot)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new FadeInBitmapDisplayer(50))
			.build();
	}
}
