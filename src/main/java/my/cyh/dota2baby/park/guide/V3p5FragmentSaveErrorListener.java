package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles a failed save request. It closes the progress dialog and shows the error text, and the
 * screen stays open.
 */
class V3p5FragmentSaveErrorListener implements Response.ErrorListener {

    final GuideDetailActivity.V3p5Fragment fragment;

    V3p5FragmentSaveErrorListener(GuideDetailActivity.V3p5Fragment fragment) {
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
