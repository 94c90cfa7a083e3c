/*
 * Volley string request for voting on the fragment's guide, whose form body names the guide by id
 * and always records an upvote.
 */
package my.cyh.dota2baby.park.guide;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class PlaceholderVoteRequest extends StringRequest {

    final GuideDetailActivity.PlaceholderFragment fragment;

    PlaceholderVoteRequest(GuideDetailActivity.PlaceholderFragment fragment, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("guide_id", "" + fragment.guide.getGuide_id());
        // The counts are fixed at one positive and zero negative, so this request cannot cast a
        // downvote.
        map.put("positive_votes", "1");
        map.put("negative_votes", "0");
        return map;
    }
}
