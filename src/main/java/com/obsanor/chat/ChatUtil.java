/*
 * Connects to the RongIM service with the token saved in preferences, then registers the friends,
 * user-info and group-info providers that the IM kit calls to turn ids into names and pictures.
 * All three providers read local department and department-item records through DbUtil. User and
 * group lookups are cached in the two static maps, which are filled lazily on the first query
 * while empty. Each connect callback clears both maps, so the next lookup rebuilds them from the
 * current database. An empty token leaves the providers unregistered.
 */
package com.obsanor.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obsanor.beans.Department;
import com.obsanor.beans.DepartmentItem;
import com.obsanor.db.DbUtil;
import com.obsanor.utils.SpHelper;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.GetFriendsProvider;
import io.rong.imkit.RongIM.GetGroupInfoProvider;
import io.rong.imkit.RongIM.GetUserInfoProvider;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ConnectCallback.ErrorCode;
import io.rong.imlib.RongIMClient.Group;
import io.rong.imlib.RongIMClient.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUtil {
	public static final Map<String, UserInfo> USERINFO_MAP=new HashMap<>();
	public static final Map<String,Group> GROUP_MAP=new HashMap<>();
	/**
	 * The context is captured by the callback and by every provider, so it stays referenced after
	 * the call returns.
	 */
	public static void connect(Context context){
		SpHelper mSp=new SpHelper(context);
		String token=mSp.getToken();
		if(TextUtils.isEmpty(token)) {
			Log.e("LXL", "荣云入口暂未链接");
		} else {
			Log.e("LXL", "荣云入口链接");
			try {
				RongIM.connect(token, new ConnectCallback() {
					
					@Override
					public void onSuccess(String userId) {
						Log.d("LXL:", "荣云Login successfully.");
						setFriendProvider(context);
						// Clearing before re-registering forces the next lookup to rebuild from
						// the database, so data from an earlier login is not served.
						USERINFO_MAP.clear();
						setUserProvider(context);
						GROUP_MAP.clear();
						setGroupProvider(context);
					}

					@Override
					public void onError(ErrorCode errorCode) {
						Log.d("LXL:", "荣云Login failed." + errorCode);
						setFriendProvider(context);
						USERINFO_MAP.clear();
						setUserProvider(context);
						GROUP_MAP.clear();
						setGroupProvider(context);
					}
				});
			} catch (Exception e) {
				Log.d("LXL", "荣云Login failed." + e);
				e.printStackTrace();
			}
		}
	}
	
	/**群组信息的内容提供者*/
	protected static void setGroupProvider(final Context context){
		RongIM.setGetGroupInfoProvider(new GetGroupInfoProvider() {
			
			@Override
			public Group getGroupInfo(String groupId) {
				// GROUP_MAP is a final static map and is never null, so the size test is what
				// triggers loading. If no department qualifies, the map stays empty and every
				// lookup scans the database again.
				if(GROUP_MAP==null||GROUP_MAP.size()<=0){
					initGroups(context, GROUP_MAP);
				}
				// Returns null for an id that is not a group chat department.
				Group group=GROUP_MAP.get(groupId);
				return group;
			}

		});
	}
	
	/**
	 * Only departments whose isGroupChat equals "1" become groups, keyed by department id, with an
	 * empty portrait. For example, with departments A ("1") and B ("0"), only A is added.
	 */
	protected static void initGroups(Context mContext,Map<String, Group> groups){
		if (groups != null) {
			groups.clear();
		} else {
			groups = new HashMap<String, Group>();
		}
		List<Department> mDepartments=DbUtil.getInstance(mContext).getLocalDepartment();
		if(mDepartments!=null&&mDepartments.size()>0){
			Group rg;
			for(Department department:mDepartments){
				if("1".equals(department.getIsGroupChat())){
					rg=new Group(department.getDepartmentId(), department.getDepartmentName(), "");
					groups.put(department.getDepartmentId(), rg);
				}
			}
		}
	}


	/**好友信息的内容提供者*/
	public static void setFriendProvider(final Context cxt){
		RongIM.setGetFriendsProvider(new GetFriendsProvider() {
			@Override
			public List<UserInfo> getFriends() {
				// A new list is built on every request, so friends always reflect the current
				// database and are not cached.
				List<UserInfo> friends=new ArrayList<UserInfo>();
				initFriends(cxt, friends);
				return friends;
			}
		});
	}
	
	/**
	 * Collects the items of every department that has an id, then keeps only items with a
	 * non-empty token. Nothing removes duplicates, so a user listed under two departments appears
	 * twice.
	 */
	protected static void initFriends(Context mContext,List<UserInfo> friends){
		List<Department> mDepartments=DbUtil.getInstance(mContext).getLocalDepartment();
		List<DepartmentItem> depItems=new ArrayList<>();
		if(mDepartments!=null&&mDepartments.size()>0){
			for(Department department:mDepartments){
				if(!TextUtils.isEmpty(department.getDepartmentId())){
					List<DepartmentItem> temps = DbUtil.getInstance(mContext).getLocalDepartmentItem(department.getDepartmentId());
					
					if(temps!=null&&temps.size()>0){
						depItems.addAll(temps);
					}
				}
			}
		}
		
		if(depItems!=null&&depItems.size()>0){
			for(DepartmentItem dItem:depItems){
				if(!TextUtils.isEmpty(dItem.getToken())){
					UserInfo ruInfo=new UserInfo(dItem.getUserId(), dItem.getUsername(), dItem.getHeadUrl());
					friends.add(ruInfo);
				}
			}
		}
	}
	
	/**用户信息的内容提供者*/
	public static void setUserProvider(final Context mContext){
		RongIM.setGetUserInfoProvider(new GetUserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				if(USERINFO_MAP==null||USERINFO_MAP.size()<=0){
					initMap(mContext, USERINFO_MAP);
				}
				// Returns null for an id that neither department items nor the current user
				// supply.
				return USERINFO_MAP.get(userId);
			}
		}, false);
	}

	/**
	 * Gathers the same items as initFriends but keys them by user id, so a user found in several
	 * departments keeps the last entry.
	 */
	protected static void initMap(Context mContext,Map<String, UserInfo> userinfoMap){
		SpHelper mSp=new SpHelper(mContext);
		List<Department> mDepartments=DbUtil.getInstance(mContext).getLocalDepartment();
		List<DepartmentItem> depItems=new ArrayList<>();
		if(mDepartments!=null&&mDepartments.size()>0){
			for(Department department:mDepartments){
				if(!TextUtils.isEmpty(department.getDepartmentId())){
					List<DepartmentItem> temps = DbUtil.getInstance(mContext).getLocalDepartmentItem(department.getDepartmentId());
					
					if(temps!=null&&temps.size()>0){
						depItems.addAll(temps);
					}
				}
			}
		}
		if(depItems!=null&&depItems.size()>0){
			for(DepartmentItem dItem:depItems){
				if(!TextUtils.isEmpty(dItem.getToken())){
					UserInfo ruInfo=new UserInfo(dItem.getUserId(), dItem.getUsername(), dItem.getHeadUrl());
					userinfoMap.put(dItem.getUserId(), ruInfo);
				}
			}
		}
		// The signed-in user from preferences is added last, even without a token, and replaces
		// any department entry with the same id.
		UserInfo ruInfo=new UserInfo(mSp.getUserId(), mSp.getUserName(), mSp.getHeadUrl());
		userinfoMap.put(mSp.getUserId(), ruInfo);
	}
}
