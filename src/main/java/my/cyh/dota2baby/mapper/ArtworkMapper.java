/*
 * Stores and queries Artwork rows through ORMLite, getting DefaultDBHelper from OpenHelperManager
 * on each call and releasing it in finally. findAll returns rows matching both an id and a type,
 * newest first by create_time. The write and delete methods report success as a boolean and turn
 * any exception into false.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import my.cyh.dota2baby.po.Artwork;

public class ArtworkMapper {

	private static ArtworkMapper mapper;

	public static ArtworkMapper getInstance() {
		if (mapper == null) {
			mapper = new ArtworkMapper();
		}
		return mapper;
	}

	public List<Artwork> findAll(Context context, String id, String type) {
		DefaultDBHelper helper = null;
		List<Artwork> artworks = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Artwork, Integer> dao = helper.getDao(Artwork.class);
			// orderBy with false sorts descending, so the latest create_time comes first; both id
			// and type must be equal, e.g. id "5" with type "a" excludes id "5" rows of any other
			// type.
			artworks = dao.queryBuilder().orderBy("create_time", false)
					.where().eq("id", id).and().eq("type", type).query();
			// Empty and failed queries both produce null.
			if (artworks == null || artworks.size() == 0) {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return artworks;
	}

	public boolean insert(Context context, Artwork artwork) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Artwork, Integer> dao = helper.getDao(Artwork.class);
			// createOrUpdate updates the row sharing the artwork's id or inserts a new one.
			dao.createOrUpdate(artwork);
		} catch (Exception e) {
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		return true;
	}

	public boolean inserts(Context context, List<Artwork> artworks) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Artwork, Integer> dao = helper.getDao(Artwork.class);
			// No transaction wraps the loop, so a failure leaves earlier artworks stored.
			for (Artwork artwork : artworks) {
				dao.createOrUpdate(artwork);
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

	public boolean delete(Context context, Artwork artwork) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Artwork, Integer> dao = helper.getDao(Artwork.class);
			// Deletes by the object's id; true comes back even when no row matched, as the
			// returned count is not checked.
			dao.delete(artwork);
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
