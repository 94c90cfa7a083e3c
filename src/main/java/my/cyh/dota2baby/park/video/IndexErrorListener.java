/*
 * Stops the video grid's refresh spinner when a page request fails and prints the error;
 * page_index is unchanged, so the next load asks again.
 */
package my.cyh.dota2baby.park.video;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IndexErrorListener implements Response.ErrorListener {
    final VideoActivity.IndexFragment fragment;

    IndexErrorListener(VideoActivity.IndexFragment fragment) {
        this.fragment = fragment;
    }

    public void onErrorResponse(VolleyError e) {
        fragment.swipeLayout.setRefreshing(false);
        e.printStackTrace();
    }
}
