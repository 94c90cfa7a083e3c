/*
 * Handles the server's reply to saving a guide from the write-guide fragment: the JSON body's
 * "return" object decides the result, with status 0 finishing the hosting activity and other
 * statuses toasting its message.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

class WriteGuideSaveResponseListener implements Response.Listener<String> {

    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideSaveResponseListener(GuideDetailActivity.WriteGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        // Closing the dialog before the try makes sure it is gone whatever the outcome.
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
            // Reached for bodies that are not JSON or that lack the expected keys.
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(),
                    e.getMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
