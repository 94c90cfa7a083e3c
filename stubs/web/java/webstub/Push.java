/*
 * Web stand-in, Baidu push service (host channel.api.duapp.com): devices bind and get a user id, set tags and
 * fetch their queued messages; the app's push_msg queues a message for one user id or for every device
 * with a tag.
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Push {

	/** A bound device: its tags and the messages it has not fetched yet. */
	static final class Device {
		final Set<String> tags = new HashSet<String>();
		final List<String> queue = new ArrayList<String>();
	}

	static void register(WebStub s) {
		Map<String, Device> devices = new LinkedHashMap<String, Device>();
		int[] requests = {0};
		// No apikey, timestamp or sign parameter is read or checked, so any request is accepted,
		// unlike Baidu's channel API, which rejects a request whose signature does not match.
		s.sites.put("channel.api.duapp.com", (ex, path, p, body) -> {
			String method = String.valueOf(p.get("method"));
			Device device = devices.get(p.get("user_id"));
			JsonObject params = new JsonObject();
			if (method.equals("bind")) {
				String id = "push" + (100000 + devices.size());
				devices.put(id, new Device());
				params.addProperty("user_id", id);
				params.addProperty("channel_id", "channel" + id);
			} else if (method.equals("push_msg")) {
				int amount = 0;
				for (Map.Entry<String, Device> e : devices.entrySet()) {
					if ("1".equals(p.get("push_type")) ? e.getKey().equals(p.get("user_id"))
							: e.getValue().tags.contains(p.get("tag"))) {
						e.getValue().queue.add(p.get("messages"));
						amount++;
					}
				}
				if ("1".equals(p.get("push_type")) && amount == 0) {
					error(ex, 30608, "user_id is not bound");
					return;
				}
				params.addProperty("success_amount", amount);
			} else if (device == null) {
				error(ex, 30608, "user_id is not bound");
				return;
			} else if (method.equals("set_tag")) {
				for (String tag : p.get("tag").split(",")) {
					device.tags.add(tag);
				}
			} else if (method.equals("list_tag")) {
				JsonArray tags = new JsonArray();
				for (String tag : device.tags) {
					JsonObject t = new JsonObject();
					t.addProperty("name", tag);
					tags.add(t);
				}
				params.add("tags", tags);
			} else if (method.equals("fetch")) {
				JsonArray messages = new JsonArray();
				device.queue.forEach(messages::add);
				device.queue.clear();
				params.add("messages", messages);
			} else {
				error(ex, 30602, "unknown method " + method);
				return;
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("request_id", ++requests[0]);
			reply.add("response_params", params);
			WebStub.send(ex, 200, "application/json; charset=UTF-8", reply.toString());
		});
	}

	private static void error(com.sun.net.httpserver.HttpExchange ex, int code, String message) throws java.io.IOException {
		JsonObject reply = new JsonObject();
		reply.addProperty("error_code", code);
		reply.addProperty("error_msg", message);
		WebStub.send(ex, 200, "application/json; charset=UTF-8", reply.toString());
	}
}
