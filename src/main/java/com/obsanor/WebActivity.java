/*
 * Shows one web page in a WebView, with the address taken from the "key" intent extra and an
 * optional title from the "title" extra, and shows a progress dialog while each page loads. The
 * back key walks the WebView history before it closes the screen.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsanor.bases.BaseActivity;
import com.obsanor.utils.StringUtils;

public class WebActivity extends BaseActivity {
	WebView mWebView;

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		setBack();
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);

		String url = getIntent().getStringExtra("key");
		String titele = getIntent().getStringExtra("title");

		if (!StringUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}

		Log.e("LXL", "载入网页2" + url);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog("加载中", null);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from following link clicks, so the page set by
				// loadUrl below stays the one shown.
				return true;
			}

		});

		if (!StringUtils.isEmpty(titele)) {
			setTitle(titele);
		}

		if (!StringUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}

		/** TitleBar颜色 */
		setTitleBackColor(getResources().getColor(R.color.blue));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) { // 表示按返回键
			mWebView.goBack(); // 后退
			return true; // 已处理
		}

		// With no history left, the back key closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
