/*
 * Web stand-in, videos, hosts, comments, hero sounds and artwork: backend methods, the soku.com and i.youku.com pages, stream URLs for the video parser.
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static webstub.WebStub.empty;
import static webstub.WebStub.fail;
import static webstub.WebStub.now;
import static webstub.WebStub.ok;

final class Video {

	/** Rows per backend page (the app counts a page of 20 as full). */
	static final int PAGE = 20;
	/** Videos per soku.com / i.youku.com page; short, so that a few rows page. */
	static final int SITE_PAGE = 4;
	/** The profile fields a comment, an artwork or a guide shows of its author. */
	static final String[] AUTHOR = {"nick_name", "icon", "sex", "signature", "push_userid", "steam_id", "admin",
			"honorary_member", "guide", "host", "team"};
	/** youku stream types and the parser's fields they fill. */
	static final String[][] STREAMS = {{"hd3", "videoUriHD1080"}, {"hd2", "videoUriHD720"}, {"mp4", "videoUriSD"},
			{"flv", "videoUri"}};

	static void register(WebStub s) {
		s.methods.put("findHosts", p -> {
			if (p.containsKey("id")) {
				JsonObject host = s.find("hosts", "id", p.get("id"));
				return host == null ? fail("主播不存在") : ok("hosts", host);
			}
			return ok("hosts", list(s.table("hosts")));
		});
		s.methods.put("findComment", p -> {
			if (empty(p.get("id")) || empty(p.get("type"))) {
				return fail("参数错误");
			}
			JsonArray page = new JsonArray();
			for (JsonObject c : page(owned(s, "comments", p), p)) {
				page.add(withAuthor(s, c));
			}
			return ok("comments", list(page));
		});
		s.methods.put("insertComment", p -> {
			if (s.find("babies", "account", p.get("account")) == null) {
				return fail("用户不存在");
			}
			if (empty(p.get("id")) || empty(p.get("type"))) {
				return fail("参数错误");
			}
			if (empty(p.get("message"))) {
				return fail("评论内容不能为空");
			}
			JsonObject c = new JsonObject();
			for (String field : new String[] {"account", "id", "type", "message"}) {
				c.addProperty(field, p.get(field));
			}
			c.addProperty("create_time", now());
			s.table("comments").add(c);
			return ok(null, null);
		});
		s.methods.put("findSound", p -> {
			if (empty(p.get("id")) || empty(p.get("type"))) {
				return fail("参数错误");
			}
			JsonArray page = new JsonArray();
			page(owned(s, "sounds", p), p).forEach(page::add);
			return ok("sounds", list(page));
		});
		s.methods.put("findArtwork", p -> {
			if (empty(p.get("id")) || empty(p.get("type"))) {
				return fail("参数错误");
			}
			JsonArray page = new JsonArray();
			for (JsonObject a : page(owned(s, "artworks", p), p)) {
				page.add(withAuthor(s, a));
			}
			return ok("artworks", list(page));
		});
		s.methods.put("insertArtwork", p -> {
			if (s.find("babies", "account", p.get("account")) == null) {
				return fail("用户不存在");
			}
			for (String field : new String[] {"name", "url", "id", "type"}) {
				if (empty(p.get(field))) {
					return fail("壁纸信息不完整");
				}
			}
			int max = 0;
			for (JsonElement e : s.table("artworks")) {
				max = Math.max(max, e.getAsJsonObject().get("artwork_id").getAsInt());
			}
			JsonObject a = new JsonObject();
			a.addProperty("artwork_id", max + 1);
			for (String field : new String[] {"account", "id", "type", "name", "tag", "url"}) {
				a.addProperty(field, p.get(field));
			}
			a.addProperty("create_time", now());
			s.table("artworks").add(a);
			return ok(null, null);
		});

		// soku.com search: /search_video/q_<keyword>_orderby_<1 relevance|2 newest>_page_<n>
		Pattern search = Pattern.compile("/search_video/q_(.*)_orderby_(\\d+)_page_(\\d+)");
		s.sites.put("www.soku.com", (ex, path, p, body) -> {
			Matcher m = search.matcher(ex.getRequestURI().getRawPath());
			if (!m.matches()) {
				notFound(ex, path);
				return;
			}
			String[] words = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8).toLowerCase().trim().split("\\s+");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("videos")) {
				String title = e.getAsJsonObject().get("title").getAsString().toLowerCase();
				boolean all = true;
				for (String word : words) {
					all &= title.contains(word);
				}
				if (all) {
					found.add(e.getAsJsonObject());
				}
			}
			if ("2".equals(m.group(2))) {
				found.sort(newest());
			}
			StringBuilder html = new StringBuilder("<div class=\"sk_container\"><div class=\"sk_result\"><div class=\"sk-vlist\">");
			for (JsonObject v : sitePage(found, m.group(3))) {
				html.append("<div class=\"v\">").append(thumb(v)).append("<div class=\"v-meta\"><div class=\"v-meta-title\">")
						.append(link(v)).append("</div><span class=\"v-meta-data\">").append(esc(str(v, "duration")))
						.append("</span><span class=\"v-meta-data\">").append(esc(str(v, "create_time"))).append("</span></div></div>");
			}
			html.append("</div></div></div>");
			html(ex, "搜库", html);
		});

		// a youku user's videos, newest first: /u/<youku_id>/videos/order_1_view_1_page_<n>
		Pattern user = Pattern.compile("/u/([^/]+)/videos/order_1_view_1_page_(\\d+)");
		s.sites.put("i.youku.com", (ex, path, p, body) -> {
			Matcher m = user.matcher(path);
			if (!m.matches() || s.find("hosts", "youku_id", m.group(1)) == null) {
				notFound(ex, path);
				return;
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("videos")) {
				if (m.group(1).equals(str(e.getAsJsonObject(), "youku_id"))) {
					found.add(e.getAsJsonObject());
				}
			}
			found.sort(newest());
			StringBuilder html = new StringBuilder("<div class=\"video-list\">");
			for (JsonObject v : sitePage(found, m.group(2))) {
				html.append("<div class=\"v\">").append(thumb(v)).append("<div class=\"v-link\">").append(link(v))
						.append("</div><div class=\"v-meta\"><span class=\"v-upload-date\">").append(esc(str(v, "create_time")))
						.append("</span></div></div>");
			}
			html.append("</div>");
			html(ex, "优酷空间", html);
		});

		// a video page, answered as the parser's JSON: its stream URLs by definition, null where missing
		Pattern show = Pattern.compile("/v_show/id_([^/]+)\\.html");
		// A video page path is answered with JSON of stream URLs for the parser rather than with
		// the HTML page that v.youku.com serves at that address.
		s.sites.put("v.youku.com", (ex, path, p, body) -> {
			Matcher m = show.matcher(path);
			JsonObject v = m.matches() ? s.find("videos", "video_id", m.group(1)) : null;
			if (v == null) {
				notFound(ex, path);
				return;
			}
			JsonObject parsed = new JsonObject();
			parsed.addProperty("title", str(v, "title"));
			List<String> types = new ArrayList<String>();
			v.getAsJsonArray("streams").forEach(t -> types.add(t.getAsString()));
			for (String[] stream : STREAMS) {
				parsed.addProperty(stream[1], types.contains(stream[0])
						? "http://v.youku.com/player/getM3U8/vid/" + m.group(1) + "/type/" + stream[0] + "/video.m3u8" : null);
			}
			WebStub.send(ex, 200, "application/json; charset=utf-8", parsed.toString());
		});
	}

	/** Rows of a table that belong to the object p names (id and type), newest first. */
	static List<JsonObject> owned(WebStub s, String table, Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (p.get("id").equals(str(row, "id")) && p.get("type").equals(str(row, "type"))) {
				rows.add(row);
			}
		}
		rows.sort(newest());
		return rows;
	}

	/** The page p.page_index (from 0) of the rows. */
	static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) {
		int from = PAGE * Integer.parseInt(empty(p.get("page_index")) ? "0" : p.get("page_index"));
		return rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
	}

	/** The site page n (from 1) of the videos. */
	static List<JsonObject> sitePage(List<JsonObject> videos, String n) {
		int from = SITE_PAGE * (Integer.parseInt(n) - 1);
		return videos.subList(Math.min(from, videos.size()), Math.min(from + SITE_PAGE, videos.size()));
	}

	/** A copy of the row with its author's profile fields. */
	static JsonObject withAuthor(WebStub s, JsonObject row) {
		JsonObject shown = row.deepCopy();
		JsonObject baby = s.find("babies", "account", str(row, "account"));
		for (String field : AUTHOR) {
			if (baby != null && baby.has(field)) {
				shown.add(field, baby.get(field));
			}
		}
		return shown;
	}

	/** The backend's list style: a one-row list is sent as that row alone. */
	static JsonElement list(JsonArray rows) {
		return rows.size() == 1 ? rows.get(0) : rows;
	}

	static Comparator<JsonObject> newest() {
		return Comparator.comparing((JsonObject row) -> str(row, "create_time")).reversed();
	}

	static String str(JsonObject row, String key) {
		JsonElement v = row.get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static String thumb(JsonObject v) {
		return "<div class=\"v-thumb\"><img src=\"" + esc(str(v, "cover")) + "\" alt=\"" + esc(str(v, "title"))
				+ "\"><span class=\"v-thumb-tagrb\">" + esc(str(v, "duration")) + "</span></div>";
	}

	static String link(JsonObject v) {
		return "<a href=\"http://v.youku.com/v_show/id_" + str(v, "video_id") + ".html\" _log_vid=\"" + str(v, "video_id")
				+ "\" title=\"" + esc(str(v, "title")) + "\">" + esc(str(v, "title")) + "</a>";
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void html(HttpExchange ex, String title, CharSequence body) throws IOException {
		WebStub.send(ex, 200, "text/html; charset=utf-8",
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	static void notFound(HttpExchange ex, String path) throws IOException {
		WebStub.send(ex, 404, "text/html; charset=utf-8", "<html><body>没有这个页面: " + esc(path) + "</body></html>");
	}
}
