/*
 * Reads and writes League rows through ORMLite, borrowing DefaultDBHelper for each call and
 * releasing it in finally. findAll hands back the DAO's list as it is, and both write methods
 * clear the table first, so the stored leagues are always whatever was last written.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.List;

import my.cyh.dota2baby.po.League;

/**
 * The league data mapper
 */
public class LeagueMapper {
	private static LeagueMapper mapper;
	public static LeagueMapper getInstance(){
		if(mapper==null){
			mapper = new LeagueMapper();
		}
		
		return mapper;
	}
	
	public List<League> findAll(Context context){
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<League, Integer>dao = helper.getDao(League.class);
			// Unlike the other mappers, an empty table gives an empty list here; only an exception
			// yields null.
			return dao.queryForAll();
		
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

	}
	
	public boolean inserts(Context context, List<League> leagues) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<League, Integer> dao = helper.getDao(League.class);
			// replaces all stored leagues
			DeleteBuilder<League, Integer> delete_builder = dao.deleteBuilder();
			// Every stored league is removed before the new list is written; a failure during the
			// loop leaves only the leagues written so far, and false is returned.
			delete_builder.delete();
			for(League league:leagues){
				dao.createOrUpdate(league);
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
	
	public boolean insert(Context context, League league) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<League, Integer> dao = helper.getDao(League.class);
			DeleteBuilder<League, Integer> delete_builder = dao.deleteBuilder();
			// Clears every stored league first, so after success the table holds only this one
			// league.
			delete_builder.delete();
			dao.createOrUpdate(league);
		} catch (Exception e) {
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return true;

	}
	
	public boolean deletes(Context context, List<League> leagues) {
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<League, Integer> dao = helper.getDao(League.class);
			// Each league is deleted by its id; a null list throws inside the try and yields
			// false.
			for (League league : leagues) {
				dao.delete(league);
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
