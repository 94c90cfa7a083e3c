/*
 * Reads and writes Item rows through ORMLite, getting the shared DefaultDBHelper for each call and
 * releasing it in finally so the usage count stays balanced. The three findAll variants differ
 * only in filter and sort order, and each returns null for an empty result or any exception.
 * Writes use createOrUpdate keyed on the id and report success as a boolean.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import my.cyh.dota2baby.po.Item;

public class ItemMapper {

	/**
	 * Created on the first getInstance call and reused on every later call.
	 */
	private static ItemMapper mapper;
	/**
	 * Column name strings that can be passed as the column argument of findAll(Context, String,
	 * int).
	 */
	public static final String STATUS = "status";
	public static final String TYPE = "type";

	public static ItemMapper getInstance() {
		if (mapper == null) {
			mapper = new ItemMapper();
		}

		return mapper;
	}

	public Item find(Context context, int id) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Item, Integer> dao = helper.getDao(Item.class);
			Item item = dao.queryForId(id);
			// A row with an empty name is reported as not found, the same as a missing id.
			if (item == null || TextUtils.isEmpty(item.getName())) {
				return null;
			}

			return item;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}

	public List<Item> findAll(Context context) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Item, Integer> dao = helper.getDao(Item.class);
			List<Item> items = dao.queryForAll();
			// An empty table gives null, not an empty list.
			if (items == null || items.size() <= 0) {
				return null;
			}

			return items;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}
	
	public List<Item> findAll(Context context, boolean orderby) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Item, Integer> dao = helper.getDao(Item.class);
			// Sorts by type and then by position, both ascending, so items cluster by type and are
			// ordered by position within each type.
			List<Item> items = dao.queryBuilder().orderBy("type", true).orderBy("position", true).query();
			if (items == null || items.size() <= 0) {
				return null;
			}

			return items;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}

	public List<Item> findAll(Context context, String column, int value) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Item, Integer> dao = helper.getDao(Item.class);
			// Keeps rows where column equals value, sorted by position ascending; an unknown
			// column makes the query throw, and null is returned.
			List<Item> items = dao.queryBuilder().orderBy("position", true).where().eq(column, value).query();
			if (items == null || items.size() <= 0) {
				return null;
			}

			return items;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}

	public boolean inserts(Context context, List<Item> items) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Item, Integer> dao = helper.getDao(Item.class);
			// Existing ids are updated and new ids inserted; an exception stops the loop with the
			// earlier items already written and returns false.
			for (Item item : items) {
				dao.createOrUpdate(item);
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

	public boolean insert(Context context, Item item) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Item, Integer> dao = helper.getDao(Item.class);
			dao.createOrUpdate(item);
		} catch (Exception e) {
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return true;

	}

	public boolean deletes(Context context, List<Item> items) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Item, Integer> dao = helper.getDao(Item.class);
			// Each item is deleted by its id; a null list throws inside the try and yields false.
			for (Item item : items) {
				dao.delete(item);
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
