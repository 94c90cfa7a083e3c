package my.cyh.dota2baby.park.video;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import my.cyh.dota2baby.po.SokuVideo;

/**
 * Gives Gson the List<SokuVideo> type for page 1. The fragment field is never read here.
 */
class FirstPageVideosTypeToken extends TypeToken<List<SokuVideo>> {
    final VideoActivity.IndexFragment fragment;

    FirstPageVideosTypeToken(VideoActivity.IndexFragment fragment) {
        this.fragment = fragment;
    }
}
