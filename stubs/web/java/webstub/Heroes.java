/*
 * Web stand-in, heroes, items, abilities and guides: backend methods.
 * Guide lists: by hero (approved guides), by author ("account", every status), or the review queue
 * ("status" 10: guides awaiting review). Guides are served with their author's profile and hero name.
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static webstub.WebStub.empty;
import static webstub.WebStub.fail;
import static webstub.WebStub.now;
import static webstub.WebStub.ok;

final class Heroes {

	/** Guide fields the upload sends and the store keeps as they come. */
	private static final String[] GUIDE_TEXT = {"title", "cover", "description", "builds", "build_numbers", "base_items",
			"base_item_names", "early_items", "early_item_names", "mid_items", "mid_item_names", "end_items",
			"end_item_names", "version", "evaluate"};

	static void register(WebStub s) {
		s.methods.put("findHero", p -> {
			int id = number(p.get("id"));
			if (id > 0) {
				JsonObject hero = s.find("heroes", "id", "" + id);
				return hero == null ? fail("英雄不存在") : ok("heros", hero);
			}
			int property = number(p.get("main_property"));
			if (property < 0 || property > 2) {
				return fail("英雄属性错误");
			}
			return ok("heros", select(s.table("heroes"), "main_property", "" + property, null));
		});
		// one count per hero and week
		s.methods.put("insertRank", p -> {
			if (s.find("babies", "account", p.get("account")) == null) {
				return fail("用户不存在");
			}
			if (!"hero".equals(p.get("type")) || s.find("heroes", "id", p.get("id")) == null) {
				return fail("英雄不存在");
			}
			if (empty(p.get("weekly"))) {
				return fail("缺少周数");
			}
			for (JsonElement e : s.table("ranks")) {
				JsonObject rank = e.getAsJsonObject();
				if (rank.get("id").getAsString().equals(p.get("id")) && rank.get("weekly").getAsString().equals(p.get("weekly"))) {
					rank.addProperty("count", rank.get("count").getAsInt() + 1);
					return ok(null, null);
				}
			}
			JsonObject rank = new JsonObject();
			rank.addProperty("id", p.get("id"));
			rank.addProperty("type", "hero");
			rank.addProperty("weekly", p.get("weekly"));
			rank.addProperty("count", 1);
			s.table("ranks").add(rank);
			return ok(null, null);
		});
		s.methods.put("findAbilities", p -> {
			JsonArray abilities = new JsonArray();
			for (JsonElement e : s.table("abilities")) {
				if (!empty(p.get("name")) && e.getAsJsonObject().get("name").getAsString().startsWith(p.get("name") + "_")) {
					abilities.add(e);
				}
			}
			return abilities.size() == 0 ? fail("没有该英雄的技能") : ok("abilities", abilities);
		});
		s.methods.put("findItem", p -> {
			int id = number(p.get("id"));
			if (id > 0) {
				JsonObject item = s.find("items", "id", "" + id);
				return item == null ? fail("物品不存在") : ok("items", item);
			}
			int type = number(p.get("type"));
			if (type < 0 || type > 10) {
				return fail("物品分类错误");
			}
			return ok("items", select(s.table("items"), "type", "" + type, "position"));
		});
		s.methods.put("findGuide", p -> {
			int heroId = number(p.get("hero_id"));
			int index = number(p.get("page_index"));
			int size = number(p.get("page_size"));
			if (heroId < 0 || index < 0 || size <= 0) {
				return fail("参数错误");
			}
			String account = p.get("account");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("guides")) {
				JsonObject guide = e.getAsJsonObject();
				int status = guide.get("status").getAsInt();
				boolean listed = !empty(account) ? account.equals(guide.get("account").getAsString())
						: "10".equals(p.get("status")) ? status == 0 : status == 1;
				if (listed && (heroId == 0 || guide.get("hero_id").getAsInt() == heroId)) {
					found.add(guide);
				}
			}
			found.sort(Comparator.comparing((JsonObject g) -> g.get("positive_votes").getAsInt())
					.thenComparing(g -> g.get("update_time").getAsString()).reversed());
			JsonArray page = new JsonArray();
			for (int i = index * size; i < found.size() && i < (index + 1) * size; i++) {
				page.add(shown(s, found.get(i)));
			}
			return ok("guides", page);
		});
		s.methods.put("insertVote", p -> {
			JsonObject guide = s.find("guides", "guide_id", p.get("guide_id"));
			if (guide == null) {
				return fail("攻略不存在");
			}
			int positive = number(p.get("positive_votes"));
			int negative = number(p.get("negative_votes"));
			if (positive < 0 || negative < 0) {
				return fail("参数错误");
			}
			guide.addProperty("positive_votes", guide.get("positive_votes").getAsInt() + positive);
			guide.addProperty("negative_votes", guide.get("negative_votes").getAsInt() + negative);
			return ok(null, null);
		});
		// review: 1 approved, 2 rejected
		s.methods.put("updateGuide", p -> {
			JsonObject guide = s.find("guides", "guide_id", p.get("guide_id"));
			if (guide == null) {
				return fail("攻略不存在");
			}
			int status = number(p.get("status"));
			if (status != 1 && status != 2) {
				return fail("审核结果错误");
			}
			guide.addProperty("status", status);
			guide.addProperty("evaluate", p.get("evaluate") == null ? "" : p.get("evaluate"));
			guide.addProperty("update_time", now());
			return ok(null, null);
		});
		// guide_id 0 writes a new guide; another id rewrites the author's own guide
		s.methods.put("insertGuide", p -> {
			if (s.find("babies", "account", p.get("account")) == null) {
				return fail("用户不存在");
			}
			if (s.find("heroes", "id", p.get("hero_id")) == null) {
				return fail("英雄不存在");
			}
			if (empty(p.get("title"))) {
				return fail("标题不能为空");
			}
			int status = number(p.get("status"));
			if (status != 0 && status != 1) {
				return fail("攻略状态错误");
			}
			JsonObject guide;
			if (number(p.get("guide_id")) == 0) {
				int id = 0;
				for (JsonElement e : s.table("guides")) {
					id = Math.max(id, e.getAsJsonObject().get("guide_id").getAsInt());
				}
				guide = new JsonObject();
				guide.addProperty("guide_id", id + 1);
				guide.addProperty("account", p.get("account"));
				guide.addProperty("positive_votes", number(p.get("positive_votes")));
				guide.addProperty("negative_votes", number(p.get("negative_votes")));
				guide.addProperty("create_time", now());
				s.table("guides").add(guide);
			} else {
				guide = s.find("guides", "guide_id", p.get("guide_id"));
				if (guide == null || !guide.get("account").getAsString().equals(p.get("account"))) {
					return fail("只能修改自己的攻略");
				}
			}
			guide.addProperty("hero_id", Integer.parseInt(p.get("hero_id")));
			for (String field : GUIDE_TEXT) {
				guide.addProperty(field, p.get(field) == null ? "" : p.get(field));
			}
			guide.addProperty("status", status);
			guide.addProperty("update_time", now());
			return ok(null, null);
		});
	}

	/** The rows whose key equals value, ordered by the given number field when one is named. */
	private static JsonArray select(JsonArray table, String key, String value, String order) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : table) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				rows.add(e.getAsJsonObject());
			}
		}
		if (order != null) {
			rows.sort(Comparator.comparing(r -> r.get(order).getAsInt()));
		}
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}

	/** A guide as served: with its hero's name and its author's profile, every guide text field non-null. */
	private static JsonObject shown(WebStub s, JsonObject guide) {
		JsonObject shown = Video.withAuthor(s, guide);
		JsonObject hero = s.find("heroes", "id", guide.get("hero_id").getAsString());
		shown.addProperty("hero_name", hero == null ? "" : hero.get("name").getAsString());
		for (String field : GUIDE_TEXT) {
			if (!shown.has(field)) {
				shown.addProperty(field, "");
			}
		}
		return shown;
	}

	/** A whole number from a parameter; -1 when it is missing or no number. */
	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
