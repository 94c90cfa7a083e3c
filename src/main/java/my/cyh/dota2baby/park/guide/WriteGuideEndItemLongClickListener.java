/*
 * Lets a long press delete an entry from the fragment's end item list. It edits endItems and then
 * notifies endItemAdapter, matching the other three item-list handlers.
 */
package my.cyh.dota2baby.park.guide;

import android.view.View;
import android.widget.AdapterView;

class WriteGuideEndItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideEndItemLongClickListener(GuideDetailActivity.WriteGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's last position is never removed. Any other long-pressed entry is dropped.
        if (position != fragment.endItemAdapter.getCount() - 1) {
            // The position is used as the list index. With three rows, positions 0 and 1 are
            // removed and 2 is kept.
            fragment.endItems.remove(position);
            fragment.endItemAdapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
