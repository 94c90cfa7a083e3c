/*
 * Web stand-in, forum threads and posts: backend methods findThread, findPosts, insertThread, insertPosts.
 * Threads and posts are kept with their author's account only; the author's profile fields are joined in
 * from "babies" when they are read. Lists are paged by page_index (from 0, PAGE rows a page); a list of one
 * row is sent as a bare object, as the app's lists read it; a page past the end answers a non-zero status.
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static webstub.WebStub.empty;
import static webstub.WebStub.fail;
import static webstub.WebStub.now;
import static webstub.WebStub.ok;

final class Forum {

	static final int PAGE = 10;
	/** The author's fields that threads and posts carry. */
	private static final String[] AUTHOR = {"nick_name", "icon", "sex", "signature", "push_userid", "steam_id",
			"honorary_member", "admin", "guide", "host", "team"};

	static void register(WebStub s) {
		// one thread by thread_id, or all threads of a type (0: every type), sticky first, latest post first
		s.methods.put("findThread", p -> {
			int id = number(p.get("thread_id"));
			if (id != 0) {
				JsonObject thread = s.find("threads", "thread_id", "" + id);
				return thread == null ? fail("帖子不存在") : ok("threads", author(s, thread));
			}
			int type = number(p.get("type"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("threads")) {
				if (type == 0 || e.getAsJsonObject().get("type").getAsInt() == type) {
					rows.add(e.getAsJsonObject());
				}
			}
			rows.sort(Comparator.comparing((JsonObject t) -> !t.get("sticky").getAsBoolean())
					.thenComparing(t -> t.get("last_post_time").getAsString(), Comparator.reverseOrder())
					.thenComparing(t -> t.get("thread_id").getAsInt(), Comparator.reverseOrder()));
			return page(s, "threads", rows, p);
		});
		// the posts of a thread in floor order, or those by an account or replying to one (sort=desc: newest first)
		s.methods.put("findPosts", p -> {
			int thread = number(p.get("thread_id"));
			String account = p.get("account");
			String receiver = p.get("receive_account");
			if (thread == 0 && empty(account) && empty(receiver)) {
				return fail("缺少查询条件");
			}
			if (thread != 0 && s.find("threads", "thread_id", "" + thread) == null) {
				return fail("帖子不存在");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("posts")) {
				JsonObject post = e.getAsJsonObject();
				if ((thread == 0 || post.get("thread_id").getAsInt() == thread)
						&& (empty(account) || account.equals(post.get("account").getAsString()))
						&& (empty(receiver) || receiver.equals(post.get("receive_account").getAsString()))) {
					rows.add(post);
				}
			}
			rows.sort(Comparator.comparing(post -> post.get("posts_id").getAsInt()));
			if ("desc".equals(p.get("sort"))) {
				Collections.reverse(rows);
			}
			return page(s, "postses", rows, p);
		});
		// a new thread, with its message and pictures as the opening post (floor 1)
		s.methods.put("insertThread", p -> {
			if (s.find("babies", "account", p.get("account")) == null) {
				return fail("用户不存在");
			}
			if (empty(p.get("title"))) {
				return fail("标题不能为空");
			}
			if (empty(p.get("message")) && empty(p.get("pictures"))) {
				return fail("内容不能为空");
			}
			JsonObject thread = new JsonObject();
			thread.addProperty("thread_id", next(s, "threads", "thread_id"));
			thread.addProperty("title", p.get("title"));
			thread.addProperty("message", p.get("message"));
			thread.addProperty("account", p.get("account"));
			thread.addProperty("type", 0);
			thread.addProperty("sticky", false);
			thread.addProperty("replies", 0);
			thread.addProperty("post_time", now());
			thread.addProperty("last_post_time", now());
			s.table("threads").add(thread);
			s.table("posts").add(post(s, p, thread.get("thread_id").getAsInt(), 0, "", ""));
			return ok(null, null);
		});
		// a reply to a thread (receive_id 0) or to one of its posts
		s.methods.put("insertPosts", p -> {
			if (s.find("babies", "account", p.get("account")) == null) {
				return fail("用户不存在");
			}
			JsonObject thread = s.find("threads", "thread_id", "" + number(p.get("thread_id")));
			if (thread == null) {
				return fail("帖子不存在");
			}
			if (empty(p.get("message")) && empty(p.get("pictures"))) {
				return fail("内容不能为空");
			}
			int receive = number(p.get("receive_id"));
			JsonObject received = s.find("posts", "posts_id", "" + receive);
			if (receive != 0 && (received == null || !received.get("thread_id").equals(thread.get("thread_id")))) {
				return fail("回复的楼层不存在");
			}
			s.table("posts").add(post(s, p, thread.get("thread_id").getAsInt(), receive,
					p.getOrDefault("receive_account", ""), p.getOrDefault("receive_message", "")));
			thread.addProperty("replies", thread.get("replies").getAsInt() + 1);
			thread.addProperty("last_post_time", now());
			return ok(null, null);
		});
	}

	private static JsonObject post(WebStub s, Map<String, String> p, int thread, int receive, String receiver,
			String quote) {
		JsonObject post = new JsonObject();
		post.addProperty("posts_id", next(s, "posts", "posts_id"));
		post.addProperty("thread_id", thread);
		post.addProperty("account", p.get("account"));
		post.addProperty("message", p.getOrDefault("message", ""));
		post.addProperty("pictures", p.getOrDefault("pictures", ""));
		post.addProperty("receive_id", receive);
		post.addProperty("receive_account", receiver);
		post.addProperty("receive_message", quote);
		post.addProperty("post_time", now());
		return post;
	}

	/** One page of rows, each with its author's fields: an array, or a bare object when it holds one row. */
	private static JsonObject page(WebStub s, String key, List<JsonObject> rows, Map<String, String> p) {
		int index = number(p.get("page_index"));
		int from = index * PAGE;
		if (index < 0 || (index > 0 && from >= rows.size())) {
			return fail("没有更多了");
		}
		JsonArray page = new JsonArray();
		for (JsonObject row : rows.subList(from, Math.min(from + PAGE, rows.size()))) {
			page.add(author(s, row));
		}
		return ok(key, page.size() == 1 ? page.get(0) : page);
	}

	private static JsonObject author(WebStub s, JsonObject row) {
		JsonObject shown = row.deepCopy();
		JsonObject baby = s.find("babies", "account", row.get("account").getAsString());
		for (String field : AUTHOR) {
			if (baby != null && baby.has(field) && !baby.get(field).isJsonNull()) {
				shown.add(field, baby.get(field));
			}
		}
		if (!shown.has("sex")) {
			shown.addProperty("sex", "male");
		}
		return shown;
	}

	private static int next(WebStub s, String table, String key) {
		int max = 0;
		for (JsonElement e : s.table(table)) {
			max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
		}
		return max + 1;
	}

	/** A number parameter; 0 when missing, -1 when it is not a number. */
	private static int number(String value) {
		try {
			return empty(value) ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
