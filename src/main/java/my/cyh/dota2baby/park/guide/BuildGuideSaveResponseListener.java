/*
 * Reply handler for a BuildGuideFragment's review save. It closes the loading dialog, then reads
 * the "return" object of the JSON reply.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Handles the server reply to a save. A status of 0 closes the screen, and any other status shows
 * the server's message.
 */
class BuildGuideSaveResponseListener implements Response.Listener<String> {

    final GuideDetailActivity.BuildGuideFragment fragment;

    BuildGuideSaveResponseListener(GuideDetailActivity.BuildGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        // Dismissed before parsing, so the dialog closes even when the reply is malformed.
        fragment.dialog.dismiss();
        try {
            // Expects a reply shaped like {"return": {"status": ..., "message": ...}}; a missing
            // key or non-JSON text throws and ends in the catch below.
            JSONObject result = new JSONObject(response).getJSONObject("return");
            if (result.getInt("status") == 0) {
                // Closing the activity returns the reviewer to the previous screen after a
                // successful save.
                fragment.getActivity().finish();
            } else {
                Toast.makeText(fragment.getActivity(),
                        result.getString("message"),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures show the exception message; the screen stays open.
            Toast.makeText(fragment.getActivity(),
                    e.getMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
