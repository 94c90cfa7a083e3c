/*
 * Caches EconItem rows with ORMLite, borrowing DefaultDBHelper per call and releasing it in
 * finally. Writes replace the table rather than merge: inserts clears all rows before saving the
 * new list, and delete empties the table.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import my.cyh.dota2baby.po.EconItem;

public class EconItemMapper {

	private static EconItemMapper mapper;

	public static EconItemMapper getInstance() {
		if (mapper == null) {
			mapper = new EconItemMapper();
		}
		return mapper;
	}

	/**
	 * Returns all stored rows; an empty table gives an empty list, and null appears only when an
	 * exception occurred.
	 */
	public List<EconItem> findAll(Context context, long time) {
		DefaultDBHelper helper = null;
		List<EconItem> econItems = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<EconItem, String> dao = helper.getDao(EconItem.class);
			econItems = dao.queryForAll();
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return econItems;
	}

	public boolean inserts(Context context, List<EconItem> econItems) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<EconItem, String> dao = helper.getDao(EconItem.class);
			// A deleteBuilder with no where clause removes every row, so on success the table
			// holds just the given list, with duplicate ids collapsing into one row; a later
			// failure leaves the table cleared or partly filled and returns false.
			dao.deleteBuilder().delete();
			for (EconItem econItem : econItems) {
				dao.createOrUpdate(econItem);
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

	public int delete(Context context) {
		DefaultDBHelper helper = null;
		int rows = -1;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<EconItem, String> dao = helper.getDao(EconItem.class);
			// The count of rows removed; -1 means an exception.
			rows = dao.deleteBuilder().delete();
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
