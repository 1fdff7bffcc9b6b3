/*
 * Looks up an emergency-aid record by the code the user types, and shows the logged-in user's name
 * and avatar from preferences. The search button and the Enter key run the same empty check.
 * query() then requires exactly 9 characters before it starts QueryTask. QueryTask calls
 * ServerApi.getAid off the main thread. On success it opens AidResultActivity with the AidBean
 * under "key" and the flag "key2" set to true.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.AidBean;
import com.obsanor.myviews.RoundImageView;
import com.obsanor.utils.StringUtils;

public class AidQueryActivity extends BaseActivity {
	private EditText ed_query_id;
	private TextView tv_user_name;
	private RoundImageView iv_photo;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aid_auery_activiy);
		setBack();
		setTitle("急救查询");
		findAllViews();
		setNeedLogin(true);
		String uri = mSp.getHeadUrl();
		if (!StringUtils.isEmpty(uri)) {
			mLoader.displayImage(uri, iv_photo, options);
		}
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			// Concatenating with "" turns the Editable into a String, so an empty field gives ""
			// rather than null.
			String queryId = "" + ed_query_id.getText();
			if (StringUtils.isEmpty(queryId)) {
				showToast("请输入安全帽上编码进行查询");
			} else {
				query(queryId);
			}
		}
		// super.onClick runs for every view after the search handling, not only for the search
		// button.
		super.onClick(v);
	}

	private void findAllViews() {
		ed_query_id = (EditText) findViewById(R.id.ed_query_id);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		iv_photo = (RoundImageView) findViewById(R.id.iv_photo);
		ed_query_id.setOnKeyListener(new QueryListener());
		tv_user_name.setText(mSp.getUserName());
		if (!StringUtils.isEmpty(mSp.getHeadUrl())) {
			mLoader.displayImage(mSp.getHeadUrl(), iv_photo, options);
		}
	}

	public void query(String queryId) {
		// The length is counted raw, without trimming: "12345678" (8 chars) shows a toast,
		// "123456789" starts a task, and a space counts as a character.
		if (queryId == null || queryId.length() != 9) {
			showToast("输入的编码长度不对!");
		} else {
			new QueryTask(queryId).execute();
		}
	}

	class QueryListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				String queryId = "" + ed_query_id.getText();
				if (StringUtils.isEmpty(queryId)) {
					showToast("请输入安全帽上编码进行查询");
				} else {
					query(queryId);
				}
			}
			// Returning false leaves the key event unconsumed, so the EditText still gets its
			// normal Enter handling.
			return false;
		}

	}

	/**
	 * Each query builds a new task, since an AsyncTask can only execute once. aidBean and errorMsg
	 * are written in doInBackground and read in onPostExecute on the UI thread.
	 */
	class QueryTask extends AsyncTask<Void, Void, Void> {
		String queryId;
		String errorMsg = null;
		AidBean aidBean = null;

		public QueryTask(String quertId) {
			this.queryId = quertId;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在搜索...", null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ServerApi api = new ServerApi(mContext);
			String userid = mSp.getUserId();
			try {
				aidBean = api.getAid(userid, queryId);
			} catch (Exception e) {
				e.printStackTrace();
				// The exception message may be null; onPostExecute then falls back to the generic
				// failure toast.
				errorMsg = e.getMessage();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if (aidBean == null) {
				if (StringUtils.isEmpty(errorMsg)) {
					showToast("查询失败");
				} else {
					showToast(errorMsg);
				}
			} else {
				Log.e("LXL", "完成查询，跳转");
				Intent it = new Intent(mContext, AidResultActivity.class);
				it.putExtra("key", aidBean);
				// A true "key2" tells AidResultActivity that it was opened from a search, so
				// leaving it only finishes and does not start MainActivity.
				it.putExtra("key2", true);
				startActivity(it);
			}
		}

	}

}
