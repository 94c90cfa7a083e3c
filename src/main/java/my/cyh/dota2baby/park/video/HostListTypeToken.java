package my.cyh.dota2baby.park.video;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import my.cyh.dota2baby.po.Host;

/**
 * Gives Gson the List<Host> type.
 */
class HostListTypeToken extends TypeToken<List<Host>> {
}
