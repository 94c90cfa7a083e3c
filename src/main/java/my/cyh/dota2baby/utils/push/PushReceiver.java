/*
 * Handles push callbacks: onBind rebroadcasts the bind result, and onMessage parses each message,
 * stores it and may notify for every type except 3, then broadcasts it. notify picks the screen to
 * open from the message type.
 */
package my.cyh.dota2baby.utils.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.android.pushservice.PushMessageReceiver;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.message.chat.ChatActivity;
import my.cyh.dota2baby.message.replies.ForumRepliesActivity;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.MediaPlayerUtil;
import my.cyh.dota2baby.utils.SharedUtil;

/**
 * 接收百度推送: 绑定结果广播为 "broad_push_bind" (result 出错时为 "fail", userid),
 * 消息 (po.Message 的 JSON) 广播为 "broad_push_onmessage" (message).
 * 私聊 (type 1 文字, 2 图片) 与论坛回复 (type 10) 存入本地并按 setup_push 提醒
 * (1 通知加提示音, 0 无声通知, -1 不提醒); 房间聊天 (type 3) 只广播.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// A nonzero errorCode is the only failure signal; userId is forwarded either way.
		context.sendBroadcast(new Intent("broad_push_bind").putExtra("result", errorCode == 0 ? "success" : "fail")
				.putExtra("userid", userId));
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// A payload that is not valid JSON makes fromJson throw here, before anything is stored or
		// broadcast.
		Message msg = App.gson.fromJson(message, Message.class);
		if (msg.getType() != 3) {
			MessageMapper.getInstance().insert(context, msg);
			// 存库后带上本地的 message_id, 聊天界面才能删除它
			message = App.gson.toJson(msg);
			int setup = SharedUtil.getInt(context, "setup_push");
			// SharedUtil returns -1 when setup_push was never saved, so no notification is shown
			// until that setting is written.
			if (setup >= 0) {
				notify(context, msg);
				if (setup == 1) {
					MediaPlayerUtil.play();
				}
			}
		}
		context.sendBroadcast(new Intent("broad_push_onmessage").putExtra("message", message));
	}

	/**
	 * 通知 (id 0, 打开聊天或论坛回复界面时取消): 论坛回复打开"回复我的", 私聊打开与发送者的聊天
	 */
	@SuppressWarnings("deprecation")
	private void notify(Context context, Message msg) {
		Intent intent;
		// Type 10 opens the replies screen for the receiver's account; every other stored type
		// opens a chat seeded with a SmipleBaby built from the sender fields.
		if (msg.getType() == 10) {
			intent = new Intent(context, ForumRepliesActivity.class).putExtra("account", msg.getReceive_account())
					.putExtra("type", 0);
		} else {
			SmipleBaby baby = new SmipleBaby();
			baby.setAccount(msg.getPost_account());
			baby.setIcon(msg.getPost_icon());
			baby.setNick_name(msg.getPost_nick_name());
			baby.setPush_userid(msg.getPost_push_user_id());
			intent = new Intent(context, ChatActivity.class).putExtra("bean", baby);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Image messages (type 2) show a fixed label instead of their content; FLAG_IMMUTABLE is
		// required for PendingIntents from Android 12 on, and FLAG_UPDATE_CURRENT replaces the
		// extras of the existing request-code-0 intent.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(msg.getPost_nick_name())
				.setContentText(msg.getType() == 2 ? "[图片]" : msg.getContent()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android 8; creating "message" again on each call is harmless,
			// since an existing channel is kept.
			manager.createNotificationChannel(new NotificationChannel("message", "消息提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("message");
		}
		// Always id 0, so a new notification replaces the previous one instead of stacking.
		manager.notify(0, builder.build());
	}
}
