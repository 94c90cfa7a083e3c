/*
 * Passes a fetched page body to a new SokuTask with the "index" argument. The task is kept on the
 * fragment so the next load or onDestroy can cancel it.
 */
package my.cyh.dota2baby.park.video;

import com.android.volley.Response;

import my.cyh.dota2baby.utils.task.SokuTask;

class IndexResponseListener implements Response.Listener<String> {
    final VideoActivity.IndexFragment fragment;

    IndexResponseListener(VideoActivity.IndexFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(String response) {
        try {
            fragment.task = new SokuTask(fragment);
            fragment.task.execute("index", response);
        } catch (Exception e) {
            // If starting the task throws, no result arrives, so the spinner is stopped here.
            fragment.swipeLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }
}
