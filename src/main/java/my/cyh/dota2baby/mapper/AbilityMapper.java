/*
 * Reads and writes Ability rows through ORMLite, borrowing the shared DefaultDBHelper for each
 * call and releasing it in finally so every return path gives it back. Failures are swallowed: the
 * lookup returns null and the writes return false.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import my.cyh.dota2baby.po.Ability;

public class AbilityMapper {

	/**
	 * Created lazily by the first getInstance call, with no locking.
	 */
	private static AbilityMapper mapper;

	public static AbilityMapper getInstance() {
		if (mapper == null) {
			mapper = new AbilityMapper();
		}
		return mapper;
	}

	public List<Ability> findAll(Context context, String id) {
		DefaultDBHelper helper = null;
		List<Ability> abilities = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Ability, Integer> dao = helper.getDao(Ability.class);
			// Prefix match on the name column: an id of "abc" yields every row whose name starts
			// with "abc", and any % or _ inside id also acts as a LIKE wildcard.
			abilities = dao.queryBuilder().where().like("name", id + "%").query();
			// An empty result becomes null, so callers see the same null for no match and for an
			// error.
			if (abilities == null || abilities.size() <= 0) {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			// Release is skipped when getHelper threw, since then no helper was obtained.
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return abilities;
	}

	public boolean inserts(Context context, List<Ability> abilities) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Ability, Integer> dao = helper.getDao(Ability.class);
			// Rows are written one by one without a transaction, so those stored before a failing
			// one remain while false is returned.
			for (Ability ability : abilities) {
				dao.createOrUpdate(ability);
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

	public boolean insert(Context context, Ability ability) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context,
					DefaultDBHelper.class);
			Dao<Ability, Integer> dao = helper.getDao(Ability.class);
			dao.createOrUpdate(ability);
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
