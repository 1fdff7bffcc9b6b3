/*
 * Shows an emergency-aid record passed in as a Serializable AidBean under "key", and lets the user
 * call the person or their direct leader, or open a detail page. onCreate reads the extras, binds
 * the views and fills them from the bean. It then calls query(), which refetches the same record
 * on a plain thread only to refresh the photo. The "key2" flag decides how leaving works, for both
 * the title back button and the back key: from a search it just finishes, otherwise it starts
 * MainActivity first. Tapping either history view fetches a detail URL through QueryDetailTask and
 * opens it in WebActivity.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.AidBean;
import com.obsanor.myviews.RoundImageView;
import com.obsanor.utils.StringUtils;

/**
 * 急救页面
 * 
 */
public class AidResultActivity extends BaseActivity {
	private RoundImageView iv_photo;
	private TextView tv_user_name, tv_tel;
	private TextView tv_department, tv_department_manager,
			tv_department_manager_tel, tv_history, tv_medisc;
	private ImageView iv_history;
	private RelativeLayout rel_history;
	private AidBean mBean;
	/**
	 * Defaults to false when the extra is absent, so entries that do not come from
	 * AidQueryActivity return to MainActivity.
	 */
	private boolean fromQuery = false;
	private View mid_history_layt, mid_history, iv_arrow, iv_arrow2;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aid_result_activity);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!fromQuery)
							startActivity(new Intent(mContext, MainActivity.class));
						finish();
					}
				});
		setTitle("急救查询");
		fromQuery = getIntent().getBooleanExtra("key2", false);
		// getSerializableExtra returns null when "key" is missing; initAllViews then fills nothing
		// and binds no history listeners.
		mBean = (AidBean) getIntent().getSerializableExtra("key");
		findAllViews();
		initAllViews();
		query();
	}

	/**
	 * Shared by initAllViews and the query thread; the thread overwrites it with the server's head
	 * URL before posting the image load.
	 */
	String uri = null;

	private void query() {
		new Thread() {
			public void run() {
				ServerApi api = new ServerApi(mContext);
				String userid = mSp.getUserId();
				try {
					AidBean aidBean = api.getAid(userid, mBean
							.getUserId());
					// A null result leaves whatever photo initAllViews already showed.
					if (aidBean == null) {
					} else {
						uri = aidBean.getHeadUrl();
						if (!StringUtils.isEmpty(uri)) {
							// The image view may only be touched on the UI thread, so the load is
							// posted back with runOnUiThread.
							runOnUiThread(new Runnable() {
								public void run() {
									mLoader.displayImage(uri,
											iv_photo, options);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!fromQuery)
				startActivity(new Intent(mContext, MainActivity.class));
			finish();
		}
		// Returns false for every key, including after handling back.
		return false;
	}

	private void initAllViews() {
		if (mBean != null) {
			tv_user_name.setText(mBean.getUsername());
			tv_tel.setText(mBean.getPhone());
			// The department view is filled with the blood type, and the two manager views with
			// the direct leader's name and phone.
			tv_department.setText(mBean.getBloodType());
			tv_department_manager.setText(mBean.getDirectlyLeaderName());
			tv_department_manager_tel
					.setText(mBean.getDirectlyLeaderPhone());
			// The history click listeners are bound only when a bean exists, so queryDetail never
			// runs without mBean.
			rel_history.setOnClickListener(this);
			mid_history_layt.setOnClickListener(this);
			// The photo source is tried in order: first the bean's head URL, then a picture cached
			// in preferences under this user id. If both are empty, no image is loaded.
			uri = mBean.getHeadUrl();
			if (StringUtils.isEmpty(uri)) {
				uri = mSp.getAidPic(mBean.getUserId());
			}
			if (!StringUtils.isEmpty(uri)) {
				mLoader.displayImage(uri, iv_photo, options);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, then the view id picks the action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.call:
			call();
			break;
		case R.id.call2:
			call2();
			break;
		case R.id.rel_history:
		case R.id.mid_history_layt:
			queryDetail();
			break;
		}
	}

	private void call2() {
		try {
			// The number is read from the displayed view, so it is the direct leader's phone as
			// set in initAllViews.
			String phoneNumber = "" + tv_department_manager_tel.getText();
			if (!StringUtils.isEmpty(phoneNumber)) {
				// ACTION_CALL places the call directly instead of opening the dialer. Any
				// exception, such as a refused permission, is caught and only printed.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void call() {
		try {
			String phoneNumber = "" + tv_tel.getText();
			if (!StringUtils.isEmpty(phoneNumber)) {
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNumber));
				// Same flow as call2 but uses the person's own phone from tv_tel.
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void queryDetail() {
		new QueryDetailTask(mSp.getUserId(), mBean.getUserId())
				.execute();
	}

	private void findAllViews() {
		mid_history_layt = findViewById(R.id.mid_history_layt);
		mid_history = findViewById(R.id.mid_history);
		iv_arrow2 = findViewById(R.id.iv_arrow2);
		iv_arrow = findViewById(R.id.iv_arrow);
		iv_photo = (RoundImageView) findViewById(R.id.iv_photo);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_department_manager = (TextView) findViewById(R.id.tv_department_manager);
		tv_department_manager_tel = (TextView) findViewById(R.id.tv_department_manager_tel);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_medisc = (TextView) findViewById(R.id.tv_medisc);
		iv_history = (ImageView) findViewById(R.id.iv_history);
		rel_history = (RelativeLayout) findViewById(R.id.rel_history);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.call2).setOnClickListener(this);

	}

	class QueryDetailTask extends AsyncTask<Void, Void, Void> {

		String urseid, searchId, detailUrl, errorMsg;

		public QueryDetailTask(String userid, String searchid) {
			this.urseid = userid;
			this.searchId = searchid;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("查询中...", null);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Passes the logged-in user's id and the displayed record's user id; a failure
				// leaves detailUrl null and keeps the message.
				detailUrl = new ServerApi(mContext).getAidDetail(urseid, searchId);
			} catch (Exception e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// An empty URL counts as failure: the exception message is shown if present, otherwise
			// a generic toast.
			if (StringUtils.isEmpty(detailUrl)) {
				if (!StringUtils.isEmpty(errorMsg))
					showToast(errorMsg);
				else {
					showToast("查询失败！");
				}
			} else {
				String title = "详情";
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("key", detailUrl);
				startActivity(intent);
			}
		}

	}

}
