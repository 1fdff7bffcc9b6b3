/*
 * Base activity that gives every screen a shared set of helpers. onCreate builds a preferences
 * helper, one reusable toast, the process-wide image loader with memory and disk caching, and a
 * main-thread handler, so subclasses must call super.onCreate before using any of these fields.
 * The other methods wire a back button, style the title bar, show or hide one reused progress
 * dialog, show a confirm dialog, and send the user to login when stored credentials are missing.
 * The title and back helpers only work after a layout holding those view ids has been set.
 */
package com.obsanor.bases;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obsanor.LoginActivity;
import com.obsanor.R;
import com.obsanor.utils.SpHelper;
import com.obsanor.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseActivity extends Activity implements View.OnClickListener {
	protected Context mContext;
	protected SpHelper mSp;
	protected Toast mToast;
	protected ImageLoader mLoader;
	protected DisplayImageOptions options;
	protected Handler mHandler;
	protected boolean mNeedLogin=false;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSp=new SpHelper(this);
		mContext=this;
		// The toast is created once with empty text so showToast can change its text and show it
		// again, instead of stacking new toasts.
		mToast=Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

		mLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		// Runs on every activity creation and configures the shared singleton, not a per-activity
		// instance.
		mLoader.init(ImageLoaderConfiguration.createDefault(this));
		mHandler=new Handler();
	}

	/**
	 * Needs the current layout to contain btn_back, or findViewById returns null and the call
	 * throws.
	 */
	protected void setBack(){
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
/**
 * 设置  标题栏的背景	
 * @param resid
 */
	protected void setTitleBack(int resid){
		findViewById(R.id.title_root).setBackgroundResource(resid);
	}
	
	
/**
 * 设置标题栏的背景颜色	
 * @param color
 */
	protected void setTitleBackColor(int color){
		findViewById(R.id.title_root).setBackgroundColor(color);;
	}
	
	protected void setTitle(String title){
		TextView tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}
	
	
	@Override
	public void onClick(View v) {	
	}
	
	protected ProgressDialog progressDialog;
	/**
	 * The dialog is built on first use, cannot be cancelled by the user, and is then reused. An
	 * empty msg or title leaves the earlier text in place. Any exception from show is only
	 * printed.
	 */
	protected void showProgressDialog(String msg, String title) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
			}
			if (!StringUtils.isEmpty(msg)) {
				progressDialog.setMessage(msg);
			}
			if (!StringUtils.isEmpty(title)) {
				progressDialog.setTitle(title);
			}
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface DialogCallBack{
		public void submit();
	}
	
	/**
	 * dc must not be null; submit runs only when the positive button is pressed.
	 */
	protected void showMsgDialog(String msg, final DialogCallBack dc){
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
    	adb.setMessage(msg);
    	adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dc.submit();
			}
		});
    	adb.show();
	}
	
	/**
	 * Returns true and opens LoginActivity when login is required and either the stored user id or
	 * the user name is empty. The current activity is not finished, so callers decide what to do
	 * on true.
	 */
	protected boolean setNeedLogin(boolean needLogin){
		if(needLogin&&(StringUtils.isEmpty(mSp.getUserId())||StringUtils.isEmpty(mSp.getUserName()))){
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		}
		return false;
	}
	
	protected void showToast(String msg){
		if(mToast==null){
			mToast=Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(msg);
		}
		mToast.show();;
	}
}
