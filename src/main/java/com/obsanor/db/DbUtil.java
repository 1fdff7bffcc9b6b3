/*
 * Wraps one SQLite database, created by DbHelper, that holds a department table and a
 * department-member table, behind a process-wide singleton. The readers run a select over a table
 * and copy each row's columns into a new bean. The savers copy bean fields into ContentValues and
 * insert one row per list element. The count checks and the clear method let callers test whether
 * data is cached and wipe it before a refresh. Saves only append, so callers clear first to avoid
 * duplicate rows.
 */
package com.obsanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obsanor.beans.Department;
import com.obsanor.beans.DepartmentItem;

import java.util.ArrayList;
import java.util.List;

public class DbUtil {

	private static final String DBNAME = "db_gongyouhui";
	private static final int DBVERSION = 1;
	/**
	 * Set on the first getInstance call and kept for the life of the process.
	 */
	private static DbUtil mInstance;
	private Context mContext;
	private DbHelper mDbHelper;
	/**
	 * Both are opened in the constructor and reopened by their getters if they have been closed.
	 */
	private SQLiteDatabase writeDb, readDb;

	/**
	 * These column names must match the strings DbHelper used when creating the table; renaming
	 * one without changing the stored schema makes the cursor column lookups fail.
	 */
	public static class TABLE_DEPARTMENT {
		public static String TABLE_NAME = "tb_department";
		public static String ID = "_id";
		public static String DEPARTMENT_ID = "departmentId";
		public static String DEPARTNENT_NAME = "department_name";
		public static String ISGOUPCHAT = "isGroupChat";
	}

	/**
	 * The member table stores the department link as department_id, unlike departmentId in the
	 * department table.
	 */
	public static class TABLE_DEPARTMENT_ITEM {
		public static String TABLE_NAME = "tb_department_item";
		public static String ID = "_id";
		public static String DEPARTMENT_ID = "department_id";
		public static String USER_ID = "userId";
		public static String PHONE = "phone";
		public static String HEADURL = "headUrl";
		public static String DIRECTLYLEADERPHONE = "directlyLeaderPhone";
		public static String USERNAME = "username";
		public static String SEX = "sex";
		public static String DIRECTLYLEADERNAME = "directlyLeaderName";
		public static String TOKEN = "TOKEN";
	}

	private DbUtil(Context cxt) {
		mContext = cxt;
		mDbHelper = new DbHelper(mContext, DBNAME, null, DBVERSION);
		readDb = mDbHelper.getReadableDatabase();
		writeDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static DbUtil getInstance(Context cxt) {
		if (mInstance == null) {
			mInstance = new DbUtil(cxt);
		}
		return mInstance;
	}

	public SQLiteDatabase getWriteDb() {
		if (writeDb == null || !writeDb.isOpen()) {
			writeDb = mDbHelper.getWritableDatabase();
		}
		return writeDb;
	}

	public SQLiteDatabase getReadDb() {
		if (readDb == null || !readDb.isOpen()) {
			readDb = mDbHelper.getReadableDatabase();
		}
		return readDb;
	}

	/**
	 * 从本地数据库读取部门列表
	 */
	public List<Department> getLocalDepartment() {
		// Returns an empty list when the table has no rows; there is no ORDER BY, so rows come
		// back in SQLite's scan order.
		List<Department> res = new ArrayList<Department>();
		SQLiteDatabase db = getReadDb();
		Cursor cursor = db.rawQuery("select * from "
				+ TABLE_DEPARTMENT.TABLE_NAME, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor
					.getColumnIndex(TABLE_DEPARTMENT.DEPARTMENT_ID));
			String name = cursor.getString(cursor
					.getColumnIndex(TABLE_DEPARTMENT.DEPARTNENT_NAME));
			String isGroupChat = cursor.getString(cursor
					.getColumnIndex(TABLE_DEPARTMENT.ISGOUPCHAT));
			Department dp = new Department();
			dp.setDepartmentId(id);
			dp.setDepartmentName(name);
			dp.setIsGroupChat(isGroupChat);
			res.add(dp);
		}
		cursor.close();
		return res;
	}

