/*
 * Volley error callback for the placeholder fragment's requests: it closes the fragment's progress
 * dialog, prints the failure's stack trace and shows the error message in a short toast.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PlaceholderErrorListener implements Response.ErrorListener {

    final GuideDetailActivity.PlaceholderFragment fragment;

    PlaceholderErrorListener(GuideDetailActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.dialog.dismiss();
        error.printStackTrace();
        Toast.makeText(fragment.getActivity(),
                error.getMessage(),
                Toast.LENGTH_SHORT)
                .show();
    }
}
