/*
 * Shows the about page with a back control, a fixed title and a blue title bar.
 */
package com.obsanor;

import android.os.Bundle;

import com.obsanor.bases.BaseActivity;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		setBack();
		setTitle("关于我们");
		setTitleBackColor(getResources().getColor(R.color.blue));
	}
}
