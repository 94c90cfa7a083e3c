/*
 * Reply handler for an upvote from a BuildGuideFragment. On success it stores a local Vote that
 * the fragment's init later looks up to show the button as already voted.
 */
package my.cyh.dota2baby.park.guide;

import android.widget.Toast;

import com.android.volley.Response;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.mapper.VoteMapper;
import my.cyh.dota2baby.po.Vote;

import org.json.JSONObject;

/**
 * Handles the server reply to an upvote from this fragment.
 */
class BuildGuideVoteResponseListener implements Response.Listener<String> {

    final GuideDetailActivity.BuildGuideFragment fragment;

    BuildGuideVoteResponseListener(GuideDetailActivity.BuildGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Expects {"return": {"status": ..., "message": ...}}; any missing key or bad JSON
            // lands in the catch.
            JSONObject result = new JSONObject(response).getJSONObject("return");
            // Status 0 records the vote locally. The button changes only if that insert succeeds.
            if (result.getInt("status") == 0) {
                // These fields match the lookup in init (positive, this guide id, type "guide"),
                // so reopening the guide finds the vote.
                Vote vote = new Vote();
                vote.setCreate_time(System.currentTimeMillis());
                vote.setPositive(true);
                // Stored as text to match the string id passed to VoteMapper.findAll in init.
                vote.setId("" + fragment.guide.getGuide_id());
                vote.setType("guide");
                // If the insert fails, the button keeps the state onClick gave it: unclickable,
                // with the old icon and count.
                if (VoteMapper.getInstance().insert(fragment.getActivity(), vote)) {
                    fragment.btnPositive.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_site_fav_unfav, 0, 0, 0);
                    fragment.btnPositive.setClickable(false);
                    // Adds this vote to the displayed count without changing the guide, so 41
                    // becomes "+42".
                    fragment.btnPositive.setText("+" + (fragment.guide.getPositive_votes() + 1));
                }
            } else {
                // A refused vote re-enables the button so the user can retry.
                fragment.btnPositive.setClickable(true);
                // The server's message explains the refusal.
                Toast.makeText(fragment.getActivity(),
                        result.getString("message"),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The button stays unclickable after a parse failure.
            Toast.makeText(fragment.getActivity(),
                    e.getMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
