/*
 * POST request that upvotes the guide shown by a BuildGuideFragment; the guide id is read from the
 * fragment when Volley builds the body.
 */
package my.cyh.dota2baby.park.guide;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * String request whose form body names the guide to upvote.
 */
class BuildGuideVoteRequest extends StringRequest {

    final GuideDetailActivity.BuildGuideFragment fragment;

    BuildGuideVoteRequest(GuideDetailActivity.BuildGuideFragment fragment, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
    }

    /**
     * Always a single upvote: positive_votes is fixed at "1" and negative_votes at "0".
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // The id is sent as text, so id 7 goes as "7".
        map.put("guide_id", "" + fragment.guide.getGuide_id());
        map.put("positive_votes", "1");
        map.put("negative_votes", "0");
        return map;
    }
}
