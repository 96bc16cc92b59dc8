/*
 * Reads and writes People rows through one OrmLite Dao, which the constructor of a lazily created
 * shared instance gets from MyDatabaseHelper. Lookups by image name use the imgname column through
 * queryForEq. The user-id and image-prefix checks load every row and scan it in memory. Database
 * failures are caught and printed rather than thrown, so callers get default results such as -1,
 * 0, null, "" or false. queryAll also filters on the value returned by IMApplication's getendid.
 */
package com.fendetia.hongruan.orm;

import android.content.Context;

import com.fendetia.hongruan.IMApplication;
import com.fendetia.hongruan.People;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.fenvatia.cc.idcard.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class MyDataDao implements MyDataImpl {
	/**
	 * Shared instance created by getInstance; the Context from the first call is kept for its
	 * whole lifetime and later Contexts are ignored.
	 */
	private static MyDataDao instance;
	private Context mContext;
	private MyDatabaseHelper mHelper;
	private Dao<People, Integer> dao;

	protected MyDataDao(Context context) {
		this.mContext = context;

		try {
			// If the helper or Dao lookup fails, dao stays null and the failure is only printed.
			mHelper = MyDatabaseHelper.getHelper(mContext);
			dao = mHelper.getDao(People.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MyDataDao getInstance(Context context) {
		if (instance == null) {
			synchronized (MyDataDao.class) {
				// Second null check inside the lock, so two threads that both pass the first check
				// still create only one instance.
				if (instance == null) {
					instance = new MyDataDao(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void insert(People myBean) {
		try {
			dao.create(myBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void insert(ArrayList<People> beanArrayList) {
		try {
			dao.create(beanArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds rows whose imgname equals oldimagename and changes only the first one. Each field is
	 * overwritten only when its new value is non-empty per StringUtil.isEmpty, so passing an empty
	 * phone keeps the stored phone.
	 */
	@Override
	public void update(String oldimagename, String userid, String imagename, String phone, String name, String Path) {

		try {
			ArrayList<People> list = (ArrayList<People>) dao.queryForEq(
					"imgname", oldimagename);
			if (list != null) {
				// Only the first matching record is updated
				Iterator<People> iterator = list.iterator();
				if (iterator.hasNext()) {
					People bean = iterator.next();

					if (!StringUtil.isEmpty(userid)) {
						bean.setUserid(userid);
					}
					if (!StringUtil.isEmpty(imagename)) {
						bean.setImgname(imagename);
					}
					if (!StringUtil.isEmpty(phone)) {
						bean.setPhone(phone);

					}
					if (!StringUtil.isEmpty(name)) {
						bean.setName(name);

					}
					if (!StringUtil.isEmpty(Path)) {
						bean.setImgPath(Path);

					}


					// update writes the whole object back by its id, so unchanged fields are
					// rewritten with their loaded values.
					dao.update(bean);

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No where clause is added, so the value is written to that column in every row of the table.
	 */
	@Override
	public void update2(String columnName, String columnValue) {
		try {
			UpdateBuilder<People, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue(columnName, columnValue).update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update3(String queryColumnName, String queryColumnValue,
			String setColumnName, String setColumnValue) {
		try {
			// Column names are spliced into the SQL text while both values go in as ? parameters.
			// They are passed set value first, then query value, to match the order of the
			// placeholders.
			String sql = "update " + dao.getTableName() + " set " + setColumnName + "= ? "
					+ "where " + queryColumnName + "= ?";
			System.out.println("MyDataDao.update3 sql=" + sql);
			dao.updateRaw(sql, setColumnValue, queryColumnValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row whose imgname equals name, with one delete call per row.
	 */
	@Override
	public void delete(String name) {
		try {
			ArrayList<People> list = (ArrayList<People>) dao.queryForEq(
					"imgname", name);
			if (list != null) {
				for (People bean : list) {
					dao.delete(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int deleteAll() {
		// Stays -1 if the delete fails; otherwise it becomes the count of removed rows, which is 0
		// for an empty table.
		int number = -1;
		try {
			DeleteBuilder<People, Integer> deleteBuilder = dao.deleteBuilder();
			number = deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	@Override
	public ArrayList<String> queryPrice(String beanName) {
		return null;
	}

	@Override
	public String queryAuthor(String beanName, String price) {
		return "";
	}

	@Override
	public long queryCount() {
		long number = 0;
		try {
			QueryBuilder<People, Integer> builder = dao.queryBuilder();
			number = builder.countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	@Override
	public ArrayList<People> queryId(int id) {
		ArrayList<People> list = null;
		try {
			People myBean = dao.queryForId(id);
			if (myBean != null) {
				list = new ArrayList<People>();
				list.add(myBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Keeps only rows whose userid contains the getendid value. The returned list is never null
	 * and stays empty when that value is "" or the query fails.
	 */
	@Override
	public ArrayList<People> queryAll() {
		ArrayList<People> list = new ArrayList<People>();
		try {
			if (dao.queryForAll() != null) {
				String entIdSuffix =  IMApplication.getInstance().getendid();
				if (!"".equals(entIdSuffix)) {

					for (int i = 0; i < dao.queryForAll().size(); i++) {
						People people1 = dao.queryForAll().get(i);

						if (people1.getUserid().contains(entIdSuffix)){
							list.add(people1);
						}
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return list;
	}

	public boolean delteTables(Context context, String DBname) {

		return false;
	}

	/**
	 * Removes the whole database file named DBname through Context.deleteDatabase and returns its
	 * success flag.
	 */
	public boolean delteDatabases(Context context, String DBname) {

		return context.deleteDatabase(DBname);
	}

	/**
	 * True when at least one row has imgname equal to name.
	 */
	@Override
	public boolean queryByname(String name) {
		boolean ishave = false;
		try {
			ArrayList<People> list = (ArrayList<People>) dao.queryForEq(
					"imgname", name);
			if (list != null && list.size() > 0) {
				ishave = true;
				list.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ishave;
	}

	/**
	 * Prefix match: true as soon as any stored userid starts with the argument, e.g. a stored
	 * "12345" matches the argument "123".
	 */
	public boolean querybyuserid(String userid) {
		boolean ishave = false;
		try {
			ArrayList<People> list = (ArrayList<People>) dao.queryForAll();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getUserid().startsWith(userid)){
					ishave = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ishave;
	}

	/**
	 * Returns the first stored imgname that begins with the argument, or "" when none does or the
	 * query fails.
	 */
	public String querybyimg(String userid) {
		String imgname = "";
		try {
			ArrayList<People> list = (ArrayList<People>) dao.queryForAll();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getImgname().startsWith(userid)){
					imgname = list.get(i).getImgname();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgname;
	}


}
