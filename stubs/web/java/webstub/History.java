/*
 * Web stand-in, match history and inventory: the dotamax.com player and match pages and the steamcommunity.com
 * inventory. Pages are built from "dotamax" (one row per account id with that player's matches; the player's name
 * and avatar come from "players") and "inventories" (one row per 64-bit steam id with its Dota 2 items), in the
 * markup and JSON the app parses. An unknown player or match gets a 404 page, an unknown inventory success:false.
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class History {

	static final int PAGE = 3;
	static final String IMG = "http://dotamax.com/static/img/";
	static final String SHADOW = "display:inline;float:left;width:33px;height:33px;border:0px solid #111;background-image:url('";
	static final String SHADOW_END = "');background-size:100%;margin-right:5px;";
	static final Map<String, String> SKILLS = names("pro", "职业", "vh", "非常高", "h", "高", "n", "普通");
	static final Map<String, String> LADDERS = names("y", "天梯匹配", "n", "普通匹配", "solo", "单排天梯");
	static final String[][] RECORDS = {{"最多击杀", "k"}, {"最多助攻", "a"}, {"最多正补", "lh"}, {"最高经验/分", "xpm"},
			{"最高金钱/分", "gpm"}, {"最高伤害", "damage"}};

	static void register(WebStub s) {
		s.sites.put("dotamax.com", (ex, path, p, body) -> {
			String[] part = path.split("/");
			String page = null;
			if (part.length == 4 && part[1].equals("match") && part[2].equals("detail")) {
				page = match(s, part[3]);
			} else if (part.length == 4 && part[1].equals("player") && s.find("dotamax", "account_id", part[3]) != null) {
				JsonObject row = s.find("dotamax", "account_id", part[3]);
				List<JsonObject> all = matches(row, m -> true);
				String skill = p.getOrDefault("skill", ""), ladder = p.getOrDefault("ladder", "");
				List<JsonObject> chosen = matches(row, m -> is(skill, m, "skill") && is(ladder, m, "ladder"));
				page = part[2].equals("detail") ? detail(s, part[3], all)
						: part[2].equals("match") ? matchList(chosen, p.get("p"))
						: part[2].equals("hero") ? heroList(chosen) : null;
			}
			if (page == null) {
				WebStub.send(ex, 404, "text/html; charset=utf-8", html("<h1>404</h1><p>页面不存在：" + path + "</p>"));
			} else {
				WebStub.send(ex, 200, "text/html; charset=utf-8", html(page));
			}
		});
		s.sites.put("steamcommunity.com", (ex, path, p, body) -> {
			String[] part = path.split("/");
			// Only the steam id segment of the path is read, so any app id or context in the rest
			// of the path returns these same Dota 2 items, whereas Steam answers each app's
			// inventory separately.
			JsonObject row = part.length > 2 ? s.find("inventories", "steamid", part[2]) : null;
			JsonObject reply = new JsonObject();
			// Only success and rgDescriptions are sent; the rgInventory map of asset ids that
			// Steam's inventory JSON carries alongside them is never added here.
			reply.addProperty("success", row != null);
			if (row != null) {
				JsonObject descriptions = new JsonObject();
				for (JsonElement e : row.getAsJsonArray("items")) {
					JsonObject item = e.getAsJsonObject().deepCopy();
					item.addProperty("icon_url_large", item.get("icon_url").getAsString());
					item.addProperty("icon_drag_url", "");
					item.add("market_hash_name", item.get("name"));
					item.add("market_name", item.get("name"));
					item.addProperty("background_color", "");
					// Every item is marked tradable and marketable and never a commodity, where
					// Steam reports these flags per item.
					item.addProperty("tradable", 1);
					item.addProperty("marketable", 1);
					item.addProperty("commodity", 0);
					// Descriptions are keyed by classid alone, while Steam keys them by classid
					// and instanceid joined with an underscore.
					descriptions.add(item.get("classid").getAsString(), item);
				}
				reply.add("rgDescriptions", descriptions);
			}
			WebStub.send(ex, 200, "application/json; charset=utf-8", reply.toString());
		});
	}

	/** The player's page: name and avatar, statistics, streaks and highest records. */
	static String detail(WebStub s, String id, List<JsonObject> all) {
		JsonObject player = s.find("players", "account_id", id);
		StringBuilder h = new StringBuilder("<div id=\"ibackground\"><img src=\"")
				.append(player == null ? "" : player.get("avatarmedium").getAsString()).append("\"><span>")
				.append(player == null ? id : player.get("personaname").getAsString()).append("</span></div>");
		Map<String, List<JsonObject>> byLadder = new LinkedHashMap<String, List<JsonObject>>();
		byLadder.put("全部比赛", all);
		LADDERS.forEach((k, v) -> byLadder.put(v, select(all, m -> is(k, m, "ladder"))));
		byLadder.put("最近10场", all.subList(0, Math.min(10, all.size())));
		Map<String, List<JsonObject>> bySkill = new LinkedHashMap<String, List<JsonObject>>();
		SKILLS.forEach((k, v) -> bySkill.put(v, select(all, m -> is(k, m, "skill"))));
		for (Map<String, List<JsonObject>> table : List.of(byLadder, bySkill)) {
			h.append("<table class=\"table-sfield\"><tbody>");
			table.forEach((title, list) -> h.append("<tr><td>").append(title).append(" <span>").append(list.size())
					.append("场</span></td></tr><tr><td><div>").append(list.size()).append("</div><div>")
					.append(rate(list)).append("</div><div>").append(kda(list)).append("</div></td></tr>"));
			h.append("</tbody></table>");
		}
		int win = 0, loss = 0, wins = 0, losses = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			wins = win(all.get(i)) ? wins + 1 : 0;
			losses = win(all.get(i)) ? 0 : losses + 1;
			win = Math.max(win, wins);
			loss = Math.max(loss, losses);
		}
		h.append("<table class=\"table-sfield\"><tbody><tr><td>").append(win).append("</td></tr><tr><td>").append(loss)
				.append("</td></tr></tbody></table>");
		h.append("<table class=\"table-thead-left\"><thead><tr><th>记录</th><th>比赛</th><th>结果</th><th>英雄</th><th>数据</th></tr></thead><tbody>");
		for (String[] record : RECORDS) {
			all.stream().max(Comparator.comparingInt(m -> m.get(record[1]).getAsInt())).ifPresent(m -> h.append("<tr><td>")
					.append(record[0]).append("</td><td>").append(m.get("match_id").getAsString()).append("</td><td>")
					.append(win(m) ? "胜利" : "失败").append("</td><td>").append(hero(m)).append("</td><td>")
					.append(m.get(record[1]).getAsInt()).append("</td></tr>"));
		}
		return h.append("</tbody></table>").toString();
	}

	/** One page of the player's matches, newest first; past the last page an empty table. */
	static String matchList(List<JsonObject> list, String p) {
		int page = Math.max(1, p == null || p.isEmpty() ? 1 : Integer.parseInt(p));
		StringBuilder h = new StringBuilder("<table><thead><tr><th>英雄</th><th>比赛</th><th>时间</th><th>结果</th><th>KDA</th><th>级别</th><th>物品</th></tr></thead><tbody>");
		for (JsonObject m : list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE))) {
			String id = m.get("match_id").getAsString();
			h.append("<tr><td>").append(hero(m)).append("</td><td sorttable_customkey=\"").append(id)
					.append("\"><a href=\"/match/detail/").append(id).append("\">").append(id).append("</a></td><td>")
					.append(m.get("start").getAsString()).append("</td><td>").append(win(m) ? "胜利" : "失败").append("</td><td>")
					.append(m.get("k")).append("/").append(m.get("d")).append("/").append(m.get("a")).append("</td><td>")
					.append(SKILLS.get(m.get("skill").getAsString())).append("</td><td>");
			for (JsonElement item : m.getAsJsonArray("items")) {
				h.append("<a href=\"/item/\"><img src=\"").append(IMG).append("items/").append(item.getAsString()).append("_lg.png\"></a>");
			}
			h.append("</td></tr>");
		}
		return h.append("</tbody></table>").toString();
	}

	/** The heroes played: games, win rate, KDA, average damage, gold and experience a minute. */
	static String heroList(List<JsonObject> list) {
		Map<String, List<JsonObject>> byHero = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject m : list) {
			byHero.computeIfAbsent(m.get("hero").getAsString(), k -> new ArrayList<JsonObject>()).add(m);
		}
		StringBuilder h = new StringBuilder("<table><thead><tr><th>英雄</th><th>场次</th><th>胜率</th><th>KDA</th><th>伤害</th><th>金钱/分</th><th>经验/分</th></tr></thead><tbody>");
		byHero.values().stream().sorted(Comparator.comparingInt(l -> -l.size())).forEach(l -> h.append("<tr><td>")
				.append(hero(l.get(0))).append("</td><td>").append(l.size()).append("</td><td>").append(rate(l))
				.append("</td><td>").append(kda(l)).append("</td><td>").append(average(l, "damage")).append("</td><td>")
				.append(average(l, "gpm")).append("</td><td>").append(average(l, "xpm")).append("</td></tr>"));
		return h.append("</tbody></table>").toString();
	}

	/** A match: winner, info, both sides' players (anonymous ones fill a side to five) and their builds. */
	static String match(WebStub s, String id) {
		List<JsonObject> radiant = new ArrayList<JsonObject>(), dire = new ArrayList<JsonObject>();
		JsonObject match = null;
		for (JsonElement row : s.table("dotamax")) {
			for (JsonObject m : matches(row.getAsJsonObject(), m -> m.get("match_id").getAsString().equals(id))) {
				JsonObject player = s.find("players", "account_id", row.getAsJsonObject().get("account_id").getAsString());
				m.addProperty("account_id", row.getAsJsonObject().get("account_id").getAsString());
				m.addProperty("name", player == null ? "" : player.get("personaname").getAsString());
				m.addProperty("avatar", player == null ? "" : player.get("avatarmedium").getAsString());
				(m.get("radiant").getAsBoolean() ? radiant : dire).add(m);
				match = m;
			}
		}
		if (match == null) {
			return null;
		}
		boolean radiantWin = match.get("radiant_win").getAsBoolean();
		StringBuilder h = new StringBuilder("<div class=\"match-victory\">").append(id).append(" <font>")
				.append(radiantWin ? "天辉获胜" : "夜魇获胜").append("</font></div>")
				.append("<table class=\"match-detail-info\"><tr><th>开始时间</th><th>持续时间</th><th>服务器</th><th>水平</th><th>模式</th></tr><tr><td>")
				.append(match.get("start").getAsString()).append("</td><td>").append(match.get("duration").getAsString())
				.append("</td><td>").append(match.get("region").getAsString()).append("</td><td>")
				.append(SKILLS.get(match.get("skill").getAsString())).append("</td><td>")
				.append(LADDERS.get(match.get("ladder").getAsString())).append("</td></tr></table>");
		for (List<JsonObject> side : List.of(radiant, dire)) {
			h.append("<table class=\"table-match-detail\"><thead><tr><th>玩家</th><th>昵称</th><th>英雄</th><th>KDA</th><th>参战率</th><th>伤害%</th><th>伤害</th><th>正/反补</th><th>经验/分</th><th>金钱/分</th><th>建筑伤害</th><th>治疗</th><th>物品</th></tr></thead><tbody>");
			int kills = side.stream().mapToInt(m -> m.get("k").getAsInt()).sum();
			int damage = side.stream().mapToInt(m -> m.get("damage").getAsInt()).sum();
			for (int i = 0; i < 5; i++) {
				if (i >= side.size()) {
					h.append("<tr><td></td><td>匿名玩家</td><td>-</td><td>-</td>").append("<td>-</td>".repeat(8)).append("<td></td></tr>");
					continue;
				}
				JsonObject m = side.get(i);
				int k = m.get("k").getAsInt(), d = m.get("d").getAsInt(), a = m.get("a").getAsInt();
				h.append("<tr><td><a href=\"/player/detail/").append(m.get("account_id").getAsString()).append("\"><img src=\"")
						.append(m.get("avatar").getAsString()).append("\"></a></td><td>").append(m.get("name").getAsString())
						.append("</td><td><img src=\"").append(IMG).append("heroes/").append(m.get("hero").getAsString())
						.append("_hphover.png\">").append(m.get("level")).append("</td><td>").append(k).append("/").append(d)
						.append("/").append(a).append("<div class=\"match-number\">")
						.append(String.format("%.2f", (k + a) / (double) Math.max(d, 1))).append("</div></td><td>")
						.append(percent(k + a, kills)).append("</td><td>").append(percent(m.get("damage").getAsInt(), damage))
						.append("</td><td>").append(m.get("damage")).append("</td><td>").append(m.get("lh")).append("/")
						.append(m.get("dn")).append("</td><td>").append(m.get("xpm")).append("</td><td>").append(m.get("gpm"))
						.append("</td><td>").append(m.get("td")).append("</td><td>").append(m.get("hh")).append("</td><td>");
				for (JsonElement item : m.getAsJsonArray("items")) {
					h.append("<img src=\"").append(IMG).append("items/").append(item.getAsString()).append("_lg.png\">");
				}
				h.append("</td></tr>");
			}
			h.append("</tbody></table>");
		}
		for (List<JsonObject> side : List.of(radiant, dire)) {
			h.append("<table class=\"table-match-detail\">");
			for (int i = 0; i < 5; i++) {
				h.append("<tr><td>");
				for (JsonElement item : i < side.size() ? side.get(i).getAsJsonArray("builds") : new JsonArray()) {
					h.append("<div class=\"img-shadow\" style=\"").append(SHADOW).append(IMG).append("items/")
							.append(item.getAsString()).append("_lg.png").append(SHADOW_END).append("\"></div>");
				}
				h.append("</td></tr>");
			}
			h.append("</table>");
		}
		return h.toString();
	}

	// ---------------------------------------------------------------- helpers

	/** The row's matches that pass, newest first (copies). */
	static List<JsonObject> matches(JsonObject row, Predicate<JsonObject> pass) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : row.getAsJsonArray("matches")) {
			if (pass.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject().deepCopy());
			}
		}
		list.sort(Comparator.comparing((JsonObject m) -> m.get("start").getAsString()).reversed());
		return list;
	}

	static List<JsonObject> select(List<JsonObject> list, Predicate<JsonObject> pass) {
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		list.stream().filter(pass).forEach(chosen::add);
		return chosen;
	}

	/** A filter value: empty or "all" passes every match. */
	static boolean is(String want, JsonObject m, String key) {
		return want.isEmpty() || want.equals("all") || want.equals(m.get(key).getAsString());
	}

	static boolean win(JsonObject m) {
		return m.get("radiant").getAsBoolean() == m.get("radiant_win").getAsBoolean();
	}

	static String hero(JsonObject m) {
		return "<img src=\"" + IMG + "heroes/" + m.get("hero").getAsString() + "_hphover.png\">" + m.get("hero_name").getAsString();
	}

	static String rate(List<JsonObject> list) {
		return percent((int) list.stream().filter(History::win).count(), list.size());
	}

	static String percent(int part, int whole) {
		return whole == 0 ? "0%" : String.format("%.1f%%", 100.0 * part / whole);
	}

	static String kda(List<JsonObject> list) {
		int ka = list.stream().mapToInt(m -> m.get("k").getAsInt() + m.get("a").getAsInt()).sum();
		return String.format("%.2f", ka / (double) Math.max(1, list.stream().mapToInt(m -> m.get("d").getAsInt()).sum()));
	}

	static long average(List<JsonObject> list, String key) {
		return Math.round(list.stream().mapToInt(m -> m.get(key).getAsInt()).average().orElse(0));
	}

	static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>DOTA2 MAX</title></head><body>" + body + "</body></html>";
	}

	static Map<String, String> names(String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
