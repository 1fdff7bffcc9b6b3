/*
 * Shows the IM conversation list by placing a ConversationListFragment in the root container of
 * chat_main_activity. The fragment is added only on first creation, because on recreation the
 * fragment manager restores it and a second add would stack a duplicate list.
 */
package com.obsanor.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obsanor.R;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * 对话列表界面*/
public class ChatActivity extends FragmentActivity implements View.OnClickListener {
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main_activity);
		if (savedInstanceState != null) {
			return; // 重建时对话列表已随状态恢复
		}

		ConversationListFragment cf=new ConversationListFragment();
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction().add(R.id.root, cf);
		transaction.commit();
	}

	/**
	 * Required by View.OnClickListener but does nothing.
	 */
	@Override
	public void onClick(View v) {	
	}



}
