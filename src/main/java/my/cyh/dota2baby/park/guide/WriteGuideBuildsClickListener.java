/*
 * Opens the post screen to edit the hero's skill build when an entry in the builds list is tapped.
 * The tapped position is ignored. The fragment's builds and the guide's hero name are sent, so
 * both must be ready before any tap.
 */
package my.cyh.dota2baby.park.guide;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class WriteGuideBuildsClickListener implements AdapterView.OnItemClickListener {

    /**
     * Provides builds and guide for the extras, and receives the request code 0 result.
     */
    final GuideDetailActivity.WriteGuideFragment fragment;

    WriteGuideBuildsClickListener(GuideDetailActivity.WriteGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Request code 0 with type 0 asks the post screen for a hero build. The current builds and
        // the hero name are passed along.
        fragment.startActivityForResult(
                new Intent(fragment.getActivity(), HeroGuidePostActivity.class)
                        .putExtra("type", 0)
                        .putExtra("builds", fragment.builds)
                        .putExtra("hero_name", fragment.guide.getHero_name()),
                0);
    }
}
