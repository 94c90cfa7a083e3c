/*
 * Builds the form body that uploads a guide. Volley calls getParams when it encodes the body, not
 * when the request is built, so the form holds whatever the fragment's guide contains at send
 * time. The listeners passed in receive the server reply or the failure.
 */
package my.cyh.dota2baby.park.guide;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import my.cyh.dota2baby.common.App;

class WriteGuideSaveRequest extends StringRequest {

    /**
     * The guide is read from this fragment on every getParams call.
     */
    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideSaveRequest(GuideDetailActivity.WriteGuideFragment fragment, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
    }

    /**
     * Full guide upload. The account is read from App.baby, and every other field comes from the
     * fragment's guide.
     */
    @Override
    protected Map<String, String> getParams() {
        // A new map is built on each call, so nothing is cached between encodings.
        Map<String, String> map = new HashMap<>();
        // Concatenating with an empty string turns the int ids into decimal text, so an id of 0 is
        // sent as "0".
        map.put("guide_id", "" + fragment.guide.getGuide_id());
        map.put("hero_id", "" + fragment.guide.getHero_id());
        // App.baby must be non-null when the body is encoded, because its account is read here and
        // not the guide's own author account.
        map.put("account", App.baby.getAccount());
        map.put("title", fragment.guide.getTitle());
        map.put("cover", fragment.guide.getCover());
        map.put("builds", fragment.guide.getBuilds());
        map.put("build_numbers", fragment.guide.getBuild_numbers());
        map.put("base_items", fragment.guide.getBase_items());
        map.put("base_item_names", fragment.guide.getBase_item_names());
        map.put("early_items", fragment.guide.getEarly_items());
        map.put("early_item_names", fragment.guide.getEarly_item_names());
        map.put("mid_items", fragment.guide.getMid_items());
        map.put("mid_item_names", fragment.guide.getMid_item_names());
        map.put("end_items", fragment.guide.getEnd_items());
        map.put("end_item_names", fragment.guide.getEnd_item_names());
        map.put("description", fragment.guide.getDescription());
        // Status 2 is sent as "0", and any other value is sent unchanged. For example, 1 sends "1"
        // and 2 sends "0".
        map.put("status", fragment.guide.getStatus() == 2 ? "0" : "" + fragment.guide.getStatus());
        map.put("version", fragment.guide.getVersion());
        map.put("evaluate", fragment.guide.getEvaluate());
        // Vote counts are always sent as "0" rather than taken from the guide.
        map.put("positive_votes", "0");
        map.put("negative_votes", "0");
        return map;
    }
}
