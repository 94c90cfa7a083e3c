/*
 * Turns a raw inventory JSON response into a list of item records off the main thread and hands
 * the result back as a JSON string. The caller executes the task with the steam id and the
 * response body, and doInBackground passes both to parser. parser builds one EconItem per entry of
 * "rgDescriptions", stores the list through EconItemMapper when the id is the current user's, and
 * serializes it with App.gson. onPostExecute then passes that string, or null for an unusable
 * response, to the TaskImpl unless the task was cancelled.
 */
package my.cyh.dota2baby.utils.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.mapper.EconItemMapper;
import my.cyh.dota2baby.po.EconItem;

public class InventoryTask extends AsyncTask<String, Void, String> {
    /**
     * Receives the parsed JSON string on the main thread.
     */
    private TaskImpl impl;
    /**
     * Used only for the database insert in parser.
     */
    private Context context;

    public InventoryTask(Context context, TaskImpl impl) {
        this.context = context;
        this.impl = impl;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] must be the steam id and params[1] the response body; fewer than two arguments
        // throws here.
        return parser(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A cancelled task drops its result, so the callback never runs for an abandoned request.
        if (!isCancelled()) {
            impl.onTaskResult(result);
        }
    }

    /**
     * Each key of "rgDescriptions" becomes exactly one EconItem, in the key set's iteration order.
     */
    private String parser(String steam_id, String response) {
        List<EconItem> econItems = new ArrayList<EconItem>();
        JSONObject result;
        try {
            result = JSONObject.parseObject(response);
        } catch (JSONException e) {
            return null;
        }
        // Only a response marked successful produces a list; otherwise (also for an empty body, a
        // body that is not JSON or one without "success") the caller receives null.
        if (result != null && result.getBooleanValue("success")) {
            JSONObject descriptions = result.getJSONObject("rgDescriptions");
            Set<String> keys = descriptions.keySet();
            for (String key : keys) {
                JSONObject jsonObject = descriptions.getJSONObject(key);
                EconItem econItem = new EconItem();
                // getIntValue yields 0 for a missing key, so an absent classid or flag reads as 0,
                // while missing string fields stay null.
                econItem.setClassid(jsonObject.getIntValue("classid"));
                econItem.setIcon_url(jsonObject.getString("icon_url"));
                econItem.setIcon_url_large(jsonObject.getString("icon_url_large"));
                econItem.setIcon_drag_url(jsonObject.getString("icon_drag_url"));
                econItem.setName(jsonObject.getString("name"));
                econItem.setMarket_hash_name(jsonObject.getString("market_hash_name"));
                econItem.setMarket_name(jsonObject.getString("market_name"));
                econItem.setName_color(jsonObject.getString("name_color"));
                econItem.setBackground_color(jsonObject.getString("background_color"));
                econItem.setType(jsonObject.getString("type"));
                econItem.setTradable(jsonObject.getIntValue("tradable"));
                econItem.setMarketable(jsonObject.getIntValue("marketable"));
                econItem.setCommodity(jsonObject.getIntValue("commodity"));

                StringBuilder builder;
                int i;
                // "descriptions" is checked as a string first so that only an array value is
                // walked; any other form, or no such key, leaves the description unset.
                if (jsonObject.containsKey("descriptions") && jsonObject.getString("descriptions").startsWith("[")) {
                    builder = new StringBuilder();
                    JSONArray infos = jsonObject.getJSONArray("descriptions");
                    for (i = 0; i < infos.size(); i++) {
                        JSONObject info = infos.getJSONObject(i);
                        // Example: an entry {"color":"d83636","value":"Hero"} adds <font
                        // color='#d83636' >Hero</font><br>; a missing color or value leaves that
                        // slot empty, as in <font color='#' >.
                        builder.append("<font color='#").append(info.containsKey("color") ? info.getString("color") : "")
                                .append("' >").append(info.containsKey("value") ? info.getString("value") : "")
                                .append("</font><br>");
                    }
                    econItem.setDescription(builder.toString());
                }
                // Tags are joined with a full-width comma, which also follows the last tag. No tags
                // key leaves the tag unset.
                if (jsonObject.containsKey("tags") && jsonObject.getString("tags").startsWith("[")) {
                    builder = new StringBuilder();
                    JSONArray tags = jsonObject.getJSONArray("tags");
                    for (i = 0; i < tags.size(); i++) {
                        JSONObject tag = tags.getJSONObject(i);
                        builder.append("<font color='#").append(tag.containsKey("color") ? tag.getString("color") : "")
                                .append("' >").append(tag.containsKey("name") ? tag.getString("name") : "")
                                .append("</font>，");
                        // Besides the tag text, each tag's internal_name fills the field chosen by
                        // its category; other categories only go into the text, and a later tag of
                        // the same category overwrites an earlier one.
                        String internal_name = tag.getString("internal_name");
                        String category = tag.getString("category");
                        if (category.equals("Quality")) {
                            econItem.setQuality(internal_name);
                        } else if (category.equals("Rarity")) {
                            econItem.setRarity(internal_name);
                        } else if (category.equals("Type")) {
                            econItem.setCategory_type(internal_name);
                        } else if (category.equals("Slot")) {
                            econItem.setSlot(internal_name);
                        } else if (category.equals("Hero")) {
                            econItem.setHero(internal_name);
                        }
                    }
                    econItem.setTag(builder.toString());
                }
                econItems.add(econItem);
            }
            // The list is stored only when it belongs to the signed-in account in App.baby; other
            // users' inventories are returned but not saved, and a failed insert only skips the
            // log line.
            if (steam_id.equals(App.baby.getSteam_id())
                    && EconItemMapper.getInstance().inserts(context, econItems)) {
                Log.i("InventoryActivity", "insert：success");
            }
            // The JSON is returned whether or not the insert ran.
            return App.gson.toJson(econItems);
        }
        return null;
    }
}
