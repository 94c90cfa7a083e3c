package my.cyh.dota2baby.park.video;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import my.cyh.dota2baby.po.SokuVideo;

/**
 * Gives Gson the List<SokuVideo> type for the cached page. The fragment field is never read here.
 */
class CachedVideosTypeToken extends TypeToken<List<SokuVideo>> {
    final VideoActivity.IndexFragment fragment;

    CachedVideosTypeToken(VideoActivity.IndexFragment fragment) {
        this.fragment = fragment;
    }
}
