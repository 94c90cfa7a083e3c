/*
 * Reads, saves and deletes Baby rows via ORMLite, borrowing DefaultDBHelper per call and releasing
 * it in finally. findBaby treats the first row of the table as the current Baby; the write methods
 * return row counts, with -1 for an exception.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import my.cyh.dota2baby.po.Baby;

public class BabyMapper {

	private static BabyMapper mapper;

	public static BabyMapper getInstance() {
		if (mapper == null) {
			mapper = new BabyMapper();
		}
		return mapper;
	}

	public Baby findBaby(Context context) {
		DefaultDBHelper helper = null;
		Baby baby = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Baby, String> dao = helper.getDao(Baby.class);
			// Every row is read and only the first kept; with several rows the choice follows the
			// order the database returns.
			List<Baby> list = dao.queryForAll();
			if (list == null || list.size() <= 0) {
				return null;
			}
			baby = list.get(0);
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return baby;
	}

	public int insertBaby(Context context, Baby baby) {
		DefaultDBHelper helper = null;
		// -1 marks failure, since a completed call reports zero or more rows.
		int rows = -1;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Baby, String> dao = helper.getDao(Baby.class);
			// getNumLinesChanged counts the rows inserted or updated by this call.
			rows = dao.createOrUpdate(baby).getNumLinesChanged();
		} catch (Exception e) {
			return rows;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return rows;
	}

	public int deleteBaby(Context context, Baby baby) {
		DefaultDBHelper helper = null;
		int rows = -1;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Baby, String> dao = helper.getDao(Baby.class);
			// Rows removed by the object's id: 0 when nothing matched, -1 only when an exception
			// occurred.
			rows = dao.delete(baby);
		} catch (Exception e) {
			return rows;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return rows;
	}
}
