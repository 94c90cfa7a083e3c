/*
 * Stores Message rows through ORMLite, borrowing DefaultDBHelper for each call and releasing it in
 * finally. Messages are handled by their cbridge_id column: findAll groups on it, and findMessages
 * and deletes filter on it. Failures show up as null, false or -1, depending on the method.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

import my.cyh.dota2baby.po.Message;

/**
 * The message data mapper
 */
public class MessageMapper {
	private static MessageMapper mapper;
	public static MessageMapper getInstance(){
		if(mapper==null){
			mapper = new MessageMapper();
		}
		
		return mapper;
	}
	
	public List<Message> findAll(Context context){
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Message, Integer> dao = helper.getDao(Message.class);
			QueryBuilder<Message, ?> query_builder = dao.queryBuilder();
			// Builds a distinct query grouped on cbridge_id, ordered by post_time descending; any
			// exception yields null.
			return query_builder.distinct().orderBy("post_time", false).groupBy("cbridge_id").query();
		
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

	}
	
	public List<Message> findMessages(Context context, String bridge_id,long index, long size){
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Message, Integer>dao = helper.getDao(Message.class);
			// Returns every message whose cbridge_id equals bridge_id, in the order the database
			// returns them; an exception yields null.
			return dao.queryForEq("cbridge_id", bridge_id);
		
		} catch (Exception e) {
			return null;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

	}
	
	public int insert(Context context, Message message){
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Message, Integer> dao = helper.getDao(Message.class);
			// Returns the number of rows changed by the create or update, normally 1; -1 means an
			// exception occurred.
			return dao.createOrUpdate(message).getNumLinesChanged();
		
		} catch (Exception e) {
			return -1;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
	
	public boolean delete(Context context, Message message){
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Message, Integer> dao = helper.getDao(Message.class);
			// True only when a row matching this message's id was actually removed.
			if(dao.delete(message)>0){
				return true;
			}
			
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
	
	public boolean delete(Context context){
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Message, Integer> dao = helper.getDao(Message.class);
			DeleteBuilder<Message, Integer> delete_builder = dao.deleteBuilder();
			// With no where clause, every message row is removed; the method returns true even if
			// the table was already empty.
			delete_builder.delete();
		
		} catch (Exception e) {
			return false;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		return true;

	}
	
	public int deletes(Context context, String bridge_id){
		DefaultDBHelper helper = null;
		try {
			helper = OpenHelperManager.getHelper(context, DefaultDBHelper.class);
			Dao<Message, Integer> dao = helper.getDao(Message.class);
			DeleteBuilder<Message, Integer> delete_builder = dao.deleteBuilder();
			delete_builder.where().eq("cbridge_id", bridge_id);
			// The deleted count becomes 1 when any row with this cbridge_id was removed and -1
			// when none matched, the same value an exception gives, so callers cannot tell those
			// two cases apart.
			if(delete_builder.delete()>0){
				return 1;
			} else {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
	}
}
