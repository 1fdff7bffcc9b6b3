/*
 * Stand-in for Rong IM's conversation screen (see io.rong.imkit.RongIM), inflated by the layout conversationy.
 * With no chat server it only shows whom the conversation is with, through the app's user or group provider.
 */
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConversationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri uri = getActivity().getIntent().getData();
		String targetId = uri.getQueryParameter("targetId");
		String name = uri.getQueryParameter("title");
		if (uri.getPath().endsWith("/group")) {
			RongIMClient.Group group = RongIM.getGroupInfoProvider() == null ? null
					: RongIM.getGroupInfoProvider().getGroupInfo(targetId);
			if (group != null) {
				name = group.getName();
			}
		} else {
			RongIMClient.UserInfo user = RongIM.getUserInfoProvider() == null ? null
					: RongIM.getUserInfoProvider().getUserInfo(targetId);
			if (user != null) {
				name = user.getName();
			}
		}
		TextView title = new TextView(getActivity());
		title.setText(name);
		return title;
	}
}
