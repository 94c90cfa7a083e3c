/*
 * Stores and queries Sound rows through ORMLite, using the same borrow-and-release pattern on
 * DefaultDBHelper in every method. findAll fetches the sounds matching an id and a type, newest
 * first; insert and inserts upsert by database id, and delete removes one row. Exceptions are
 * caught and turned into null or false, so a caller of findAll cannot tell a database error from
 * an empty result.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

import my.cyh.dota2baby.po.Sound;

public class SoundMapper {
    private static SoundMapper mapper;

    /**
     * Lazily builds the single shared instance the first time it is asked for.
     */
    public static SoundMapper getInstance() {
        if (mapper == null) {
            mapper = new SoundMapper();
        }
        return mapper;
    }

    public List<Sound> findAll(Context context, String id, String type) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Sound, Integer> soundDao = helper.getDao(Sound.class);

            QueryBuilder<Sound, Integer> builder = soundDao.queryBuilder();
            // Descending create_time puts the most recently created sound first in the returned
            // list.
            builder.orderBy("create_time", false);
            // Both the id and the type must match exactly for a row to be returned.
            Where<Sound, Integer> where = builder.where();

            where.eq("id", id).and().eq("type", type);

            List<Sound> list = builder.query();
            // No match and an exception both produce null rather than an empty list.
            if (list != null && list.size() != 0) {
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

    public boolean insert(Context context, Sound sound) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Sound, Integer> soundDao = helper.getDao(Sound.class);
            // createOrUpdate inserts when no row has this object's id and otherwise overwrites
            // that row.
            soundDao.createOrUpdate(sound);
        } catch (Exception e) {
            return false;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return true;
    }

    public boolean inserts(Context context, List<Sound> sounds) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Sound, Integer> soundDao = helper.getDao(Sound.class);
            // An exception on one item returns false at once; items saved before it remain in the
            // table, and an empty list returns true.
            for (Sound sound : sounds) {
                soundDao.createOrUpdate(sound);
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

    public boolean delete(Context context, Sound sound) {
        DefaultDBHelper helper = null;
        try {
            helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
            Dao<Sound, Integer> soundDao = helper.getDao(Sound.class);
            // Removes the row whose id matches this object's id.
            soundDao.delete(sound);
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
