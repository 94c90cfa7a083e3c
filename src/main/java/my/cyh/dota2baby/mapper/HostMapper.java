/*
 * Stores Host rows through ORMLite, borrowing DefaultDBHelper for each call and releasing it in
 * finally. inserts replaces the whole table, insert adds or updates a single host, and findAll
 * reads the hosts back sorted by name.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.List;

import my.cyh.dota2baby.po.Host;

/**
 * The host mapper
 */
public class HostMapper {
	private static HostMapper mapper;

	public static HostMapper getInstance() {
		if (mapper == null) {
			mapper = new HostMapper();
		}

		return mapper;
	}

	public List<Host> findAll(Context context) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Host, Integer> dao = helper.getDao(Host.class);
			// Sorted ascending by name; an empty table or any exception yields null.
			List<Host> host_list = dao.queryBuilder().orderBy("name", true).query();
			if (host_list == null || host_list.size() <= 0) {
				return null;
			}

			return host_list;
		} catch (Exception e) {

		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return null;
	}

	public boolean inserts(Context context, List<Host> hosts) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Host, Integer> dao = helper.getDao(Host.class);
			// replaces all stored hosts
			DeleteBuilder<Host, Integer> delete_builder = dao.deleteBuilder();
			// A delete with no where clause removes every row before the loop writes the new list;
			// if a later write throws, the table keeps only the hosts written so far and false is
			// returned.
			delete_builder.delete();
			for (Host host : hosts) {
				dao.createOrUpdate(host);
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

	public boolean insert(Context context, Host host) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Host, Integer> dao = helper.getDao(Host.class);
			// createOrUpdate is keyed on the id, so a host with an existing id overwrites that row
			// and leaves the other hosts untouched.
			dao.createOrUpdate(host);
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
