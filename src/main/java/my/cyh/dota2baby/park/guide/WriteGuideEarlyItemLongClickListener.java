/*
 * Lets a long press delete an entry from the fragment's early item list. It edits earlyItems and
 * then notifies earlyItemAdapter, in the same way as the base, mid and end handlers.
 */
package my.cyh.dota2baby.park.guide;

import android.view.View;
import android.widget.AdapterView;

class WriteGuideEarlyItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideEarlyItemLongClickListener(GuideDetailActivity.WriteGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's last position is never removed. Any other long-pressed entry is dropped.
        if (position != fragment.earlyItemAdapter.getCount() - 1) {
            // The position doubles as the list index. With four rows, positions 0 to 2 are removed
            // and 3 is kept.
            fragment.earlyItems.remove(position);
            fragment.earlyItemAdapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
