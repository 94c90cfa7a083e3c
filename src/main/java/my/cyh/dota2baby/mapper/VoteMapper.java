/*
 * Records votes in the local database and answers whether a given vote already exists, via ORMLite
 * over DefaultDBHelper. Every method acquires the helper from OpenHelperManager and releases it in
 * finally. findAll checks for a matching vote, insert upserts one, and delete wipes all votes.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

import my.cyh.dota2baby.po.Vote;

public class VoteMapper {
    private static VoteMapper mapper;

    public static VoteMapper getInstance() {
        if (mapper == null) {
            mapper = new VoteMapper();
        }
        return mapper;
    }

    /**
     * Returns true when at least one stored Vote has this positive flag, id and type; an exception
     * returns false, the same answer as no match.
     */
    public boolean findAll(Context context, boolean positive, String id, String type) {
        boolean result = false;
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Vote, Integer> voteDao = helper.getDao(Vote.class);

            QueryBuilder<Vote, Integer> builder = voteDao.queryBuilder();
            Where<Vote, Integer> where = builder.where();

            where.eq("positive", positive).and().eq("id", id).and().eq("type", type);

            List<Vote> list = builder.query();
            if (list != null && list.size() >= 1) {
                result = true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return result;
    }

    public boolean insert(Context context, Vote vote) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Vote, Integer> voteDao = helper.getDao(Vote.class);
            // Overwrites any existing row with the same database id instead of adding a second
            // one.
            voteDao.createOrUpdate(vote);
        } catch (Exception e) {
            return false;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return true;
    }

    public boolean delete(Context context) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Vote, Integer> voteDao = helper.getDao(Vote.class);
            // Deletes every Vote row, since the delete builder has no where clause.
            voteDao.deleteBuilder().delete();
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
