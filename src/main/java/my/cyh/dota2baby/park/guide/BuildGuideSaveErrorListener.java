/*
 * Error callback for the review save request of a BuildGuideFragment.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles a failed save request. It closes the progress dialog and shows the error text, and the
 * screen stays open.
 */
class BuildGuideSaveErrorListener implements Response.ErrorListener {

    /**
     * The fragment whose dialog and activity the callback uses; its dialog was shown by onClick
     * before the request was queued.
     */
    final GuideDetailActivity.BuildGuideFragment fragment;

    BuildGuideSaveErrorListener(GuideDetailActivity.BuildGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.dialog.dismiss();
        // Only logs and shows the message; the guide's changed status and evaluate stay set on the
        // fragment, so pressing pass or reject again resends them.
        error.printStackTrace();
        Toast.makeText(fragment.getActivity(),
                error.getMessage(),
                Toast.LENGTH_SHORT)
                .show();
    }
}
