// Stand-in for the Baidu push SDK's PushMessageReceiver: the app's receiver extends it and is
// declared in the manifest for ACTION_RECEIVE; PushManager's broadcasts are dispatched here.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		// appid and customContentString are always null here, whereas the SDK passes the app id
		// and any custom content.
		if ("bind".equals(method)) {
			onBind(context, intent.getIntExtra("error_code", -1), null, intent.getStringExtra("user_id"),
					intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
		} else if ("message".equals(method)) {
			onMessage(context, intent.getStringExtra("message"), null);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
