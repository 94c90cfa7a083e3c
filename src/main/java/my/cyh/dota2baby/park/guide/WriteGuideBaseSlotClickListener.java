/*
 * Opens the guide post screen when a base item slot is tapped, and sends the tapped position with
 * type 1. The reply comes back to the fragment under request code 1, which is the only thing that
 * marks it as a base slot result.
 */
package my.cyh.dota2baby.park.guide;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class WriteGuideBaseSlotClickListener implements AdapterView.OnItemClickListener {

    /**
     * The fragment starts the activity, so the result is delivered to the fragment rather than
     * straight to its activity.
     */
    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideBaseSlotClickListener(GuideDetailActivity.WriteGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Request code 1 marks a base slot. The early, mid and end lists send identical extras, so
        // only codes 1–4 tell the results apart.
        fragment.startActivityForResult(
                new Intent(fragment.getActivity(), HeroGuidePostActivity.class)
                        .putExtra("type", 1)
                        .putExtra("position", position),
                1);
    }
}
