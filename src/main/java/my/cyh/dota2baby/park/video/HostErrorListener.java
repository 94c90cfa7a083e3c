/*
 * Stops the host list's refresh spinner when a host request fails and prints the error; the list
 * keeps what it already showed.
 */
package my.cyh.dota2baby.park.video;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class HostErrorListener implements Response.ErrorListener {
    final VideoActivity.HostFragment fragment;

    HostErrorListener(VideoActivity.HostFragment fragment) {
        this.fragment = fragment;
    }

    public void onErrorResponse(VolleyError e) {
        fragment.swipeLayout.setRefreshing(false);
        e.printStackTrace();
    }
}
