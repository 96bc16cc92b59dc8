/*
 * ORMLite helper for "people.db", which holds the single People table. getHelper lazily builds one
 * shared instance. onCreate creates the table the first time the database is opened. onUpgrade
 * runs only when DATABASE_VERSION is raised above the stored version.
 */
package com.fendetia.hongruan.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fendetia.hongruan.People;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 人员数据库，全局只有一个实例。
 */
public class MyDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "people.db";
	private static final int DATABASE_VERSION = 1;
	private static MyDatabaseHelper instance;

	private MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized MyDatabaseHelper getHelper(Context context) {
		if (instance == null) {
			// The application context keeps the long-lived singleton from holding on to the
			// calling activity.
			instance = new MyDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, People.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// dropTable with true ignores errors such as a missing table. Every stored person is
		// deleted, so raising the version erases the data.
		try {
			// 升级时删表重建
			TableUtils.dropTable(connectionSource, People.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
