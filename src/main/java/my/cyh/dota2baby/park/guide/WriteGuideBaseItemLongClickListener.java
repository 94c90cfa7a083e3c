/*
 * Lets a long press delete an entry from the fragment's base item list. It removes the entry from
 * baseItems and then notifies baseItemAdapter, so both fields must be set on the fragment before
 * this listener is attached.
 */
package my.cyh.dota2baby.park.guide;

import android.view.View;
import android.widget.AdapterView;

class WriteGuideBaseItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideBaseItemLongClickListener(GuideDetailActivity.WriteGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's last position is never removed. Any other long-pressed entry is dropped
        // from the list.
        if (position != fragment.baseItemAdapter.getCount() - 1) {
            // The adapter position is used directly as the list index. With a count of 5,
            // positions 0 to 3 can be removed and position 4 is kept.
            fragment.baseItems.remove(position);
            fragment.baseItemAdapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
