/*
 * Handles the host service's JSON reply. It stops the refresh spinner, reads the "return" object
 * and, when its status is 0, parses "hosts" into the fragment's list, stores that list through
 * HostMapper and redraws the adapter. A status other than 0 leaves the list as it was, and a parse
 * failure is printed and also leaves it as it was.
 */
package my.cyh.dota2baby.park.video;

import android.util.Log;

import com.android.volley.Response;

import java.util.ArrayList;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.HostMapper;
import my.cyh.dota2baby.po.Host;

import org.json.JSONObject;

class HostResponseListener implements Response.Listener<String> {
    final VideoActivity.HostFragment fragment;

    HostResponseListener(VideoActivity.HostFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(String response) {
        Log.i("hosts", response);
        // The spinner stops before parsing, so it also stops when the reply is malformed.
        fragment.swipeLayout.setRefreshing(false);
        try {
            JSONObject result = new JSONObject(response).getJSONObject("return");
            if (result.getInt("status") == 0) {
                String contents = result.getString("hosts");
                // the service sends a single object instead of an array when there is only one host
                if (contents.startsWith("[")) {
                    fragment.hosts = App.gson.fromJson(contents, new HostListTypeToken().getType());
                } else {
                    fragment.hosts = new ArrayList<Host>();
                    fragment.hosts.add(App.gson.fromJson(contents, Host.class));
                }
                HostMapper.getInstance().inserts(fragment.getActivity(), fragment.hosts);
                fragment.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
