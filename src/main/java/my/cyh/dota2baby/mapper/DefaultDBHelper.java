/*
 * Defines the app's SQLite database name and version for ORMLite and builds its schema. onCreate
 * makes one table per persisted class, fourteen in all; onUpgrade drops those same tables and
 * calls onCreate, so a version change wipes every stored row, the saved Baby included. The mappers
 * obtain this helper through OpenHelperManager rather than constructing it. SQL errors in either
 * step are printed and logged, not rethrown, so a failure silently skips the remaining table
 * steps.
 */
package my.cyh.dota2baby.mapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import my.cyh.dota2baby.po.Ability;
import my.cyh.dota2baby.po.Artwork;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.po.EconItem;
import my.cyh.dota2baby.po.Guide;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.po.Host;
import my.cyh.dota2baby.po.Item;
import my.cyh.dota2baby.po.League;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.po.Roster;
import my.cyh.dota2baby.po.Sound;
import my.cyh.dota2baby.po.Team;
import my.cyh.dota2baby.po.Vote;

/**
 * SQL 数据库 操作
 */
public class DefaultDBHelper extends OrmLiteSqliteOpenHelper {

	// 数据库版本
	private static final int DATABASE_VERSION = 3;
	// 数据库名称
	private static final String DATABASE_NAME = "dota2baby.db";

	/**
	 * A null cursor factory selects SQLite's default cursors; the version passed here is compared
	 * with the one stored on the device to decide whether onUpgrade runs.
	 */
	public DefaultDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Because each call creates only missing tables, rerunning this from onUpgrade leaves
			// existing tables alone; if one call throws, the tables listed after it are not
			// created in this run.
			TableUtils.createTableIfNotExists(connectionSource, Baby.class);
			TableUtils.createTableIfNotExists(connectionSource, EconItem.class);
			TableUtils.createTableIfNotExists(connectionSource, Message.class);
			TableUtils.createTableIfNotExists(connectionSource, Hero.class);
			TableUtils.createTableIfNotExists(connectionSource, League.class);
			TableUtils.createTableIfNotExists(connectionSource, Team.class);
			TableUtils.createTableIfNotExists(connectionSource, Roster.class);
			TableUtils.createTableIfNotExists(connectionSource, Item.class);
			TableUtils.createTableIfNotExists(connectionSource, Ability.class);
			TableUtils.createTableIfNotExists(connectionSource, Host.class);
			TableUtils.createTableIfNotExists(connectionSource, Guide.class);
			TableUtils.createTableIfNotExists(connectionSource, Sound.class);
			TableUtils.createTableIfNotExists(connectionSource, Artwork.class);
			TableUtils.createTableIfNotExists(connectionSource, Vote.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("DefaultDBHelper", e.getLocalizedMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors such as a missing table, so upgrading from a schema
			// that lacked some of these tables still proceeds; oldVersion and newVersion are not
			// consulted, so every upgrade drops all data.
			TableUtils.dropTable(connectionSource, Baby.class, true);
			TableUtils.dropTable(connectionSource, EconItem.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, Hero.class, true);
			TableUtils.dropTable(connectionSource, League.class, true);
			TableUtils.dropTable(connectionSource, Team.class, true);
			TableUtils.dropTable(connectionSource, Roster.class, true);
			TableUtils.dropTable(connectionSource, Item.class, true);
			TableUtils.dropTable(connectionSource, Ability.class, true);
			TableUtils.dropTable(connectionSource, Host.class, true);
			TableUtils.dropTable(connectionSource, Guide.class, true);
			TableUtils.dropTable(connectionSource, Sound.class, true);
			TableUtils.dropTable(connectionSource, Artwork.class, true);
			TableUtils.dropTable(connectionSource, Vote.class, true);
			// Runs only when every drop above completed, since an exception jumps straight to the
			// catch.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("DefaultDBHelper", e.getLocalizedMessage());
		}
	}
}
