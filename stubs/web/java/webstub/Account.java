/*
 * Web stand-in, accounts: the backend's login, register, profile and feedback methods, and Steam's
 * GetPlayerSummaries (host api.steampowered.com) answering from the "players" table.
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static webstub.WebStub.empty;
import static webstub.WebStub.fail;
import static webstub.WebStub.now;
import static webstub.WebStub.ok;

final class Account {

	static void register(WebStub s) {
		s.methods.put("login", p -> {
			JsonObject baby = s.find("babies", "account", p.get("account"));
			if (baby == null || !baby.get("password").getAsString().equals(p.get("password"))) {
				return fail("账号或密码错误");
			}
			return ok("baby", baby);
		});
		s.methods.put("register", p -> {
			String account = p.get("account");
			if (empty(account) || empty(p.get("password"))) {
				return fail("账号和密码不能为空");
			}
			if (s.find("babies", "account", account) != null) {
				return fail("该账号已被注册");
			}
			JsonObject baby = new JsonObject();
			baby.addProperty("account", account);
			baby.addProperty("password", p.get("password"));
			baby.addProperty("nick_name", empty(p.get("nick_name")) ? account : p.get("nick_name"));
			baby.addProperty("sex", "male");
			// the other fields start empty, as in the seeded rows (the app sends them back as they are)
			for (String field : new String[] {"icon", "signature", "steam_id", "push_userid", "honorary_member"}) {
				baby.addProperty(field, "");
			}
			baby.addProperty("create_time", now());
			s.table("babies").add(baby);
			return ok("baby", baby);
		});
		s.methods.put("findBaby", p -> {
			JsonObject baby = s.find("babies", "account", p.get("account"));
			if (baby == null) {
				return fail("用户不存在");
			}
			JsonObject shown = baby.deepCopy();
			shown.remove("password");
			return ok("babies", shown);
		});
		// only the fields sent change; an empty value clears the field
		s.methods.put("updateBaby", p -> {
			JsonObject baby = s.find("babies", "account", p.get("account"));
			if (baby == null) {
				return fail("用户不存在");
			}
			for (String field : new String[] {"nick_name", "icon", "signature", "sex", "password", "steam_id", "push_userid", "team"}) {
				if (p.containsKey(field)) {
					baby.addProperty(field, p.get(field));
				}
			}
			return ok(null, null);
		});
		s.methods.put("insertFeedback", p -> {
			if (s.find("babies", "account", p.get("account")) == null) {
				return fail("用户不存在");
			}
			if (empty(p.get("content"))) {
				return fail("反馈内容不能为空");
			}
			JsonObject feedback = new JsonObject();
			feedback.addProperty("account", p.get("account"));
			feedback.addProperty("content", p.get("content"));
			feedback.addProperty("version_name", p.get("version_name"));
			feedback.addProperty("post_time", now());
			s.table("feedbacks").add(feedback);
			return ok(null, null);
		});
		// ISteamUser/GetPlayerSummaries: steamids = comma separated 64-bit ids; unknown ids are left out
		s.sites.put("api.steampowered.com", (ex, path, p, body) -> {
			// Any version segment and any request pass here, and the key parameter is never read,
			// unlike Steam's GetPlayerSummaries, which refuses a call without a valid key and
			// takes at most 100 ids.
			if (!path.startsWith("/ISteamUser/GetPlayerSummaries/")) {
				WebStub.send(ex, 404, "text/plain; charset=utf-8", "no page at " + path);
				return;
			}
			JsonArray players = new JsonArray();
			for (String id : String.valueOf(p.get("steamids")).split(",")) {
				JsonObject player = s.find("players", "steamid", id.trim());
				if (player != null) {
					JsonObject shown = player.deepCopy();
					shown.remove("account_id");
					players.add(shown);
				}
			}
			JsonObject response = new JsonObject();
			response.add("players", players);
			JsonObject reply = new JsonObject();
			reply.add("response", response);
			WebStub.send(ex, 200, "application/json; charset=UTF-8", reply.toString());
		});
	}
}
