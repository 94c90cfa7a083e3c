// Stand-in for the Baidu push SDK's PushManager: talks to the push channel at
// channel.api.duapp.com (bind, set_tag, list_tag, fetch) off the main thread, polls fetch every
// second while bound, and hands bind results and messages to the app's PushMessageReceiver by an
// explicit broadcast (ACTION_RECEIVE, the app's package).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class PushManager {

	private static final String URL = "http://channel.api.duapp.com/rest/2.0/channel/channel";
	/** The user id of the current binding; null while unbound. */
	private static volatile String userId;

	/**
	 * loginType is ignored and apiKey is always sent as an API key, whereas the SDK also accepts
	 * an access token under another login type.
	 */
	public static void startWork(Context context, int loginType, final String apiKey) {
		final Context app = context.getApplicationContext();
		background(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = call("method=bind&apikey=" + encode(apiKey));
				JSONObject params = reply == null ? null : reply.optJSONObject("response_params");
				Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "bind");
				if (params == null) {
					intent.putExtra("error_code", reply == null ? -1 : reply.optInt("error_code", -1));
				} else {
					String id = params.optString("user_id");
					userId = id;
					intent.putExtra("error_code", 0).putExtra("user_id", id)
							.putExtra("channel_id", params.optString("channel_id"))
							.putExtra("request_id", reply.optString("request_id"));
					poll(app, id);
				}
				deliver(app, intent);
			}
		});
	}

	public static void setTags(Context context, List<String> tags) {
		final String id = userId;
		final String tag = TextUtils.join(",", tags);
		if (id == null) {
			Log.w("PushManager", "setTags before bind: " + tag);
			return;
		}
		background(new Runnable() {
			@Override
			public void run() {
				// The reply is only logged; the SDK reports a tag result to the receiver's
				// onSetTags, which this stub never calls.
				Log.i("PushManager", "set_tag " + tag + ": " + call("method=set_tag&user_id=" + encode(id) + "&tag=" + encode(tag)));
			}
		});
	}

	public static void listTags(Context context) {
		final String id = userId;
		if (id == null)
			return;
		background(new Runnable() {
			@Override
			public void run() {
				// Likewise only logged, where the SDK calls onListTags with the tags.
				Log.i("PushManager", "list_tag: " + call("method=list_tag&user_id=" + encode(id)));
			}
		});
	}

	/** Fetches the queued messages of id every second until another bind replaces it. */
	private static void poll(final Context app, final String id) {
		background(new Runnable() {
			@Override
			public void run() {
				while (id.equals(userId)) {
					JSONObject reply = call("method=fetch&user_id=" + encode(id));
					JSONObject params = reply == null ? null : reply.optJSONObject("response_params");
					JSONArray messages = params == null ? null : params.optJSONArray("messages");
					for (int i = 0; messages != null && i < messages.length(); i++) {
						deliver(app, new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "message")
								.putExtra("message", messages.optString(i)));
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
	}

	private static void deliver(final Context app, final Intent intent) {
		intent.setPackage(app.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}

	private static void background(Runnable job) {
		Thread thread = new Thread(job, "PushManager");
		thread.setDaemon(true);
		thread.start();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** POSTs the form to the channel; the reply JSON, or null when the channel cannot be reached. */
	private static JSONObject call(String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			conn.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.w("PushManager", form, e);
			return null;
		}
	}
}
