/*
 * Reads and writes Hero rows through ORMLite. Each method borrows the shared DefaultDBHelper from
 * OpenHelperManager, gets a Hero DAO from it, and releases the helper in a finally block, so the
 * manager's usage count stays balanced even when the query throws. Lookups turn not-found rows,
 * empty results and any exception into null, while the write methods report success or failure as
 * a boolean. One instance is shared through getInstance.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import my.cyh.dota2baby.po.Hero;

/**
 * The hero mapper
 */
public class HeroMapper {

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static HeroMapper mapper;
	/**
	 * Column name strings that can be passed as the column argument of findAll(Context, String,
	 * int).
	 */
	public static final String STATUS = "status";
	public static final String MAIN_PROPERY = "main_property";
	
	public static HeroMapper getInstance() {
		if (mapper == null) {
			mapper = new HeroMapper();
		}

		return mapper;
	}

	public Hero findHero(Context context, int id) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Hero, Integer> dao = helper.getDao(Hero.class);
			Hero hero = dao.queryForId(id);
			// A stored row whose name is empty is treated the same as a missing row, so callers
			// only ever receive heroes with a non-empty name.
			if (hero == null || TextUtils.isEmpty(hero.getName())) {
				return null;
			}

			return hero;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}

	public List<Hero> findAll(Context context) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Hero, Integer> dao = helper.getDao(Hero.class);
			List<Hero> allHeros = dao.queryForAll();
			// An empty table yields null rather than an empty list, so callers must null-check the
			// result.
			if(allHeros==null||allHeros.size()<=0){
				return null;
			}
			
			return allHeros;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}
	
	public List<Hero> findAll(Context context, String column, int value) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Hero, Integer> dao = helper.getDao(Hero.class);
			// Keeps rows where column equals value and sorts them by camp descending; a column
			// name the table lacks makes the query throw, and the method then returns null.
			List<Hero> allHeros = dao.queryBuilder().orderBy("camp", false).where().eq(column, value).query();
			if(allHeros==null||allHeros.size()<=0){
				return null;
			}
			
			return allHeros;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}

	public boolean inserts(Context context, List<Hero> heros) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Hero, Integer> dao = helper.getDao(Hero.class);
			// createOrUpdate updates the row with the same id or inserts a new one, so repeated
			// imports do not duplicate heroes; an exception part-way leaves the earlier heroes
			// written and returns false.
			for (Hero hero : heros) {
				dao.createOrUpdate(hero);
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
	
	public boolean insert(Context context, Hero hero) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Hero, Integer> dao = helper.getDao(Hero.class);
			dao.createOrUpdate(hero);
		} catch (Exception e) {
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return true;

	}
	
	public boolean deletes(Context context, List<Hero> heros) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Hero, Integer> dao = helper.getDao(Hero.class);
			// Each hero is deleted by its id; a null list throws inside the try and yields false.
			for (Hero hero : heros) {
				dao.delete(hero);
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
