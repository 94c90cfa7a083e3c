/*
 * POST request that saves a reviewer's decision on a BuildGuideFragment's guide. Volley calls
 * getParams when it builds the body, so the status and evaluate set on fragment.guide in onClick
 * before queueing are what is sent.
 */
package my.cyh.dota2baby.park.guide;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * String request whose form body comes from the fragment's current guide.
 */
class BuildGuideSaveRequest extends StringRequest {

    /**
     * Read when the body is built, not when the request is constructed.
     */
    final GuideDetailActivity.BuildGuideFragment fragment;

    BuildGuideSaveRequest(GuideDetailActivity.BuildGuideFragment fragment, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
    }

    /**
     * Form fields for the save. Numbers are sent as text, so guide_id 7 with status 1 goes as "7"
     * and "1".
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("guide_id", "" + fragment.guide.getGuide_id());
        map.put("status", "" + fragment.guide.getStatus());
        // Sent as typed into the evaluate field, even when empty.
        map.put("evaluate", fragment.guide.getEvaluate());
        return map;
    }
}
