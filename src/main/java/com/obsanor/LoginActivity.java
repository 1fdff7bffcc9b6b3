/*
 * Login screen. It pre-fills id and password from preferences when the save flag is set, and the
 * checkbox toggles that flag. Register and forgot-password each open their screen and finish this
 * one. login() checks that both fields are non-empty, stores them, and runs LoginTask, which calls
 * ServerApi.login in the background. When a User comes back, its profile fields and chat token go
 * to preferences, then MainActivity starts, chat connects through ChatUtil, and this activity
 * finishes.
 */
package com.obsanor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.User;
import com.obsanor.chat.ChatUtil;
import com.obsanor.utils.StringUtils;

public class LoginActivity extends BaseActivity {
	private EditText login_id, ed_passwd;
	private CheckBox chk_keep_pwd;
	private Button forget_passwd, btn_login, btn_register;
	/**
	 * Created in onCreate after the views are bound; only LoginTask uses it, and that task can
	 * only start from a click.
	 */
	private ServerApi mApi;

	/* 创建Activity */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		findAllViews();
		mApi = new ServerApi(mContext);

	}

	/* 寻找所有控件 */
	protected void findAllViews() {
		login_id = (EditText) findViewById(R.id.login_id);
		ed_passwd = (EditText) findViewById(R.id.ed_passwd);
		chk_keep_pwd = (CheckBox) findViewById(R.id.chk_keep_pwd);
		// The saved state is restored before the change listener is attached, so restoring it does
		// not write back to preferences.
		chk_keep_pwd.setChecked(mSp.isSave());
		if (mSp.isSave()) {
			login_id.setText("" + mSp.getLoginId());
			ed_passwd.setText("" + mSp.getPasswd());
		} else {
			login_id.setText("");
			ed_passwd.setText("");
		}

		chk_keep_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The boolean overload of savePasswd receives the checkbox state; login()
						// uses the String overload with the typed password.
						if (isChecked) {
							mSp.savePasswd(true);
						} else {
							mSp.savePasswd(false);
						}
					}
				});
		forget_passwd = (Button) findViewById(R.id.forget_passwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);

		forget_passwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	/* 按钮点击事件响应 */
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		switch (id) {
		case R.id.btn_register:
			registerNewUser();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.forget_passwd:
			forgetPasswd();
			break;
		default:
			break;
		}
	}

	/* 登陆 */
	private void login() {

		String loginId = "" + login_id.getText();
		String loginPwd = "" + ed_passwd.getText();
		if (StringUtils.isEmpty(loginId)) {
			showToast("请输入用户id");
		} else if (StringUtils.isEmpty(loginPwd)) {
			showToast("请输入密码");
		} else {
			// Id and password are stored before the request is sent, so they persist whether or
			// not login succeeds.
			mSp.saveLoginId(loginId);
			mSp.savePasswd(loginPwd);
			new LoginTask(loginId, loginPwd).execute();
		}

	}

	/* 注册新用户 */
	private void registerNewUser() {
		startActivity(new Intent(mContext, RegisterActivity.class));
		// finish() removes the login screen from the back stack; the next screen has to start it
		// again when needed.
		finish();
	}

	/* 忘记密码 */
	private void forgetPasswd() {
		startActivity(new Intent(mContext, ModifyPasswdActivity.class));
		finish();
	}

	class LoginTask extends AsyncTask<Void, Void, Void> {

		String loginid, loginpwd, error;
		User user;

		public LoginTask(String loginid, String loginpwd) {
			this.loginid = loginid;
			this.loginpwd = loginpwd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("登录中...", null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On an exception user stays null and error holds the message, which can itself be
				// null.
				user = mApi.login(loginid, loginpwd);
			} catch (Exception e) {
				e.printStackTrace();
				error = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (user != null) {
				// Each value is concatenated with "", so a null getter result is stored as the
				// text "null".
				mSp.saveUserId("" + user.getUserId());
				mSp.saveUserName("" + user.getUsername());
				mSp.saveSex("" + user.getSex());
				mSp.saveHeadUrl("" + user.getHeadUrl());
				mSp.savePhone("" + user.getPhone());
				mSp.saveCompanyCode("" + user.getCompanyCode());
				mSp.saveChatToken("" + user.getChatToken());
				startActivity(new Intent(mContext, MainActivity.class));
				// Runs after the chat token is stored in preferences and after MainActivity is
				// requested, but before this activity finishes.
				ChatUtil.connect(getApplicationContext());
				finish();
			} else {
				if (!StringUtils.isEmpty(error)) {
					showToast(error);
				} else {
					showToast("登录失败");
				}
			}
		}

	}

}
