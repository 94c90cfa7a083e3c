/*
 * Caches Team rows in the local database through ORMLite and reads them back, borrowing
 * DefaultDBHelper from OpenHelperManager and releasing it in each finally block. inserts replaces
 * the whole table with a new list, while insert upserts a single team without touching the rest.
 * findTeam looks up one team by id and findAll lists every team ranked by positive_votes. Errors
 * are reported as null or false.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

import my.cyh.dota2baby.po.Team;

public class TeamMapper {
    private static TeamMapper mapper;

    public static TeamMapper getInstance() {
        if (mapper == null) {
            mapper = new TeamMapper();
        }
        return mapper;
    }

    /**
     * Returns null when no row has this id, when the stored name is null or empty, or when the
     * query throws.
     */
    public Team findTeam(Context context, int id) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Team, Integer> teamDao = helper.getDao(Team.class);
            Team team = teamDao.queryForId(id);
            if (team != null && !TextUtils.isEmpty(team.getName())) {
                return team;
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

    public List<Team> findAll(Context context) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Team, Integer> teamDao = helper.getDao(Team.class);
            QueryBuilder<Team, Integer> builder = teamDao.queryBuilder();
            // Highest positive_votes first.
            builder.orderBy("positive_votes", false);
            // Unlike the other finders, an empty table gives an empty list rather than null; null
            // here means an exception.
            return builder.query();
        } catch (Exception e) {
            return null;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    public boolean inserts(Context context, List<Team> teams) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Team, Integer> teamDao = helper.getDao(Team.class);
            // Clears every team row before writing, so teams absent from the new list disappear;
            // if a later createOrUpdate throws, the table holds only the teams written so far, and
            // an empty list leaves it empty.
            teamDao.deleteBuilder().delete();
            for (Team team : teams) {
                teamDao.createOrUpdate(team);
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

    public boolean insert(Context context, Team team) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Team, Integer> teamDao = helper.getDao(Team.class);
            // Upserts one team and leaves all other rows in place.
            teamDao.createOrUpdate(team);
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
