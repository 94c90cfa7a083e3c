/*
 * Extracts video entries from a listing page's HTML in the background and returns them as a JSON
 * array string. doInBackground chooses between two page layouts by params[0] and parses the HTML
 * given in params[1]. Both parsers walk the elements of class "v", skip titles containing either
 * excluded term, and fill one SokuVideo for each remaining entry. onPostExecute hands the string
 * to the TaskImpl unless the task was cancelled.
 */
package my.cyh.dota2baby.utils.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.po.SokuVideo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SokuTask extends AsyncTask<String, Void, String> {
    private TaskImpl impl;

    public SokuTask(TaskImpl impl) {
        this.impl = impl;
    }

    @Override
    protected String doInBackground(String... params) {
        String type = params[0];
        // Any type other than "host" falls back to the list parser, so "index" is not strictly
        // needed.
        return type.equals("index") ? getVideoListBySoku(params[1]) : type.equals("host") ? getHostVideoBySoku(params[1]) : getVideoListBySoku(params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            impl.onTaskResult(result);
        }
    }

    /**
     * Expects the nested chain sk_container, sk_result, sk-vlist; if any level or any per-video
     * element is missing, first() returns null, the call throws, and the catch makes the whole
     * result null rather than a partial list.
     */
    private String getVideoListBySoku(String html) {
        try {
            Document document = Jsoup.parse(html);
            Element body = document.body();
            Element sk_container = body.getElementsByClass("sk_container").first();
            Element result = sk_container.getElementsByClass("sk_result").first();
            Element vlist = result.getElementsByClass("sk-vlist").first();
            List<SokuVideo> models = new ArrayList<>();
            Elements vs = vlist.getElementsByClass("v");
            for (Element v : vs) {
                SokuVideo model = new SokuVideo();
                Element thumb = v.getElementsByClass("v-thumb").first();
                Element img = thumb.getElementsByTag("img").first();
                String mingcheng = img.attr("alt");
                // Filtering uses the image's alt text, which also becomes the title; the match is
                // case-sensitive.
                if (!mingcheng.contains("lol") && !mingcheng.contains("英雄联盟")) {
                    model.setTitle(mingcheng);
                    model.setCover(img.attr("src"));
                    model.setDuration(thumb.getElementsByClass("v-thumb-tagrb").first().text());
                    Element link = v.getElementsByClass("v-meta").first();
                    Element a = link.getElementsByTag("a").first();
                    // The video id comes from the link's _log_vid attribute, not from the href.
                    String id = a.attr("_log_vid");
                    model.setUrl(a.attr("href"));
                    model.setVideo_id(id);
                    // When several v-meta-data elements exist, the last one is taken as the
                    // creation time.
                    model.setCreate_time(link.getElementsByClass("v-meta-data").last().text());
                    models.add(model);
                }
            }
            return App.gson.toJson(models);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same contract as getVideoListBySoku, but the list is the first "video-list" element anywhere
     * in the document.
     */
    private String getHostVideoBySoku(String html) {
        try {
            Document document = Jsoup.parse(html);
            Element video_list = document.getElementsByClass("video-list").first();
            List<SokuVideo> models = new ArrayList<>();
            Elements vs = video_list.getElementsByClass("v");
            for (Element v : vs) {
                SokuVideo model = new SokuVideo();
                Element thumb = v.getElementsByClass("v-thumb").first();
                Element img = thumb.getElementsByTag("img").first();
                String mingcheng = img.attr("alt");
                if (!mingcheng.contains("lol") && !mingcheng.contains("英雄联盟")) {
                    model.setTitle(mingcheng);
                    model.setCover(img.attr("src"));
                    model.setDuration(thumb.getElementsByClass("v-thumb-tagrb").first().text());
                    Element link = v.getElementsByClass("v-link").first();
                    Element a = link.getElementsByTag("a").first();
                    String url = a.attr("href");
                    model.setUrl(url);
                    // The id is the href with a fixed prefix and the ".html" suffix stripped; an
                    // href without that prefix keeps everything except any ".html".
                    model.setVideo_id(url.replace("http://v.youku.com/v_show/id_", "").replace(".html", ""));
                    Element meta = v.getElementsByClass("v-meta").first();
                    model.setCreate_time(meta.getElementsByClass("v-upload-date").last().text());
                    models.add(model);
                }
            }
            return App.gson.toJson(models);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
