/*
 * Shows a paged news list in a pull-to-refresh view. The list starts from items passed in the
 * launching intent, and a NewsTask is started at once to load a page. Pulling down resets paging
 * and replaces the list; pulling up appends the next page. Each task takes its page number from
 * the shared counter when constructed and merges its result into mItems on the main thread;
 * tapping a row opens that item's URL in WebActivity.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {
	PullToRefreshListView pull_refresh_list;
	List<NewsItem> mItems = new ArrayList<NewsItem>();
	NewsAdapter adapter = null;
	/**
	 * Next page to request; starts at 1 and is advanced by each NewsTask as it is created.
	 */
	int page = 1;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		mItems = (List<NewsItem>) getIntent().getSerializableExtra("key");
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		setBack();
		setTitle("新闻列表");
		setTitleBackColor(getResources().getColor(R.color.blue));

		adapter = new NewsAdapter();
		pull_refresh_list.setAdapter(adapter);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Set before the task is built, so that task takes page 1 and its result
						// replaces the list instead of appending.
						page = 1;
						new NewsTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new NewsTask().execute();
					}
				});
		pull_refresh_list.setRefreshing(true);
		new NewsTask().execute();
	}

	class NewItemListener implements View.OnClickListener {

		String url = null;

		public NewItemListener(String u) {
			this.url = u;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("key", url);
			intent.putExtra("title", "新闻");
			startActivity(intent);
		}

	}

	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list, such as when the intent carried no items, shows as zero rows.
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int p, View cv, ViewGroup arg2) {
			// Reuses the recycled row when given one; either way every field and the click
			// listener are set again for position p.
			View view = cv;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.news_item,
						null);
			}
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(mItems.get(p).getNewsTitle());
			TextView date = (TextView) view.findViewById(R.id.date);
			date.setText(mItems.get(p).getNewsTime());
			TextView info = (TextView) view.findViewById(R.id.info);
			info.setText(mItems.get(p).getNewIntro());
			view.setOnClickListener(new NewItemListener(mItems.get(p)
					.getNewsInfoUrl()));
			return view;
		}

	}

	class NewsTask extends AsyncTask<Void, Void, Void> {

		String msg = null;
		List<NewsItem> itemsCach;
		/**
		 * The initializer runs when the task is constructed on the main thread, so its number is
		 * fixed before any background work: the first task takes 1 and leaves page at 2, and a
		 * following pull-up takes 2.
		 */
		int p = page++; // 在主线程取页码

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (itemsCach != null && itemsCach.size() != 0) {
				// Page 1 or lower replaces the current list, later pages append; an empty or
				// failed result leaves the list unchanged.
				if (p <= 1) {
					mItems.clear();
				}
				mItems.addAll(itemsCach);
				adapter.notifyDataSetChanged();
			} else {
				showToast(msg == null ? "没有更多新闻" : msg);
			}
			pull_refresh_list.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				publishProgress();
				// Each fetch waits three seconds, then asks the server for 20 items of page p for
				// the stored user.
				Thread.sleep(3000);
				itemsCach = new ServerApi(mContext).getNews(mSp.getUserId(),
						p + "", "20");
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return null;
		}
	}
}
