/*
 * Creates the two SQLite tables that DbUtil reads and writes: a department table and a
 * department-member table. Their table and column names come from DbUtil's nested name classes.
 * DbUtil constructs this helper with the database name and version, and onCreate runs only when
 * the database file does not yet exist.
 */
package com.obsanor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsanor.db.DbUtil.TABLE_DEPARTMENT;
import com.obsanor.db.DbUtil.TABLE_DEPARTMENT_ITEM;

public class DbHelper extends SQLiteOpenHelper{

    public DbHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every non-key column is text, and the autoincrement _id gives each inserted row a new
        // key, so repeated saves add rows rather than replace them.
        String sql_tab1 = "create table "+TABLE_DEPARTMENT.TABLE_NAME +"("
                + TABLE_DEPARTMENT.ID + " integer primary key   AUTOINCREMENT ," 
                + TABLE_DEPARTMENT.DEPARTMENT_ID + " text, "
                + TABLE_DEPARTMENT.DEPARTNENT_NAME + " text, " 
                + TABLE_DEPARTMENT.ISGOUPCHAT + " text );";

        // Member rows point to a department only through a matching department_id text value, with
        // no foreign key, so the two tables are filled and cleared independently.
        String sql_tab2 = "create table "+TABLE_DEPARTMENT_ITEM.TABLE_NAME +"("
                + TABLE_DEPARTMENT_ITEM.ID + " integer primary key   AUTOINCREMENT, "
                + TABLE_DEPARTMENT_ITEM.DEPARTMENT_ID + " text, " 
                + TABLE_DEPARTMENT_ITEM.USER_ID + " text, " 
                + TABLE_DEPARTMENT_ITEM.PHONE + " text, " 
                + TABLE_DEPARTMENT_ITEM.HEADURL + " text, "
                + TABLE_DEPARTMENT_ITEM.DIRECTLYLEADERPHONE + " text, " 
                + TABLE_DEPARTMENT_ITEM.USERNAME + " text," 
                + TABLE_DEPARTMENT_ITEM.SEX + " text," 
                + TABLE_DEPARTMENT_ITEM.DIRECTLYLEADERNAME + " text,"
                + TABLE_DEPARTMENT_ITEM.TOKEN + " text);";

        db.execSQL(sql_tab1);
        db.execSQL(sql_tab2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
