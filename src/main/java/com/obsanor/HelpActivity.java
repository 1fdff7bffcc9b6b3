/*
 * Shows the first-launch guide as a one-page ViewPager. The page's button stores through mSp that
 * the guide was shown, then closes the screen.
 */
package com.obsanor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsanor.bases.BaseActivity;

/**
 * 首次启动的引导页
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
		((ViewPager) findViewById(R.id.vp)).setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated with attachToRoot false so that the addView call below adds the page
				// only once. The returned view is the key that isViewFromObject compares.
				View page = LayoutInflater.from(mContext).inflate(R.layout.help_view_item, container, false);
				// The activity itself is the click listener, so onClick has to check the view id.
				page.findViewById(R.id.gomain).setOnClickListener(HelpActivity.this);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gomain) {
			mSp.saveFirstShow();
			finish();
		}
	}
}
