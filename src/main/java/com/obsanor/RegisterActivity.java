/*
 * Registers a new account in two server round trips. Tapping the code button sends the phone
 * number to the server through RegisterVertifiTask and starts a 60-second countdown thread that
 * writes to that same button. The shared isEnd flag lets a failed code request cut the countdown
 * short. Tapping the confirm button checks that password, phone and code are filled in, then
 * RegisterTask submits them, stores the returned user in mSp and opens MainActivity. Network calls
 * run in doInBackground, and views are touched only in the main-thread callbacks or through
 * mHandler.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.User;
import com.obsanor.utils.StringUtils;

public class RegisterActivity extends BaseActivity {
    private EditText ed_phone, ed_modifi, ed_new_passwd;
    private Button btn_get_iden, btn_ok;

    /**
     * Set by RegisterVertifiTask when no code came back, and read by the countdown thread after
     * each one-second sleep. getIdentity clears it before each new request, so an earlier failure
     * does not stop the new countdown.
     */
    private boolean isEnd = false;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the password-change layout, so every field and button id looked up in findAllView
        // must exist in it.
        setContentView(R.layout.modify_passwd_activity);
        setBack();
        setTitleBackColor(getResources().getColor(R.color.blue));
        setTitle("注册");
        findAllView();
    }

    private void findAllView() {
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_modifi = (EditText) findViewById(R.id.ed_modifi);
        ed_new_passwd = (EditText) findViewById(R.id.ed_new_passwd);

        btn_get_iden = (Button) findViewById(R.id.btn_get_iden);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        // The activity itself is the listener, so both buttons are routed through onClick below.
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
                modifyPasswd();
                break;
            default:
                break;
        }
        // The click is handled here first and is then still passed to the base class handler.
        super.onClick(v);
    }

    private void modifyPasswd() {
        // Concatenating with an empty string turns each Editable into a String for the emptiness
        // checks.
        String passwd = ed_new_passwd.getText() + "";
        String phone = ed_phone.getText() + "";
        String vertificode = ed_modifi.getText() + "";

        // Fields are checked in the order password, phone, code, so only the first missing one is
        // reported. No request is sent until all three are non-empty.
        if (StringUtils.isEmpty(passwd))
            showToast("请输入新密码");
        else if (StringUtils.isEmpty(phone))
            showToast("请输入手机号");
        else if (StringUtils.isEmpty(vertificode))
            showToast("请输入验证码");
        else
            new RegisterTask(passwd, phone, vertificode).execute();
    }

    private void getIdentity() {
        String mum = ed_phone.getText() + "";
        if (StringUtils.isEmpty(mum))
            showToast("请输入手机号");
        else {
            isEnd = false;
            // The request task disables both buttons before it starts. The countdown started next
            // is what re-enables the code button when it ends.
            new RegisterVertifiTask(mum).execute();
            waiteTime();
        }
    }

    // 自建线程实现倒时
    private void waiteTime() {
        Thread th = new Thread() {
            int i = 60;

            public void run() {
                // Counts from 60 down to 0 with a one-second sleep before each label update, so a
                // full run lasts about 61 seconds. isEnd is checked after each sleep, and a set
                // flag skips straight to the reset below.
                i = 60;
                while (i >= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ee) {
                    }
                    if (isEnd)
                        break;
                    // View changes are posted through mHandler because this loop runs off the main
                    // thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            btn_get_iden.setText(i + "秒后获取");
                        }
                    });
                    i--;
                }

                // Runs whether the loop finished or was stopped by isEnd, so the button always
                // returns to its default label and enabled state.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_get_iden.setText("获取验证码");
                        btn_get_iden.setEnabled(true);
                    }
                });
            }
        };
        th.start();
    }

    class RegisterTask extends AsyncTask<Void, Void, Void> {
        String passwd, phone, vercode;
        String errorMsg;
        User user;

        public RegisterTask(String passwd, String phone, String vercode) {
            super();
            this.passwd = passwd;
            this.phone = phone;
            this.vercode = vercode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The constructor takes the password before the phone, but registerInfo receives
                // the phone first, then the password, then the code.
                user = new ServerApi(mContext).registerInfo(phone, passwd, vercode);
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在注册...", null);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // A null user means failure. errorMsg is set only when the call threw; otherwise the
            // generic failure text is shown.
            if (user != null) {
                showToast("注册成功");
                // Disabling the button blocks a second submission while the activity moves on.
                btn_ok.setEnabled(false);
                // 保存用户信息
                mSp.saveUserId(user.getUserId());
                mSp.saveUserName(user.getUsername());
                mSp.saveSex(user.getSex());
                mSp.saveHeadUrl(user.getHeadUrl());
                mSp.savePhone(user.getPhone());
                mSp.saveCompanyCode(user.getCompanyCode());
                // MainActivity opens once the profile is stored, and finish removes the
                // registration screen from the back stack.
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            } else {
                if (StringUtils.isEmpty(errorMsg))
                    showToast("注册失败");
                else
                    showToast(errorMsg);
            }
        }
    }

    class RegisterVertifiTask extends AsyncTask<Void, Void, Void> {
        String vertificationcode, errorMsg;
        String phone;

        public RegisterVertifiTask(String phone) {
            super();
            this.phone = phone;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty or null code counts as failure. Setting isEnd stops the countdown, which
            // then re-enables the code button.
            if (StringUtils.isEmpty(vertificationcode)) {
                isEnd = true;
                if (StringUtils.isEmpty(errorMsg))
                    showToast("获取失败");
                else
                    showToast(errorMsg);
            } else {
                // The confirm button, disabled in onPreExecute, is turned back on only after a
                // code came back.
                btn_ok.setEnabled(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                vertificationcode = new ServerApi(mContext).getVerificationCode(phone);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            btn_get_iden.setEnabled(false);
            btn_ok.setEnabled(false);
            super.onPreExecute();
        }
    }

    class WaiteTask_ extends AsyncTask<Void, Void, Void> {
        int i = 30;

        @Override
        protected Void doInBackground(Void... params) {
            i = 60;
            while (i >= 0) {
                if (isEnd)
                    break;
                try {
                    Thread.sleep(1000);
                } catch (Exception ee) {
                }
                publishProgress();
                i--;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            btn_get_iden.setText("获取验证码");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            btn_get_iden.setText(i + "秒后获取");
            super.onProgressUpdate(values);
        }
    }
}
