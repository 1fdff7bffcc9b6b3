/*
 * Sends the user's feedback text. onCreate finishes at once when setNeedLogin(true) returns true.
 * A click on the submit button starts FeedBackTask with the non-empty input; it calls
 * ServerApi.feedBack with the stored user id. On success it shows a thank-you toast and closes; on
 * error it shows the message and stays open.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.utils.StringUtils;

public class FeedBackActivity extends BaseActivity {

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		setBack();
		setTitle("联系我们");
		setTitleBackColor(getResources().getColor(R.color.blue));
		findViewById(R.id.sub).setOnClickListener(this);
		if (setNeedLogin(true)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The view id is not checked; in this class only R.id.sub has this activity as its
		// listener.
		String msg = "" + ((EditText) findViewById(R.id.ed_input)).getText();
		if (StringUtils.isEmpty(msg)) {
			showToast("请输入您的宝贵建议！");
		} else {
			new FeedBackTask(msg).execute();
		}

		super.onClick(v);
	}

	class FeedBackTask extends AsyncTask<Void, Void, Void> {
		String error, msg;

		public FeedBackTask(String msg) {
			this.msg = msg;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new ServerApi(mContext).feedBack(mSp.getUserId(), msg);
			} catch (Exception e) {
				// Stays null on success, which is the case onPostExecute treats as thanks and
				// finish.
				error = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (!StringUtils.isEmpty(error)) {
				showToast(error);
			} else {
				showToast("谢谢您的反馈！");
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			// This dialog is dismissed in onPostExecute on both the success and the error branch.
			showProgressDialog("正在提交...", null);
			super.onPreExecute();
		}
	}

}
