/*
 * Web stand-in, matches, lobbies, teams and leagues: backend methods, the zh.dotabuff.com team pages and tournament pages.
 * Backend: findLeagueGame (one day's matches, paged), findLobby (a match's text-live entries after the last seen
 * lobby_id), findTeam, findTeamInfo, findRoster, findLeague, and updateBaby with team (Account's update, plus
 * the supporter counts of the old and new team). Matches are stored with ids only and answered with the league,
 * team and creator fields joined in. Sites: zh.dotabuff.com/teams/<team_id> in the markup DotaBuffTask reads,
 * built from "buffmatches"; league.dota2.com.cn/<league_id>, a league's tournament page.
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

import static webstub.WebStub.empty;
import static webstub.WebStub.fail;
import static webstub.WebStub.ok;

final class Events {

	/** League games per page of findLeagueGame. */
	static final int PAGE = 3;

	private static final String[] CREATOR = {"nick_name", "sex", "signature", "icon", "steam_id", "push_userid", "team",
			"guide", "admin", "host", "honorary_member"};

	static void register(WebStub s) {
		s.methods.put("findLeagueGame", p -> {
			String date = p.get("start_time");
			int page = number(p.get("page_index"));
			if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || page < 0) {
				return fail("日期或页码错误");
			}
			List<JsonObject> games = rows(s, "leaguegames", g -> g.get("start_time").getAsString().startsWith(date));
			games.sort(Comparator.comparing(g -> g.get("start_time").getAsString()));
			JsonArray list = new JsonArray();
			for (int i = page * PAGE; i < games.size() && i < (page + 1) * PAGE; i++) {
				list.add(leagueGame(s, games.get(i)));
			}
			return ok("leagueGames", list);
		});
		s.methods.put("findLobby", p -> {
			String game = p.get("league_game_id");
			int after = number(p.get("lobby_id"));
			if (s.find("leaguegames", "league_game_id", String.valueOf(game)) == null || after < 0) {
				return fail("比赛不存在");
			}
			List<JsonObject> lobbies = rows(s, "lobbies", l -> l.get("league_game_id").getAsString().equals(game)
					&& l.get("lobby_id").getAsInt() > after);
			if (lobbies.isEmpty()) {
				return fail("没有新的直播");
			}
			lobbies.sort(Comparator.comparingInt(l -> l.get("lobby_id").getAsInt()));
			return ok("lobbies", array(lobbies));
		});
		s.methods.put("findTeam", p -> {
			List<JsonObject> teams = rows(s, "teams", t -> true);
			teams.sort(Comparator.comparingInt((JsonObject t) -> t.get("positive_votes").getAsInt()).reversed());
			return ok("teams", array(teams));
		});
		s.methods.put("findTeamInfo", p -> {
			JsonObject team = s.find("teams", "team_id", String.valueOf(p.get("team_id")));
			return team == null ? fail("战队不存在") : ok("team", team);
		});
		// current members (team_id) and former ones (former_teams holds the team's name), by position
		s.methods.put("findRoster", p -> {
			int team = number(p.get("team_id"));
			String name = p.get("former_teams");
			if (team < 0) {
				return fail("战队不存在");
			}
			List<JsonObject> rosters = rows(s, "rosters", r -> r.get("team_id").getAsInt() == team
					|| !empty(name) && r.get("former_teams").getAsString().contains(name));
			rosters.sort(Comparator.comparingInt(r -> r.get("position").getAsInt()));
			JsonArray list = new JsonArray();
			for (JsonObject r : rosters) {
				JsonObject roster = r.deepCopy();
				roster.addProperty("team_name", teamName(s, r.get("team_id").getAsString()));
				list.add(roster);
			}
			return ok("rosters", list);
		});
		s.methods.put("findLeague", p -> ok("leagues", s.table("leagues")));
		// following a team (team = its id, 0 = none) moves the account's support from the old team to the new
		WebStub.Method update = s.methods.get("updateBaby");
		s.methods.put("updateBaby", p -> {
			JsonObject baby = s.find("babies", "account", p.get("account"));
			String team = p.get("team");
			if (baby == null || team == null) {
				return update.call(p);
			}
			if (!team.equals("0") && s.find("teams", "team_id", team) == null) {
				return fail("战队不存在");
			}
			String old = baby.has("team") ? baby.get("team").getAsString() : "0";
			JsonObject ret = update.call(p);
			if (ret.get("status").getAsInt() == 0 && !old.equals(team)) {
				vote(s, old, -1);
				vote(s, team, 1);
			}
			return ret;
		});

		s.sites.put("zh.dotabuff.com", (ex, path, p, body) -> {
			String id = path.replaceFirst("^/teams/", "");
			JsonObject team = path.startsWith("/teams/") ? s.find("teams", "team_id", id) : null;
			// Only a /teams/<team_id> path naming a stored team gets a page. Any other path gets
			// this 404, including the /matches/<match_id> links that teamPage writes. Dotabuff
			// itself serves match pages at those links.
			if (team == null) {
				WebStub.send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>404</h1></body></html>");
				return;
			}
			WebStub.send(ex, 200, "text/html; charset=utf-8", teamPage(s, team));
		});
		s.sites.put("league.dota2.com.cn", (ex, path, p, body) -> {
			JsonObject league = s.find("leagues", "league_id", path.substring(1));
			if (league == null) {
				WebStub.send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>404</h1></body></html>");
				return;
			}
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
			html.append(esc(league.get("name").getAsString())).append("</title></head><body><h1>")
					.append(esc(league.get("name").getAsString())).append("</h1><p>")
					.append(esc(league.get("description").getAsString())).append("</p><table>");
			for (JsonObject g : rows(s, "leaguegames", g -> g.get("league_id").equals(league.get("league_id")))) {
				html.append("<tr><td>").append(g.get("start_time").getAsString()).append("</td><td>")
						.append(esc(teamName(s, g.get("radiant_team_id").getAsString()))).append("</td><td>")
						.append(g.get("radiant_score").getAsInt()).append(" : ").append(g.get("dire_score").getAsInt())
						.append("</td><td>").append(esc(teamName(s, g.get("dire_team_id").getAsString()))).append("</td></tr>");
			}
			WebStub.send(ex, 200, "text/html; charset=utf-8", html.append("</table></body></html>").toString());
		});
	}

	/** A stored match with its league, teams and creator joined in, under the names LeagueGame reads. */
	private static JsonObject leagueGame(WebStub s, JsonObject row) {
		JsonObject game = row.deepCopy();
		JsonObject league = s.find("leagues", "league_id", row.get("league_id").getAsString());
		if (league != null) {
			game.add("league_name", league.get("name"));
			game.add("league_logo", league.get("logo"));
		}
		for (String side : new String[] {"radiant", "dire"}) {
			JsonObject team = s.find("teams", "team_id", row.get(side + "_team_id").getAsString());
			if (team != null) {
				game.add(side + "_team_name", team.get("name"));
				game.add(side + "_team_logo", team.get("logo"));
				game.add(side + "_team_tag", team.get("tag"));
				game.add(side + "_team_country", team.get("country_code"));
			}
		}
		JsonObject baby = s.find("babies", "account", row.get("create_account").getAsString());
		for (String field : CREATOR) {
			if (baby != null && baby.has(field)) {
				game.add("create_" + field, baby.get(field));
			}
		}
		return game;
	}

	/** The team's recent series (newest first), each with its games (newest first); div.series as DotaBuffTask reads. */
	private static String teamPage(WebStub s, JsonObject team) {
		String id = team.get("team_id").getAsString();
		Map<String, List<JsonObject>> series = new LinkedHashMap<String, List<JsonObject>>();
		List<JsonObject> games = rows(s, "buffmatches", m -> m.get("radiant_team_id").getAsString().equals(id)
				|| m.get("dire_team_id").getAsString().equals(id));
		games.sort(Comparator.comparing((JsonObject m) -> m.get("start_time").getAsString()).reversed());
		for (JsonObject m : games) {
			series.computeIfAbsent(m.get("series_id").getAsString(), k -> new ArrayList<JsonObject>()).add(m);
		}
		String name = esc(team.get("name").getAsString());
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(name)
				.append(" - DOTABUFF</title></head><body><h1>").append(name).append("</h1>");
		for (List<JsonObject> list : series.values()) {
			JsonObject first = list.get(0);
			boolean radiant = first.get("radiant_team_id").getAsString().equals(id);
			String opponent = first.get(radiant ? "dire_team_id" : "radiant_team_id").getAsString();
			html.append("<div class=\"series\"><div class=\"opponent\">");
			if (s.find("teams", "team_id", opponent) == null) {
				html.append("未知战队");
			} else {
				html.append("<a href=\"/teams/").append(opponent).append("\">").append(esc(teamName(s, opponent))).append("</a>");
			}
			html.append("</div><table>");
			for (JsonObject m : list) {
				boolean won = m.get("radiant_win").getAsBoolean() == m.get("radiant_team_id").getAsString().equals(id);
				String time = m.get("start_time").getAsString();
				html.append("<tr class=\"").append(won ? "won" : "lost").append("\"><td><a href=\"/matches/")
						.append(m.get("match_id").getAsString()).append("\">").append(m.get("match_id").getAsString())
						.append("</a></td><td><time datetime=\"").append(time).append("\">").append(time, 0, 10)
						.append("</time></td></tr>");
			}
			html.append("</table></div>");
		}
		return html.append("</body></html>").toString();
	}

	private static void vote(WebStub s, String teamId, int change) {
		JsonObject team = s.find("teams", "team_id", teamId);
		if (team != null) {
			team.addProperty("positive_votes", team.get("positive_votes").getAsInt() + change);
		}
	}

	private static String teamName(WebStub s, String teamId) {
		JsonObject team = s.find("teams", "team_id", teamId);
		return team == null ? "" : team.get("name").getAsString();
	}

	private static List<JsonObject> rows(WebStub s, String table, java.util.function.Predicate<JsonObject> keep) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table(table)) {
			if (keep.test(e.getAsJsonObject())) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}

	/** A non-negative integer parameter, or -1. */
	private static int number(String value) {
		return value != null && value.matches("\\d{1,9}") ? Integer.parseInt(value) : -1;
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
