/*
 * Shows a web page where the user confirms their personal details, using the URL and button flag
 * passed in by UserInfoActivity. Tapping the button sends the confirmation through SureTask. Links
 * followed inside the page stay in the same WebView, and the back key steps through its history
 * before closing the screen.
 */
package com.obsanor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.utils.StringUtils;

public class UserInfoSureActivity extends BaseActivity {

    WebView mWebView;
    Button mBtn;
    String url = null;

    String showBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_ct);
        mBtn = (Button) findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.web);

        showBtn = getIntent().getStringExtra("show_botton");
        url = getIntent().getStringExtra("user_url");

        // The confirm button shows only when the flag equals "1"; a missing extra hides it.
        if ("1".equals(showBtn)) {
            mBtn.setVisibility(View.VISIBLE);
        } else {
            mBtn.setVisibility(View.GONE);
        }
        url = withScheme(url);
        Log.e("LXL", "载入网页2" + url);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is reloaded in this WebView with a scheme added. Returning true keeps
                // the system from handling the link itself.
                url = withScheme(url);
                view.loadUrl(url);
                Log.e("LXL", "载入网页" + url);
                return true;
            }
        });
        setTitle("确认个人详细信息");
        if (!StringUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        setBack();
        setTitleBackColor(getResources().getColor(R.color.blue));

    }

    private static String withScheme(String url) {
        if (StringUtils.isEmpty(url) || url.startsWith("https://") || url.startsWith("http://")) {
            return url;
        }
        return "http://" + url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Only when no history is left does it close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only mBtn registers this listener, so any click here sends the confirmation.
        new SureTask().execute();
        super.onClick(v);
    }

    class SureTask extends AsyncTask<Void, Void, Void> {
        String error = null;
        String msg = "";

        @Override
        protected void onPreExecute() {
            showProgressDialog("确认中...", null);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                msg = new ServerApi(mContext).sureInfo();
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // The exception text is shown when present. Otherwise the server's reply is shown, and
            // msg starts empty before the call.
            if (!TextUtils.isEmpty(error)) {
                showToast(error);
            } else {
                showToast(msg);
            }
            super.onPostExecute(result);
        }
    }

}
