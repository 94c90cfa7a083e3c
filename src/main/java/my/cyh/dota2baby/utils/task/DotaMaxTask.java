/*
 * Turns HTML pages that were already fetched into JSON strings on a background thread. The caller
 * runs execute with two strings, a page-type constant and the page HTML, and doInBackground passes
 * the HTML to the matching parser. Each parser walks fixed table positions with Jsoup, fills plain
 * data objects and serializes them with the shared App.gson. The JSON goes to the TaskImpl
 * callback in onPostExecute on the UI thread unless the task was cancelled. The result is null
 * when the type is unknown or parsing throws.
 */
package my.cyh.dota2baby.utils.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.po.MaxHero;
import my.cyh.dota2baby.po.MaxHighest;
import my.cyh.dota2baby.po.MaxInformation;
import my.cyh.dota2baby.po.MaxMatch;
import my.cyh.dota2baby.po.MaxMatchDetail;
import my.cyh.dota2baby.po.MaxPlayer;
import my.cyh.dota2baby.po.MaxStatistics;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 从DotaMax网站访问得的网页的异步解析线程
 *
 */
public class DotaMaxTask extends AsyncTask<String, Void, String> {
    /**
     * Page-type keys passed as the first execute argument. doInBackground compares them with
     * equals, so the exact string matters, and an unknown key gives a null result.
     */
    public static final String MATCH_LIST = "match_list";
    public static final String HERO_LIST = "hero_list";
    public static final String HIGHEST = "highest";
    public static final String STATISTICS = "statistics";
    public static final String MATCH_DETAIL = "match_detail";

    /**
     * Receives the JSON result. If it is null, the result is dropped.
     */
    private TaskImpl impl;

    public DotaMaxTask(TaskImpl impl) {
        this.impl = impl;
    }

    /**
     * params needs at least two entries, the type key and then the HTML, because params[0] and
     * params[1] are read before any parser's own try starts. For example, execute(HERO_LIST, html)
     * runs getHeroListByMax(html).
     */
    @Override
    protected String doInBackground(String... params) {
        //判断参数类型，执行具体方法
        return params[0].equals(MATCH_LIST) ? getMatchListByMax(params[1])
                : params[0].equals(HERO_LIST) ? getHeroListByMax(params[1])
                : params[0].equals(HIGHEST) ? getHighestByMax(params[1])
                : params[0].equals(STATISTICS) ? getStatisticsByMax(params[1])
                : params[0].equals(MATCH_DETAIL) ? getMatchDetailByMax(params[1]) : null;
    }

