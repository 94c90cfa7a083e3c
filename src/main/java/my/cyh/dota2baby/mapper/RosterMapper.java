/*
 * Reads and writes Roster rows through ORMLite DAOs taken from a DefaultDBHelper. Each method
 * borrows the helper from OpenHelperManager and hands it back in its finally block, but only when
 * getHelper succeeded, so each acquire is matched by one release. findAll lists a team's current
 * and former players sorted by position, and inserts upserts a batch; failures are caught and
 * reported as null or false.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

import my.cyh.dota2baby.po.Roster;

public class RosterMapper {
    private static RosterMapper mapper;

    /**
     * Lazily creates one shared instance on first call; the class keeps no per-call state, so the
     * same instance serves every caller.
     */
    public static RosterMapper getInstance() {
        if (mapper == null) {
            mapper = new RosterMapper();
        }
        return mapper;
    }

    public List<Roster> findAll(Context context, int team_id, String team_name) {
        Log.i("RosterMapper", team_id + ":" + team_name);
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Roster, Integer> rosterDao = helper.getDao(Roster.class);
            QueryBuilder<Roster, Integer> builder = rosterDao.queryBuilder();
            builder.orderBy("position", true);
            // within the same position, current members of the team come before former ones
            builder.orderByRaw("(case when team_id = " + team_id + " then 1 ELSE 4 END)");
            // A row matches when its team_id equals the argument or its former_teams text contains
            // team_name anywhere; with team_id 3, a player now on team 3 sorts with key 1 and a
            // former member with key 4.
            Where<Roster, Integer> where = builder.where();
            where.eq("team_id", team_id).or().like("former_teams", "%" + team_name + "%");

            List<Roster> list = builder.query();
            // An empty result is turned into null, and an exception also returns null, so callers
            // see the same value for both.
            if (list != null && list.size() > 0) {
                return list;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    public boolean inserts(Context context, List<Roster> rosters) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Roster, Integer> rosterDao = helper.getDao(Roster.class);
            // Each roster is inserted or overwritten by its id; an exception stops the loop and
            // returns false while rows saved before it stay written, and an empty list returns
            // true.
            for (Roster roster : rosters) {
                rosterDao.createOrUpdate(roster);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return true;
    }
}
