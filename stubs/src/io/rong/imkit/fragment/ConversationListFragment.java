/*
 * Stand-in for Rong IM's conversation list (see io.rong.imkit.RongIM): lists the friends that the app's
 * GetFriendsProvider gives; a tap opens the private chat with that friend.
 */
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final List<RongIMClient.UserInfo> friends = new ArrayList<RongIMClient.UserInfo>();
		// The list comes from the app's friends provider and is empty when none is set, whereas
		// Rong IM's own fragment lists the user's recent conversations.
		if (RongIM.getFriendsProvider() != null) {
			friends.addAll(RongIM.getFriendsProvider().getFriends());
		}
		List<String> names = new ArrayList<String>();
		for (RongIMClient.UserInfo friend : friends) {
			names.add(friend.getName());
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RongIMClient.UserInfo friend = friends.get(position);
				RongIM.getInstance().startPrivateChat(getActivity(), friend.getUserId(), friend.getName());
			}
		});
		return list;
	}
}