	public void saveLocalDepartment(List<Department> departments) {
		if (departments != null && departments.size() > 0) {
			try {
				SQLiteDatabase db = getWriteDb();
				// One ContentValues is reused, and each pass puts all three keys again, so every
				// row gets only the current department's values.
				ContentValues values = new ContentValues();
				for (Department dts : departments) {
					values.put(TABLE_DEPARTMENT.DEPARTMENT_ID,
							dts.getDepartmentId());
					values.put(TABLE_DEPARTMENT.DEPARTNENT_NAME,
							dts.getDepartmentName());
					values.put(TABLE_DEPARTMENT.ISGOUPCHAT, dts.getIsGroupChat());
					db.insert(TABLE_DEPARTMENT.TABLE_NAME, null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取某部门的成员，部门id为空时返回null
	 */
	public List<DepartmentItem> getLocalDepartmentItem(String departmentId) {
		List<DepartmentItem> res = null;
		// A null or empty id yields null rather than an empty list, so callers must check for
		// null.
		if (TextUtils.isEmpty(departmentId)) {
		} else {
			res = new ArrayList<DepartmentItem>();
			SQLiteDatabase db = getReadDb();
			// The id is bound as a parameter. For example, id "12" with three matching rows
			// returns three items, each given departmentId "12" from the argument rather than from
			// the row.
			Cursor cursor = db.rawQuery("select * from "
					+ TABLE_DEPARTMENT_ITEM.TABLE_NAME + " where "
					+ TABLE_DEPARTMENT_ITEM.DEPARTMENT_ID + "=?",
					new String[] { departmentId });
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.USER_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.USERNAME));
				String sex = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.SEX));
				String phone = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.PHONE));
				String token = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.TOKEN));
				String headUrl = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.HEADURL));
				String directlyEaderPhone = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.DIRECTLYLEADERPHONE));
				String directlyEaderName = cursor.getString(cursor
						.getColumnIndex(TABLE_DEPARTMENT_ITEM.DIRECTLYLEADERNAME));
				DepartmentItem dp = new DepartmentItem();
				dp.setUserId(id);
				dp.setUsername(name);
				dp.setSex(sex);
				dp.setPhone(phone);
				dp.setToken(token);
				dp.setHeadUrl(headUrl);
				dp.setDirectlyLeaderName(directlyEaderName);
				dp.setDirectlyLeaderPhone(directlyEaderPhone);
				dp.setDepartmentId(departmentId);
				res.add(dp);
			}
			cursor.close();
		}
		return res;
	}

	public void saveLocalDepartmentItem(List<DepartmentItem> items) {
		if (items != null && items.size() > 0) {
			try {
				SQLiteDatabase db = getWriteDb();
				// Reused across the loop; all nine columns are put on every pass, so no value
				// carries over from the previous item.
				ContentValues values = new ContentValues();
				for (DepartmentItem item : items) {
					values.put(TABLE_DEPARTMENT_ITEM.USER_ID, item.getUserId());
					values.put(TABLE_DEPARTMENT_ITEM.DEPARTMENT_ID,
							item.getDepartmentId());
					values.put(TABLE_DEPARTMENT_ITEM.USERNAME,
							item.getUsername());
					values.put(TABLE_DEPARTMENT_ITEM.SEX, item.getSex());
					values.put(TABLE_DEPARTMENT_ITEM.PHONE, item.getPhone());
					values.put(TABLE_DEPARTMENT_ITEM.TOKEN, item.getToken());
					Log.e("GYH", "插入item");
					values.put(TABLE_DEPARTMENT_ITEM.HEADURL,
							item.getHeadUrl());
					values.put(TABLE_DEPARTMENT_ITEM.DIRECTLYLEADERPHONE,
							item.getDirectlyLeaderPhone());
					values.put(TABLE_DEPARTMENT_ITEM.DIRECTLYLEADERNAME,
							item.getDirectlyLeaderName());
					db.insert(TABLE_DEPARTMENT_ITEM.TABLE_NAME, null, values);
				}
				Log.e("GYH", "保存departmentItem " + items.size() + "项");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * True when the member table has at least one row, whatever department it belongs to; any
	 * exception is logged and gives false.
	 */
	public boolean isListSaved() {
		boolean res = false;
		try {
			SQLiteDatabase db = getWriteDb();
			Cursor cursor = db.rawQuery("select count(*) from "
					+ TABLE_DEPARTMENT_ITEM.TABLE_NAME, null);
			int count = 0;
			// count(*) without grouping returns a single row, so this reads the total; a total of
			// 0 gives false.
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			res = count > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same check as isListSaved, but on the department table.
	 */
	public boolean isDepartmentSaved() {
		boolean res = false;
		try {
			SQLiteDatabase db = getWriteDb();
			Cursor cursor = db.rawQuery("select count(*) from "
					+ TABLE_DEPARTMENT.TABLE_NAME, null);
			int count = 0;
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			res = count > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 清空部门及部门成员表
	 */
	public void clearDepartmentData() {
		// Departments are deleted before members; an exception after the first delete is caught
		// and logged, and the first delete stays in effect.
		try {
			SQLiteDatabase db = getWriteDb();
			db.execSQL("delete from " + TABLE_DEPARTMENT.TABLE_NAME);
			db.execSQL("delete from " + TABLE_DEPARTMENT_ITEM.TABLE_NAME);
			Log.e("GYH", "清空数据库");
		} catch (Exception c) {
			c.printStackTrace();
		}
	}
}