    /**
     * Runs on the UI thread after doInBackground. The isCancelled check keeps a result from
     * reaching the listener once cancel has been called.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        //直接调用实现接口的方法
        if (!isCancelled() && impl != null) {
            impl.onTaskResult(result);
        }
    }

    /**
     * 网页 转 List<MaxMatch>,再转 json
     */
    public String getMatchListByMax( String html) {
        // Reads only the first table's first tbody and builds one MaxMatch per row. A missing
        // table, cell or image throws inside the try, so the method returns null rather than a
        // partial list. An empty tbody gives "[]".
        try {
            Document doc = Jsoup.parse(html);
            Elements trs = doc.body().getElementsByTag("table").first().getElementsByTag("tbody").first().getElementsByTag("tr");
            List<MaxMatch> matchBeans = new ArrayList<MaxMatch>();
            for (Element tr : trs) {
                Elements tds = tr.getElementsByTag("td");
                MaxMatch matchBean = new MaxMatch();
                // Cell 0 holds the hero image and the hero name text. Its first img src is stored
                // as the icon URL.
                matchBean.setHerobuff(tds.get(0).getElementsByTag("img").first().attr("src"));
                matchBean.setQuanming(tds.get(0).text());
                // The match id comes from the sorttable_customkey attribute of cell 1, not from
                // its visible text.
                matchBean.setRmatchId(tds.get(1).attr("sorttable_customkey"));
                matchBean.setShijian(tds.get(2).text());
                matchBean.setJieguo(tds.get(3).text());
                matchBean.setChengji(tds.get(4).text());
                matchBean.setJiebie(tds.get(5).text());
                // Cell 6 holds one link per item. Each link's first image src is added in page
                // order, so a link with no img throws and the whole page gives null.
                Elements as = tds.get(6).getElementsByTag("a");
                ArrayList<String> zhuangbei = new ArrayList<String>();
                for (Element a : as) {
                    zhuangbei.add(a.getElementsByTag("img").first().attr("src"));
                }
                matchBean.setZhuangbei(zhuangbei);
                matchBeans.add(matchBean);
            }
            return App.gson.toJson(matchBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网页 转 List<MaxHero>,再转 json
     */
    public String getHeroListByMax( String html) {
        // Walks the table the same way as the match list, building one MaxHero per row.
        try {
            Document doc = Jsoup.parse(html);
            Elements trs = doc.body().getElementsByTag("table").first().getElementsByTag("tbody").first().getElementsByTag("tr");
            List<MaxHero> heroBeans = new ArrayList<MaxHero>();
            for (Element tr : trs) {
                Elements tds = tr.getElementsByTag("td");
                MaxHero heroBean = new MaxHero();
                heroBean.setHerobuff(tds.get(0).getElementsByTag("img").first().attr("src"));
                heroBean.setHquanming(tds.get(0).text());
                heroBean.setCishu(tds.get(1).text());
                heroBean.setShenglv(tds.get(2).text());
                heroBean.setKda(tds.get(3).text());
                // Cell 4 is skipped and cells 5 and 6 fill the two score fields, so each row needs
                // at least seven cells.
                heroBean.setJinqianfen(tds.get(5).text());
                heroBean.setJingyanfen(tds.get(6).text());
                heroBeans.add(heroBean);
            }
            return App.gson.toJson(heroBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网页 转 List<MaxHighest>,再转 json
     */
    public String getHighestByMax(String html) {
        try {
            Document doc = Jsoup.parse(html);
            // Takes the last table with class table-thead-left, so earlier tables with that class
            // are ignored.
            Elements trs = doc.body().select("table.table-thead-left").last().getElementsByTag("tbody").first().getElementsByTag("tr");
            List<MaxHighest> highestBeans = new ArrayList<MaxHighest>();
            for (Element tr : trs) {
                Elements tds = tr.getElementsByTag("td");
                MaxHighest highestBean = new MaxHighest();
                highestBean.setBiaoti(tds.get(0).text());
                // Here the match id is the visible text of cell 1, unlike the match list, which
                // reads an attribute.
                highestBean.setRmatchId(tds.get(1).text());
                highestBean.setJieguo(tds.get(2).text());
                // Cell 3 holds both the hero image and the hero name.
                highestBean.setHerobuff(tds.get(3).getElementsByTag("img").first().attr("src"));
                highestBean.setQuanming(tds.get(3).text());
                highestBean.setShuju(tds.get(4).text());
                highestBeans.add(highestBean);
            }
            return App.gson.toJson(highestBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网页 转 MaxInformation,再转 json
     */
    public String getStatisticsByMax(String html) {
        // Builds one MaxInformation in three steps. Avatar and name come from the element with id
        // ibackground, the statistic groups come from the first two table-sfield tables, and two
        // streak lines come from the third. Any missing element throws and the result is null.
        try {
            Document doc = Jsoup.parse(html);
            Elements trs;
            Element body = doc.body();
            MaxInformation information = new MaxInformation();
            Element ibg = body.getElementById("ibackground");
            // The first img src and the first span text under ibackground become the avatar and
            // the display name.
            information.setTouxiang(ibg.getElementsByTag("img").first().attr("src"));
            information.setMingcheng(ibg.getElementsByTag("span").first().text());

            ArrayList<MaxStatistics> statisticsBeans = new ArrayList<MaxStatistics>();

            // Tables are used by position: indexes 0 and 1 fill the statistics list and index 2
            // holds the streaks. Fewer than three tables throws.
            Elements tables = doc.select("table.table-sfield");
            trs = tables.get(0).getElementsByTag("tbody").first().getElementsByTag("tr");
            // Rows come in pairs: a title row, then a value row. Stepping by 2 below 10 reads five
            // pairs from rows 0 to 9; for example, i=4 uses row 4 as the title and row 5 as the
            // values.
            for (int i = 0; i < 10; i += 2) {
                MaxStatistics statisticsBean = new MaxStatistics();
                Element biaoti = trs.get(i);
                // Spans are removed from the title row before its text is taken, so only the
                // remaining label is kept. This changes the parsed document, which is not used
                // again afterwards.
                biaoti.getElementsByTag("span").remove();
                statisticsBean.setBiaoti(biaoti.text());
                // The value row's first three divs, in order, are match count, win rate and KDA.
                Elements divs = trs.get(i + 1).getElementsByTag("div");
                statisticsBean.setChangci(divs.get(0).text());
                statisticsBean.setShenglv(divs.get(1).text());
                statisticsBean.setKda(divs.get(2).text());
                statisticsBeans.add(statisticsBean);
            }

            trs = tables.get(1).getElementsByTag("tbody").first().getElementsByTag("tr");
            // The second table adds four more pairs from rows 0 to 7. The list therefore ends with
            // nine entries, five then four, in page order.
            for (int i = 0; i < 8; i += 2) {
                MaxStatistics statisticsBean = new MaxStatistics();
                Element biaoti = trs.get(i);
                biaoti.getElementsByTag("span").remove();
                statisticsBean.setBiaoti(biaoti.text());
                Elements divs = trs.get(i + 1).getElementsByTag("div");
                statisticsBean.setChangci(divs.get(0).text());
                statisticsBean.setShenglv(divs.get(1).text());
                statisticsBean.setKda(divs.get(2).text());
                statisticsBeans.add(statisticsBean);
            }

            information.setStatistics(statisticsBeans);

            trs = tables.get(2).getElementsByTag("tbody").first().getElementsByTag("tr");
            // The third table's first two rows are read whole, as the win-streak text and the
            // loss-streak text.
            information.setLiansheng(trs.get(0).text());
            information.setLianbai(trs.get(1).text());

            return App.gson.toJson(information);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网页 转 MaxMatchDetail,再转 json
     */
    public String getMatchDetailByMax(String html) {
        // Fills one MaxMatchDetail from a match page. It reads the header and info row first, then
        // four table-match-detail tables by position: 0 and 1 for the two teams' player rows, and
        // 2 and 3 for their item-build rows.
        try {
            Document doc = Jsoup.parse(html);
            Element body = doc.body();
            MaxMatchDetail detail = new MaxMatchDetail();
            // The font elements inside the first match-victory element give the winner label. They
            // are read and then removed, so the element's remaining text becomes the match id.
            Element victory = body.getElementsByClass("match-victory").first();
            Elements winner = victory.getElementsByTag("font");
            detail.setWinner(winner.text());
            winner.remove();
            detail.setMatch_id(victory.text());
            Element info = body.getElementsByClass("match-detail-info").first();
            // The info table's last row holds the values. Its first five cells are start time,
            // duration, region, skill level and mode, in that order.
            Element valueRow = info.getElementsByTag("tr").last();
            Elements tds = valueRow.getElementsByTag("td");
            detail.setStart_time(tds.get(0).text());
            detail.setDuration(tds.get(1).text());
            detail.setRegion(tds.get(2).text());
            detail.setSkill(tds.get(3).text());
            detail.setMode(tds.get(4).text());

            // At least four tables are needed. Fewer throws at get(1), get(2) or get(3), and the
            // whole result becomes null.
            Elements table_match_details = body.getElementsByClass("table-match-detail");

            // 天辉
            List<MaxPlayer> match_detail_players_r = new ArrayList<MaxPlayer>();
            Element table_match_detail_r = table_match_details.first();
            Element match_detail_tbody_r = table_match_detail_r.getElementsByTag("tbody").first();
            Elements trs_r = match_detail_tbody_r.getElementsByTag("tr");
            for (Element tr_r : trs_r) {
                Elements td_r = tr_r.getElementsByTag("td");
                MaxPlayer player_r = new MaxPlayer();

                // The steam id is the link href with the /player/detail/ prefix removed.
                // Elements.attr returns an empty string when no element has the attribute, so a
                // cell without a link gives an empty id instead of throwing.
                player_r.setSteam_id(td_r.get(0).getElementsByTag("a").attr("href").replace("/player/detail/", ""));
                player_r.setAvatar(td_r.get(0).getElementsByTag("img").attr("src"));
                player_r.setNick_name(td_r.get(1).text());
                player_r.setHero_icon(td_r.get(2).getElementsByTag("img").attr("src"));
                player_r.setHero_level(td_r.get(2).text());

                // Cell 3 is read twice. The div text is stored as the KDA first; then the
                // match-number elements are removed and whatever text is left in the cell becomes
                // k_d_a.
                Element kdaCell_r = td_r.get(3);
                player_r.setKda(kdaCell_r.getElementsByTag("div").text());
                kdaCell_r.getElementsByClass("match-number").remove();
                player_r.setK_d_a(kdaCell_r.text());

                // Cells 4 to 11 are copied as text in a fixed order, and cell 12 holds the items,
                // so each row needs 13 cells.
                player_r.setBattle_rate(td_r.get(4).text());
                player_r.setDamage_rate(td_r.get(5).text());
                player_r.setDamage(td_r.get(6).text());
                player_r.setLh_dn(td_r.get(7).text());
                player_r.setXpm(td_r.get(8).text());
                player_r.setGpn(td_r.get(9).text());
                player_r.setTd(td_r.get(10).text());
                player_r.setHh(td_r.get(11).text());

                // Every img in cell 12 adds its src, so an empty item cell gives an empty list.
                List<String> items_r = new ArrayList<String>();
                Elements item_r = td_r.get(12).getElementsByTag("img");
                for (Element r : item_r) {
                    items_r.add(r.attr("src"));
                }
                player_r.setItems(items_r);
                match_detail_players_r.add(player_r);
            }
            detail.setRadiant_players(match_detail_players_r);


            // 夜魇
            List<MaxPlayer> match_detail_players_d = new ArrayList<MaxPlayer>();
            // The Dire loop uses the same cell layout as the Radiant loop above, so any layout
            // change has to be made in both loops.
            Element table_match_detail_d = table_match_details.get(1);
            Element match_detail_tbody_d = table_match_detail_d.getElementsByTag("tbody").first();
            Elements trs_d = match_detail_tbody_d.getElementsByTag("tr");
            for (Element tr_d : trs_d) {
                Elements td_d = tr_d.getElementsByTag("td");
                MaxPlayer player_d = new MaxPlayer();

                player_d.setSteam_id(td_d.get(0).getElementsByTag("a").attr("href").replace("/player/detail/", ""));
                player_d.setAvatar(td_d.get(0).getElementsByTag("img").attr("src"));
                player_d.setNick_name(td_d.get(1).text());
                player_d.setHero_icon(td_d.get(2).getElementsByTag("img").attr("src"));
                player_d.setHero_level(td_d.get(2).text());

                Element kdaCell_d = td_d.get(3);
                player_d.setKda(kdaCell_d.getElementsByTag("div").text());
                kdaCell_d.getElementsByClass("match-number").remove();
                player_d.setK_d_a(kdaCell_d.text());

                player_d.setBattle_rate(td_d.get(4).text());
                player_d.setDamage_rate(td_d.get(5).text());
                player_d.setDamage(td_d.get(6).text());
                player_d.setLh_dn(td_d.get(7).text());
                player_d.setXpm(td_d.get(8).text());
                player_d.setGpn(td_d.get(9).text());
                player_d.setTd(td_d.get(10).text());
                player_d.setHh(td_d.get(11).text());

                List<String> items_d = new ArrayList<String>();
                Elements item_d = td_d.get(12).getElementsByTag("img");
                for (Element d : item_d) {
                    items_d.add(d.attr("src"));
                }
                player_d.setItems(items_d);
                match_detail_players_d.add(player_d);
            }
            detail.setDire_players(match_detail_players_d);

            // 天辉出装
            List<ArrayList<String>> builds_list_r = new ArrayList<ArrayList<String>>();
            // Build tables use every tr in the table with no tbody filter. Each row gives a list
            // of image URLs, which may be empty.
            Element table_match_detail_r_b = table_match_details.get(2);
            Elements trs_r_b = table_match_detail_r_b.getElementsByTag("tr");
            for (Element build_r_b : trs_r_b) {
                Elements build_r = build_r_b.select("div.img-shadow");
                ArrayList<String> build_list_r = new ArrayList<String>();
                for (Element r : build_r) {
                    // The icon URL sits inside the inline style's background-image. Removing the
                    // exact fixed prefix and suffix leaves the bare URL; if the style differs by
                    // even one character, that replace does nothing and the leftover style text is
                    // stored.
                    build_list_r.add(r.attr("style").replace("display:inline;float:left;width:33px;height:33px;border:0px solid #111;background-image:url('", "")
                            .replace("');background-size:100%;margin-right:5px;", ""));
                }
                builds_list_r.add(build_list_r);
            }
            detail.setRadiant_builds(builds_list_r);

            // 夜魇出装
            List<ArrayList<String>> builds_list_d = new ArrayList<ArrayList<String>>();
            // Extracts the Dire builds the same way, from the fourth table.
            Element table_match_detail_d_b = table_match_details.get(3);
            Elements trs_d_b = table_match_detail_d_b.getElementsByTag("tr");
            for (Element build_d_b : trs_d_b) {
                Elements build_d = build_d_b.select("div.img-shadow");
                ArrayList<String> build_list_d = new ArrayList<String>();
                for (Element d : build_d) {
                    build_list_d.add(d.attr("style").replace("display:inline;float:left;width:33px;height:33px;border:0px solid #111;background-image:url('", "")
                            .replace("');background-size:100%;margin-right:5px;", ""));
                }
                builds_list_d.add(build_list_d);
            }
            detail.setDire_builds(builds_list_d);

            return App.gson.toJson(detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
