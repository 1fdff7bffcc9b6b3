/*
 * Refreshes the local contact directory in two phases. doInBackground fetches the department list
 * from the server, then wipes both local tables and stores the departments. onPostExecute starts
 * one thread per department to fetch and store that department's members. Each member thread
 * reports back through mHandler, which counts the replies and calls callback.post once the count
 * reaches the number of departments. post is also called at once when no departments came back.
 */
package com.obsanor.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obsanor.apis.ServerApi;
import com.obsanor.beans.Department;
import com.obsanor.beans.DepartmentItem;
import com.obsanor.db.DbUtil;
import com.obsanor.utils.SpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务器加载通讯录部门及成员并保存到本地，全部线程结束后回调
 */
public class InitTask extends AsyncTask<Void, Void, Void> {

    Context mContext;
    List<Department> departments;
    List<DepartmentItem> items = new ArrayList<>();
    InitTaskCallback callback;
    int postNum = 0;
    String error;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs InitTask, so
     * postNum and items are only touched on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Success and failure messages both count, so a failed department still lets the total
            // reach departments.size(); with 3 departments, post fires on the third message.
            postNum++;
            List<DepartmentItem> itemList = (List<DepartmentItem>) msg.obj;
            if (itemList != null) {
                items.addAll(itemList);
            }
            if (postNum == departments.size()) {
                callback.post();
                Log.e("GYH", "通讯录线程全部结束。。。ok");
            } else {
                Log.e("GYH", "通讯录线程结束" + postNum);
            }
        }
    };

    public InitTask(Context cxt, InitTaskCallback callback) {
        mContext = cxt;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            ServerApi serverApi = new ServerApi(mContext);
            SpHelper sp = new SpHelper(mContext);
            departments = serverApi.getDepartment(sp.getUserId(),
                    sp.getCompanyCode());
            // Clearing runs only after the fetch returns, so a thrown fetch leaves the old data,
            // and the old members are removed before the threads add new ones.
            DbUtil.getInstance(mContext).clearDepartmentData();
            DbUtil.getInstance(mContext).saveLocalDepartment(departments);
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (departments != null && departments.size() > 0) {
                    Log.e("GYH", "通讯录部門加載ok");
                    for (Department dt : departments) {
                        new DtThread(dt.getDepartmentId(), mContext).start();
                    }
                } else {
                    Log.e("GYH", "通讯录部門加載  null");
                    if (error != null) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    }
                    callback.post();
                }
            }
        });
    }

    public class DtThread extends Thread {

        String dtId = null;
        Context mContext = null;

        public DtThread(String dtId, Context mContext) {
            this.dtId = dtId;
            this.mContext = mContext;
        }

        @Override
        public void run() {
            super.run();
            try {
                Log.e("GYH", "通讯录线程" + dtId);
                ServerApi api = new ServerApi(mContext);
                List<DepartmentItem> items = api.getDepartmentItem(dtId);
                DbUtil.getInstance(mContext).saveLocalDepartmentItem(items);
                Message msg = Message.obtain();
                msg.obj = items;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GYH", "通讯录线程" + dtId + "  error");
                // An empty message carries a null obj, which the handler skips while still
                // counting it.
                mHandler.sendMessage(Message.obtain());
            }
        }
    }

}
