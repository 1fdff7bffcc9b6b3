/*
 * Home screen shown after login: it displays the user's photo and name, the first news item, and a
 * one-time help overlay, and it routes clicks to aid query, contact list, user info, news and chat
 * screens. On creation it wires click listeners, starts NewsTask to fetch news, registers with XG
 * push under the company-code tag and starts an Umeng update check. NewsTask replaces the shared
 * items field in the background, and onPostExecute shows its first entry; the part3 click passes
 * that same list on. Each resume reloads the photo and checks for a clicked push notification that
 * may open WebActivity. Chat either opens the conversation list directly when contacts are cached,
 * or first runs InitTask behind a progress dialog.
 */
package com.obsanor;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.NewsItem;
import com.obsanor.chat.ChatUtil;
import com.obsanor.common.NotificationService;
import com.obsanor.db.DbUtil;
import com.obsanor.myviews.RoundImageView;
import com.obsanor.tasks.InitTask;
import com.obsanor.tasks.InitTaskCallback;
import com.obsanor.utils.SpHelper;
import com.obsanor.utils.StringUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Time in milliseconds of the last back press. Starting at 0 makes the first press always fall
	 * outside the two-second window, so it shows the toast instead of exiting.
	 */
	private long backTime1 = 0;
	private RoundImageView photo;
	TextView name;
	private TextView news_item_title, news_item_content;
	private NotificationService notificationService;
	/**
	 * One message obtained in initPush and sent by whichever push-registration callback fires.
	 */
	Message m = null;
	/**
	 * Starts as an empty list, so tapping part3 before NewsTask finishes passes an empty list;
	 * NewsTask later replaces the reference with the server result.
	 */
	List<NewsItem> items = new ArrayList<NewsItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		setNeedLogin(true);
		findAllViews();
		findViewById(R.id.rad_aid).setOnClickListener(this);
		findViewById(R.id.rad_list).setOnClickListener(this);
		findViewById(R.id.rad_chat).setOnClickListener(this);
		// Every part of the help overlay dismisses the whole overlay when tapped.
		for (int id : new int[] { R.id.help_view, R.id.help_circle_up, R.id.hele_aid_circle, R.id.hele_list_circle, R.id.hele_chat_circle })
			findViewById(id).setOnClickListener(this);

		new NewsTask().execute();
		initPush();
		initUmengUpdate();

	}

	@Override
	protected void onDestroy() {
		// Stored preferences are cleared on destroy only when isSave reports false.
		if (!mSp.isSave()) {
			mSp.clear();
		}
		super.onDestroy();
	}

	/**
	 * 信鸽推送
	 */
	private void initPush() {
		// Tags this device with the company code so pushes can be addressed to everyone under that
		// tag.
		String cp = new SpHelper(mContext).getCompanyCode();
		XGPushManager.setTag(mContext, cp);
		XGPushConfig.enableDebug(this, false);
		IntentFilter updateIntent = new IntentFilter();
		updateIntent.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		// The message targets a HandlerExtension, which holds the activity only through a
		// WeakReference.
		m = new HandlerExtension(MainActivity.this).obtainMessage();
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
						m.obj = "+++ register push sucess. token:" + data;
						m.sendToTarget();
						Log.e("LXL", "register push success");
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						m.obj = "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg;
						m.sendToTarget();
						Log.e("LXL", "register file");
					}
				});
	}

	/**
	 * Static nested Handler with a weak activity reference, so queued messages do not keep a
	 * finished activity strongly reachable.
	 */
	private static class HandlerExtension extends Handler {

		WeakReference<MainActivity> mActivity;

		HandlerExtension(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new MainActivity();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.setNeedLogin(true)) {
			finish();
		}
		// Reloads the head image on every resume, so a head URL changed while this screen was
		// hidden is picked up.
		if (!StringUtils.isEmpty(mSp.getHeadUrl())) {
			mLoader.displayImage(mSp.getHeadUrl(), photo, options);
		}

		Log.e("LXL", "onResume");
		dealPendClick();
		

	}

	private void dealPendClick() {

		// Returns the notification click result for this activity, or null when the activity was
		// not opened from a notification.
		XGPushClickedResult message = XGPushManager
				.onActivityStarted(MainActivity.this);
		if (message != null) {

			String msg = message.getCustomContent();

			if (TextUtils.isEmpty(msg)) {
				Log.e("LXL", "见之唯恐");
			} else {
				Log.e("LXL", "onResume_msg=" + msg);
				try {
					// Custom content must be JSON; only a non-empty "url" key acts, opening
					// WebActivity with that URL under the "key" extra. Invalid JSON is caught and
					// logged.
					JSONObject json = new JSONObject(msg);
					if (json.has("url")) {
						String url = json.getString("url");
						Log.e("LXL", "url=" + url);
						if (!TextUtils.isEmpty(url)) {
							Intent it = new Intent(mContext, WebActivity.class);
							it.putExtra("title", "消息");
							it.putExtra("key", url);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(it);
							Log.e("LXL", "点击打开：" + url);
						}
					}

				} catch (Exception e1) {
					Log.e("LXL", "打开错误" + e1);
				}
			}
		}else{
			
			Log.e("LXL", "点击对象不存在");
		}

	}

	private void findAllViews() {
		photo = (RoundImageView) this.findViewById(R.id.photo);
		photo.setOnClickListener(this);
		findViewById(R.id.part3).setOnClickListener(this);
		findViewById(R.id.edit_btn).setOnClickListener(this);
		if (!StringUtils.isEmpty(mSp.getHeadUrl())) {
			mLoader.displayImage(mSp.getHeadUrl(), photo, options);
		}
		name = (TextView) this.findViewById(R.id.name);
		// Concatenating "" turns a null user name into the text "null" instead of throwing.
		name.setText(mSp.getUserName() + "");
		news_item_title = (TextView) findViewById(R.id.news_item_title);
		news_item_content = (TextView) findViewById(R.id.news_item_content);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the photo and name for the new intent, then re-fetches news; setIntent makes
		// later getIntent calls return this intent.
		try {
			if (!StringUtils.isEmpty(mSp.getHeadUrl())) {
				mLoader.displayImage(mSp.getHeadUrl(), photo, options);
			}
			name = (TextView) this.findViewById(R.id.name);
			name.setText(mSp.getUserName() + "");
			news_item_title = (TextView) findViewById(R.id.news_item_title);
			news_item_content = (TextView) findViewById(R.id.news_item_content);

		} catch (Exception e) {
			e.printStackTrace();
		}

		new NewsTask().execute();
		setIntent(intent);

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		// photo and edit_btn share one case and both open UserInfoActivity.
		case R.id.photo:
		case R.id.edit_btn:
			startActivity(new Intent(mContext, UserInfoActivity.class));
			break;
		case R.id.rad_aid:
			queryAid();
			break;

		case R.id.rad_list:
			queryList();
			break;
		case R.id.rad_chat:
			chat();
			break;
		case R.id.part3:

			Intent it = new Intent(mContext, NewsActivity.class);
			// Passes the current news list as a Serializable extra for NewsActivity to read under
			// "key".
			it.putExtra("key", (Serializable) items);
			startActivity(it);
			break;

		case R.id.help_view:
			hiddenHelpBg();
			break;
		case R.id.help_circle_up:
			hiddenHelpBg();
			break;
		case R.id.hele_aid_circle:
			hiddenHelpBg();
			break;
		case R.id.hele_list_circle:
			hiddenHelpBg();
			break;
		case R.id.hele_chat_circle:
			hiddenHelpBg();
			break;
		default:
			break;

		}
	}

	/**
	 * Hides every overlay circle and arrow, then saveFirstShow records that the help has been
	 * seen.
	 */
	private void hiddenHelpBg() {

		findViewById(R.id.hele_aid_circle).setVisibility(View.GONE);
		findViewById(R.id.help_dir2).setVisibility(View.GONE);

		findViewById(R.id.hele_list_circle).setVisibility(View.GONE);
		findViewById(R.id.help_dir3).setVisibility(View.GONE);

		findViewById(R.id.hele_chat_circle).setVisibility(View.GONE);
		findViewById(R.id.help_dir4).setVisibility(View.GONE);

		findViewById(R.id.help_circle_up).setVisibility(View.GONE);
		findViewById(R.id.help_dir1).setVisibility(View.GONE);
		findViewById(R.id.help_view).setVisibility(View.GONE);

		mSp.saveFirstShow();

		showToast("知道了");
	}

	/**
	 * 帮助
	 */
	public void queryAid() {
		startActivity(new Intent(mContext, AidQueryActivity.class));
	}

	/**
	 * 启动聊天
	 */
	public void chat() {

		// The cached path needs all three flags: contacts saved, departments saved and the
		// SpHelper list flag; any false value reloads through initData.
		boolean list = DbUtil.getInstance(mContext).isListSaved();
		boolean department = DbUtil.getInstance(mContext).isDepartmentSaved();
		boolean isTimeOut = (new SpHelper(mContext)).getListSaved();
		if (list && department && isTimeOut) {

			Log.e("GYH", "通讯录不需要加载");
			ChatUtil.connect(this);
			RongIM.getInstance().startConversationList(mContext);
		} else {
			initData();

		}

	}

	/**
	 * The progress dialog is shown before InitTask starts; post() dismisses it, sets the
	 * list-saved flag so the next chat click takes the cached path, and opens the conversation
	 * list.
	 */
	private void initData() {
		Log.e("GYH", "通讯录" + " 加载");
		InitTaskCallback ck = new InitTaskCallback() {

			@Override
			public void post() {
				MainActivity.this.dismissProgressDialog();
				Log.e("GYH", "加载默认结束 post");
				(new SpHelper(mContext)).setListSaved();
				RongIM.getInstance().startConversationList(mContext);

			}

			@Override
			public void doing() {

			}

		};
		showProgressDialog("通讯录加载中", null);
		new InitTask(mContext, ck).execute();
	}

	/**
	 * 启动通讯录
	 */
	public void queryList() {
		startActivity(new Intent(mContext, MainListActivy.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two-second exit window: a press at t followed by one at t+1500 ms finishes; a press
			// at t+2500 ms shows the toast again and resets backTime1.
			if (Math.abs(System.currentTimeMillis() - backTime1) < 2 * 1000) {
				this.finish();
			} else {
				showToast("再次点击返回键退出应用!");
				backTime1 = System.currentTimeMillis();
			}
		}
		return false;
	}

	/**
	 * 设置新闻显示
	 * 
	 * @param newsItem
	 */
	public void setNews(NewsItem newsItem) {
		// A null item is ignored, and an empty title or intro leaves the previous text in place.
		if (newsItem != null) {
			String title = newsItem.getNewsTitle();
			String content = newsItem.getNewIntro();
			if (!StringUtils.isEmpty(title)) {
				news_item_title.setText(title + "");
			}
			if (!StringUtils.isEmpty(content)) {
				news_item_content.setText(content + "");
			}
		}
	}

	/**
	 * Fetches news off the main thread into the activity's items field and shows the first entry
	 * once done.
	 */
	class NewsTask extends AsyncTask<Void, Void, Void> {
		String msg = null;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only the first item is shown here; the full list goes to NewsActivity.
			if (items != null && items.size() > 0) {

				setNews(items.get(0));
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Requests page "1" with 20 items for the current user. Any exception is caught
				// and its message kept in msg, and items then keeps its previous list.
				items = new ServerApi(mContext).getNews(mSp.getUserId(), "1",
						"20");
				Log.e("LXL", "新闻 ，" + mSp.getUserId() + "," + mSp.getUserName());
				Log.e("LXL", "items=" + items.get(0).getNewIntro());

			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}

			return null;
		}

	}

	/**
	 * 初始化友盟自动更新
	 */
	private void initUmengUpdate() {
		// 友盟 开启检查，不限于 Wifi 下更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

}
