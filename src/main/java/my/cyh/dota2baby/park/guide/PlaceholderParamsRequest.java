/*
 * Volley string request whose form parameters are read from the fragment's guide when Volley
 * builds the request body, not when the request is constructed.
 */
package my.cyh.dota2baby.park.guide;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class PlaceholderParamsRequest extends StringRequest {

    final GuideDetailActivity.PlaceholderFragment fragment;

    PlaceholderParamsRequest(GuideDetailActivity.PlaceholderFragment fragment, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // Numeric guide fields become text through string concatenation, while evaluate is passed
        // in unchanged.
        map.put("guide_id", "" + fragment.guide.getGuide_id());
        map.put("status", "" + fragment.guide.getStatus());
        map.put("evaluate", fragment.guide.getEvaluate());
        return map;
    }
}
