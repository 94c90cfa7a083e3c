/*
 * PushMessage and PushTagMessage each build a fresh parameter map with the target and push_type;
 * push then adds the shared fields and queues a form-encoded POST on App.requestQueue, whose reply
 * is only logged.
 */
package my.cyh.dota2baby.utils.push;

import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import my.cyh.dota2baby.common.App;

/**
 * 通过百度推送的 REST 接口 (push_msg) 发消息, 请求在 Volley 的后台线程中进行
 */
public class BaiduPush {
	private static final String URL = "http://channel.api.duapp.com/rest/2.0/channel/channel";

	/**
	 * 推送给一个用户
	 */
	public void PushMessage(String message, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		// push_type 1 targets a single user id; PushTagMessage uses 2 with a tag instead.
		params.put("push_type", "1");
		params.put("user_id", userId);
		push(message, params);
	}

	/**
	 * 推送给订阅了 tag 的全部用户
	 */
	public void PushTagMessage(String message, String tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("push_type", "2");
		params.put("tag", tag);
		push(message, params);
	}

	private void push(String message, final Map<String, String> params) {
		params.put("method", "push_msg");
		params.put("apikey", PushRestApi.mApiKey);
		params.put("messages", message);
		// A new random UUID per call gives every message its own msg_keys value.
		params.put("msg_keys", UUID.randomUUID().toString());
		params.put("message_type", "0");
		App.requestQueue.add(new StringRequest(Method.POST, URL, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("BaiduPush", response);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}
}
