/*
 * Looks up and stores Guide rows with ORMLite; each method borrows DefaultDBHelper from
 * OpenHelperManager and gives it back in finally. find fetches one guide by integer id, findAll
 * lists the guides for a hero_id with the most positive votes first, and the write methods return
 * false on any exception.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import my.cyh.dota2baby.po.Guide;

public class GuideMapper {

	private static GuideMapper mapper;

	public static GuideMapper getInstance() {
		if (mapper == null) {
			mapper = new GuideMapper();
		}
		return mapper;
	}

	public Guide find(Context context, int id) {
		DefaultDBHelper helper = null;
		Guide guide = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Guide, Integer> dao = helper.getDao(Guide.class);
			// queryForId yields null when no row has this id.
			guide = dao.queryForId(id);
			// A row with a null or empty title counts as missing, so it returns null just like an
			// absent row or an error.
			if (guide == null || TextUtils.isEmpty(guide.getTitle())) {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return guide;
	}

	public List<Guide> findAll(Context context, String id) {
		DefaultDBHelper helper = null;
		List<Guide> guides = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Guide, Integer> dao = helper.getDao(Guide.class);
			// Sorted descending on positive_votes, then on update_time: guides with 10 votes each
			// updated at 200 and 100 come out 200 first, and a guide with 12 votes precedes both.
			guides = dao.queryBuilder().orderBy("positive_votes", false)
					.orderBy("update_time", false).where().eq("hero_id", id)
					.query();
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		// Unlike find, an empty result stays an empty list here; null means the query threw.
		return guides;
	}

	public boolean insert(Context context, Guide guide) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Guide, Integer> dao = helper.getDao(Guide.class);
			// createOrUpdate replaces the row with the same id or adds a new one.
			dao.createOrUpdate(guide);
		} catch (Exception e) {
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return true;
	}

	public boolean inserts(Context context, List<Guide> guides) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Guide, Integer> dao = helper.getDao(Guide.class);
			// Without a transaction, guides saved before a failing one stay saved.
			for (Guide guide : guides) {
				dao.createOrUpdate(guide);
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

	public boolean delete(Context context, Guide guide) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Guide, Integer> dao = helper.getDao(Guide.class);
			// Removes by id; true is reported even if no row matched.
			dao.delete(guide);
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
