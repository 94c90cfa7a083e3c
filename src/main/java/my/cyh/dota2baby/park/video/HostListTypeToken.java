package my.cyh.dota2baby.park.video;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import my.cyh.dota2baby.po.Host;

/**
 * Gives Gson the List<Host> type. The held listener is never read here.
 */
class HostListTypeToken extends TypeToken<List<Host>> {
    final HostResponseListener listener;

    HostListTypeToken(HostResponseListener listener) {
        this.listener = listener;
    }
}
