/*
 * Web stand-in, accounts: the backend's login, register and profile methods.
 */
package webstub;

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
	}
}
