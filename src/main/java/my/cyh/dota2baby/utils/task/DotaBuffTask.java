/*
 * Parses an already downloaded DotaBuff team page off the UI thread and hands the JSON text to
 * TaskImpl on the UI thread. Each series becomes an object with the opponent, win and loss tallies
 * and its games in page order; any missing required element aborts the whole parse.
 */
package my.cyh.dota2baby.utils.task;

import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.TaskImpl;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 解析 DotaBuff 战队页 (http://zh.dotabuff.com/teams/&lt;id&gt;) 的近期比赛, 结果为 List&lt;BuffTeamMatch&gt; 的 json.
 * 读取的网页结构 (jsoup 选择器):
 * <pre>
 * div.series                             一个系列赛, 新的在前
 *   .opponent                            对手: 文字为战队名
 *     a[href*=/teams/]                   对手 id = href 中 /teams/ 后的数字; 没有这个链接时 id 为 "0"
 *   tr:has(a[href*=/matches/])           一局, 新的在前
 *     a[href*=/matches/]                 比赛 id = href 中 /matches/ 后的数字
 *     time[datetime]                     开始时间, UTC, 如 2014-06-01T12:34:56Z
 *     tr.won                             这一局胜; 否则为负
 * </pre>
 * 例:
 * <pre>
 * &lt;div class="series"&gt;
 *   &lt;div class="opponent"&gt;&lt;a href="/teams/39"&gt;Evil Geniuses&lt;/a&gt;&lt;/div&gt;
 *   &lt;table&gt;&lt;tr class="won"&gt;&lt;td&gt;&lt;a href="/matches/712345678"&gt;712345678&lt;/a&gt;&lt;/td&gt;
 *     &lt;td&gt;&lt;time datetime="2014-06-01T12:34:56Z"&gt;2014-06-01&lt;/time&gt;&lt;/td&gt;&lt;/tr&gt;&lt;/table&gt;
 * &lt;/div&gt;
 * </pre>
 * 系列赛的 win / lost 为胜负局数, result 为 "win" (胜局多), "lost" (负局多) 或 "draw"; 每局的 result 为 "win" 或 "lost".
 */
public class DotaBuffTask extends AsyncTask<String, Void, String> {
	/**
	 * Group 1 captures the digits after the path segment, e.g. "/teams/39" gives "39".
	 */
	private static final Pattern TEAM = Pattern.compile("/teams/(\\d+)");
	private static final Pattern MATCH = Pattern.compile("/matches/(\\d+)");

	private TaskImpl impl;

	public DotaBuffTask(TaskImpl impl) {
		this.impl = impl;
	}

	/**
	 * params[0] 为网页 html; 解析失败时为 null
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			JsonArray matchs = new JsonArray();
			for (Element series : Jsoup.parse(params[0]).select("div.series")) {
				Element opponent = series.select(".opponent").first();
				// A series without .opponent leaves opponent null and the next call throws,
				// failing the whole page; only the team link may be missing.
				Element team = opponent.select("a[href*=/teams/]").first();
				JsonArray items = new JsonArray();
				int win = 0, lost = 0;
				// The :has filter keeps only rows with a match link, so header rows never count as
				// games.
				for (Element tr : series.select("tr:has(a[href*=/matches/])")) {
					JsonObject item = new JsonObject();
					item.addProperty("match_id", number(MATCH, tr.select("a[href*=/matches/]").first().attr("href")));
					// A row without a time element makes first() return null and throws, again
					// ending the parse with null.
					item.addProperty("create_time", tr.select("time[datetime]").first().attr("datetime"));
					if (tr.hasClass("won")) {
						win++;
						item.addProperty("result", "win");
					} else {
						lost++;
						item.addProperty("result", "lost");
					}
					items.add(item);
				}
				JsonObject match = new JsonObject();
				match.addProperty("opponent_id", team == null ? "0" : number(TEAM, team.attr("href")));
				match.addProperty("opponent_name", opponent.text());
				// In the sample, one won row gives win 1, lost 0 and result "win"; equal counts,
				// including a series with no rows, give "draw".
				match.addProperty("result", win > lost ? "win" : win < lost ? "lost" : "draw");
				match.addProperty("win", win);
				match.addProperty("lost", lost);
				match.add("items", items);
				matchs.add(match);
			}
			return App.gson.toJson(matchs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String number(Pattern pattern, String href) {
		Matcher matcher = pattern.matcher(href);
		// A link without digits after the segment yields "0", the same value used for a missing
		// team link.
		return matcher.find() ? matcher.group(1) : "0";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A cancelled task or a missing listener drops the result; a failed parse still reaches
		// the listener as null.
		if (!isCancelled() && impl != null) {
			impl.onTaskResult(result);
		}
	}
}
