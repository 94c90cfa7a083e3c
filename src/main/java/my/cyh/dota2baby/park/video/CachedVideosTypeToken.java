package my.cyh.dota2baby.park.video;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import my.cyh.dota2baby.po.SokuVideo;

/**
 * Gives Gson the List<SokuVideo> type for the cached page.
 */
class CachedVideosTypeToken extends TypeToken<List<SokuVideo>> {
}
