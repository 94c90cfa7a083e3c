/*
 * Opens the post screen for an end item slot and sends the tapped position with type 1. The
 * fragment receives the result under request code 4, and only that code tells it apart from the
 * base, early and mid slot results.
 */
package my.cyh.dota2baby.park.guide;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class WriteGuideEndSlotClickListener implements AdapterView.OnItemClickListener {

    /**
     * The fragment is the caller, so the result comes back to it.
     */
    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideEndSlotClickListener(GuideDetailActivity.WriteGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Request code 4 marks an end slot. The extras match the other lists, so only the code
        // identifies which list the result is for.
        fragment.startActivityForResult(
                new Intent(fragment.getActivity(), HeroGuidePostActivity.class)
                        .putExtra("type", 1)
                        .putExtra("position", position),
                4);
    }
}
