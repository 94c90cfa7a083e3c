package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed vote only shows the error text. No dialog is dismissed, and the button is left as it
 * is.
 */
class V3p5FragmentErrorListener implements Response.ErrorListener {

    final GuideDetailActivity.V3p5Fragment fragment;

    V3p5FragmentErrorListener(GuideDetailActivity.V3p5Fragment fragment) {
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
