/*
 * Volley error callback for the placeholder fragment's vote request: it prints the stack trace and
 * toasts the error message, and unlike PlaceholderErrorListener it dismisses no dialog.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PlaceholderVoteErrorListener implements Response.ErrorListener {

    final GuideDetailActivity.PlaceholderFragment fragment;

    PlaceholderVoteErrorListener(GuideDetailActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        Toast.makeText(fragment.getActivity(),
                error.getMessage(),
                Toast.LENGTH_SHORT)
                .show();
    }
}
