/*
 * Stand-in for Rong IM's kit (io.rong.imkit.RongIM, 1.x API), which no registry serves.
 * There is no chat server here: connect() answers that the server can't be reached, and the
 * start* calls open the app's own chat screens through the manifest's rong:// intent filters.
 * The screens show what the app's providers give.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.imlib.RongIMClient;

import java.util.List;

public class RongIM {

	public interface GetFriendsProvider {
		List<RongIMClient.UserInfo> getFriends();
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface GetGroupInfoProvider {
		RongIMClient.Group getGroupInfo(String groupId);
	}

	private static RongIM instance;
	private static GetFriendsProvider friendsProvider;
	private static GetUserInfoProvider userInfoProvider;
	private static GetGroupInfoProvider groupInfoProvider;

	public static void init(Context context) {
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		Log.i("RongIM", "stand-in: no chat server to connect to");
		callback.onError(RongIMClient.ConnectCallback.ErrorCode.SERVER_UNAVAILABLE);
	}

	public static void setGetFriendsProvider(GetFriendsProvider provider) {
		friendsProvider = provider;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public static void setGetGroupInfoProvider(GetGroupInfoProvider provider) {
		groupInfoProvider = provider;
	}

	public static GetFriendsProvider getFriendsProvider() {
		return friendsProvider;
	}

	public static GetUserInfoProvider getUserInfoProvider() {
		return userInfoProvider;
	}

	public static GetGroupInfoProvider getGroupInfoProvider() {
		return groupInfoProvider;
	}

	public void startConversationList(Context context) {
		start(context, "conversationlist");
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		start(context, "conversation/private?targetId=" + Uri.encode(targetId) + "&title=" + Uri.encode(title));
	}

	public void startGroupChat(Context context, String targetId, String title) {
		start(context, "conversation/group?targetId=" + Uri.encode(targetId) + "&title=" + Uri.encode(title));
	}

	private void start(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getPackageName() + "/" + path));
		intent.setPackage(context.getPackageName());
		context.startActivity(intent);
	}
}
