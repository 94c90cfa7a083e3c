/*
 * Handles the save reply for the placeholder fragment: the body is parsed as JSON holding a
 * "return" object, and status 0 closes the hosting activity, while any other status toasts the
 * server's message.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

class PlaceholderSaveResponseListener implements Response.Listener<String> {

    final GuideDetailActivity.PlaceholderFragment fragment;

    PlaceholderSaveResponseListener(GuideDetailActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        // Dismissed before parsing, so the dialog closes on every outcome, parse failures
        // included.
        fragment.dialog.dismiss();
        try {
            JSONObject result = new JSONObject(response).getJSONObject("return");
            if (result.getInt("status") == 0) {
                fragment.getActivity().finish();
            } else {
                Toast.makeText(fragment.getActivity(),
                        result.getString("message"),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // Bodies that are not JSON, or that lack the return, status or message keys, end up
            // here.
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(),
                    e.getMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
