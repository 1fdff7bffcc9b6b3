/*
 * Lets a user reset their password with a phone verification code. Tapping the code button checks
 * the phone number, starts ModifyTask to request a code, runs a 60-second countdown on the button
 * label and, once per activity, registers an SMS content observer given the code field. ModifyTask
 * and the countdown share isEnd, so a failed request stops the countdown early. The confirm button
 * stays disabled until a code arrives; confirming checks all three fields and runs
 * ModifyPasswdTask, whose success clears stored preferences and returns to login.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.User;
import com.obsanor.contentprovider.SmsContent;
import com.obsanor.utils.StringUtils;

public class ModifyPasswdActivity extends BaseActivity {

	private EditText ed_phone;
	private EditText ed_modifi;
	private EditText ed_new_passwd;
	private Button btn_get_iden;
	private Button btn_ok;

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_passwd_activity);
		setBack();
		setTitle("修改密码");
		setTitleBackColor(getResources().getColor(R.color.blue));
		findAllView();
	}

	private void findAllView() {
		ed_phone=(EditText) findViewById(R.id.ed_phone);
		ed_modifi=(EditText) findViewById(R.id.ed_modifi);
		ed_new_passwd=(EditText) findViewById(R.id.ed_new_passwd);
		btn_get_iden=(Button) findViewById(R.id.btn_get_iden);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		// Both buttons are handled by onClick below, which dispatches by view id.
		btn_get_iden.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_iden:
			getIdentity();
			break;
		case R.id.btn_ok:
			Log.e("LXL", "调用修改");
			modifyPasswd();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 修改密码
	 */
	private void modifyPasswd() {
		String passwd = ed_new_passwd.getText()+"";
		String phone = ed_phone.getText()+"";
		String vertificode = ed_modifi.getText()+"";
		// Checks run in this order, so only the first empty field is reported; the request starts
		// only when all three are filled.
		if(StringUtils.isEmpty(passwd)){
			showToast("请输入新密码");
		}else if(StringUtils.isEmpty(phone)){
			showToast("请输入手机号");
		}else if(StringUtils.isEmpty(vertificode)){
			showToast("请输入验证码");
		}else{
		new ModifyPasswdTask(passwd,phone,vertificode).execute();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getIdentity() {
		String mum = ed_phone.getText() + "";
		if (StringUtils.isEmpty(mum)) {
			showToast("请输入手机号");
		} else {
			// Reset before each request; left true from an earlier failed request, it would stop
			// the new countdown after its first second.
			isEnd = false;
			new ModifyTask(mum).execute();
			waiteTime();
			// The observer is created and registered only on the first request, watches the whole
			// SMS provider tree, and is unregistered in onDestroy.
			if (content == null) {
				content = new SmsContent(this, new Handler(),
						ed_modifi);
				getContentResolver().registerContentObserver(android.net.Uri.parse("content://sms/"), true, content);
			}
		}

	}

	private boolean isEnd = false;
	private SmsContent content;

	@Override
	protected void onDestroy() {
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
		super.onDestroy();
	}

	private void waiteTime() {
		new Thread(){
			int i = 60;

			@Override
			public void run() {
				// i counts 60 down to 0, so the label updates up to 61 times, once a second,
				// before the button is restored.
				i = 60;
				while (i >= 0) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {

					}
					if (isEnd) {
						break;
					}
					// Label changes must run on the main thread, so they are posted through
					// mHandler instead of being set here.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							btn_get_iden.setText(i + "秒后获取");
						}
					});

					i--;
				}
				// Runs both when the count runs out and when isEnd breaks the loop, re-enabling
				// the code button that ModifyTask disabled.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						btn_get_iden.setText("获取验证码");
						btn_get_iden.setEnabled(true);
					}
				});

			}
		}.start();
	}



	class ModifyPasswdTask extends AsyncTask<Void, Void, Void>{
		
		String phone,passwd,vercode;
		User user;
		String errorMsg;
		
		public ModifyPasswdTask(String passwd, String phone, String vercode) {
			super();
			this.passwd = passwd;
			this.phone = phone;
			this.vercode = vercode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Log.e("LXL", "修改");
				// A non-null user means success; any exception leaves user null and keeps its
				// message for onPostExecute.
				user = new ServerApi(mContext).resetPasswd(phone, passwd, vercode);
				Log.e("LXL", "修改结束");
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在修改密码...",null);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if(user!=null){
				showToast("修改密码成功");
				btn_ok.setEnabled(false);
				// Saved preferences are cleared before the dialog, whose confirmation opens the
				// login screen and closes this one.
				mSp.clear();
				showMsgDialog("修改密码成功", new DialogCallBack() {
					
					@Override
					public void submit() {
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}
				});
			}else{
				if(StringUtils.isEmpty(errorMsg)){
					showToast("修改密码失败");
				}else{
				showToast(errorMsg);
				}
			}
		}
	}
	class ModifyTask extends AsyncTask<Void, Void, Void> {

		String key;
		String vertificationcode;
		String errorMsg;

		public ModifyTask(String key) {
			this.key = key;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty code counts as failure even without an exception; it ends the countdown and
			// shows the server's message or a generic one.
			if (StringUtils.isEmpty(vertificationcode)) {
				isEnd = true;
				if (StringUtils.isEmpty(errorMsg)) {
					showToast("获取失败");
				} else {
					showToast(errorMsg);
				}
			}else{
				btn_ok.setEnabled(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				vertificationcode = new ServerApi(mContext)
						.getVerificationCode(key);
				Log.e("LXL", "code=" + vertificationcode);
			} catch (Exception e) {
				errorMsg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Both buttons are disabled while the request runs; confirm is re-enabled only when a
			// code comes back.
			btn_get_iden.setEnabled(false);
			btn_ok.setEnabled(false);
			super.onPreExecute();
		}
	}
}
