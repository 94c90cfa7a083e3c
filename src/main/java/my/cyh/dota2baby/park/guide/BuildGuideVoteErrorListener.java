/*
 * Error callback for an upvote sent from a BuildGuideFragment.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed vote only shows the error text. No dialog is dismissed, and the button is left as it
 * is.
 */
class BuildGuideVoteErrorListener implements Response.ErrorListener {

    final GuideDetailActivity.BuildGuideFragment fragment;

    BuildGuideVoteErrorListener(GuideDetailActivity.BuildGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // onClick made the button unclickable before sending, and nothing here changes that.
        error.printStackTrace();
        Toast.makeText(fragment.getActivity(),
                error.getMessage(),
                Toast.LENGTH_SHORT)
                .show();
    }
}
