/*
 * Shows a company contact directory: departments in an expandable list with their members under
 * them, a search box that queries the server, and a popup that calls, texts or chats with a chosen
 * person. On start, HistoryDataTask reads the departments and members stored in DbUtil on a
 * background thread. It then places them in mDepartments and mDepartmentItems on the main thread
 * and calls refreshList. When the stored data is missing or its cache time is more than seven days
 * away, InitTask also runs under a progress dialog, and its callback stamps a new cache time and
 * reads the database again. ExpandAdapter finds each group's members by looking up that
 * department's id in mDepartmentItems. Both a tapped member and a tapped search result end in
 * showPop.
 */
package com.obsanor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.Department;
import com.obsanor.beans.DepartmentItem;
import com.obsanor.chat.ChatUtil;
import com.obsanor.db.DbUtil;
import com.obsanor.myviews.RoundImageView;
import com.obsanor.tasks.InitTask;
import com.obsanor.tasks.InitTaskCallback;
import com.obsanor.utils.SpHelper;
import com.obsanor.utils.StringUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainListActivy extends BaseActivity {
	
	public static final boolean CHATDEBUG = false; 

	/** 部门列表，默认不展开*/
	private List<Department> mDepartments;
	/** Map<departmentId:String, <DepartmentItem>List<DepartmentItem>>*/
	private Map<String, List<DepartmentItem>> mDepartmentItems = new HashMap<String, List<DepartmentItem>>();
	
	private ExpandableListView list;
	private ExpandAdapter mAdapter;
	private EditText ed_input;
	private TextView tv_cancle;
	private View hint;
	private ListView queryresult;
	QueryAdapter queryAdapter;
	/**
	 * Overlay shown while the search box is open; the cancel button, refreshList and every
	 * finished SearchTask hide it.
	 */
	private View cover;
	private View root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list_activity);
		
		findAllViews();
		setBack();
		setTitleBackColor(getResources().getColor(R.color.blue));
		setTitle("通讯录");
		setNeedLogin(true);
		
		boolean isListSaved=DbUtil.getInstance(mContext).isListSaved();
		boolean isDepartmentSaved=DbUtil.getInstance(mContext).isDepartmentSaved();
		boolean isTime = isTime();
		// Both branches start HistoryDataTask, so whatever is already stored shows at once; only
		// the stale or missing case also reloads through initData, whose callback reads the
		// database a second time.
		if (isListSaved && isDepartmentSaved && isTime) {
			new HistoryDataTask().execute();
			Log.e("GYH", "通讯录不需要加载");
		} else {
			//需要刷新更新展示
			new HistoryDataTask().execute();
			initData();
		}
	//链接融云
		ChatUtil.connect(this);
	}
	
	/**
	 * Fresh means a cache time is stored and parses as a number within seven days (604,800,000 ms)
	 * of now; for example, a time saved one day ago gives a difference of 86,400,000 and returns
	 * true.
	 */
	private boolean isTime() {
		try {
			SpHelper sp = new SpHelper(this);
			String str = sp.getCacheTime();
			
			long now = System.currentTimeMillis();
			// A missing or non-numeric cache time makes parseLong throw, which lands in the catch
			// and counts as stale, forcing a reload.
			long chazhi = now - Long.parseLong(str);
			if (Math.abs(chazhi) <= 7 * 24 * 60 * 60 * 1000) {
				Log.e("LXL", "within 7 d");
				return true;
			}
		} catch (Exception e) {
			Log.e("LXL", "7d error" + e);
			return false;
		}
		//bigger than 7days
		Log.e("LXL", "bigger 7 d");
		return false;
	}
	
	private void initData(){
		Log.e("GYH", "通讯录 加载");
		// post runs once InitTask finishes; doing is left empty.
		InitTaskCallback ck = new InitTaskCallback() {
			
			@Override
			public void post() {
				dismissProgressDialog();
				Log.e("GYH","加载默认结束 post");
				// Marks the list as saved, stores the current time as the cache time that isTime
				// checks on the next launch, and then rebuilds the view from the database.
				new SpHelper(mContext).setListSaved();
				
				SpHelper sp = new SpHelper(MainListActivy.this);
				sp.saveCacheTime(System.currentTimeMillis());
				
				//刷新通讯录
				new HistoryDataTask().execute();
			}
			
			@Override
			public void doing() {
			}
		};
		showProgressDialog("通讯录加载中", null);
		new InitTask(mContext,ck).execute();
	}
	
	
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void findAllViews() {
		queryresult = (ListView) findViewById(R.id.queryresult);
		cover = findViewById(R.id.cover);
		
		root = findViewById(R.id.root);
		
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		// This listener and the ones below read hint and ed_input when they are clicked, not when
		// they are registered, so assigning those fields further down is enough.
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves search mode: hides the results and the overlay, shows the hint again,
				// empties the box and closes the soft keyboard.
				queryresult.setVisibility(View.GONE);
				
				hint.setVisibility(View.VISIBLE);
				tv_cancle.setVisibility(View.GONE);
				ed_input.setVisibility(View.GONE);
				ed_input.setText("");
				cover.setVisibility(View.GONE);
				//隐藏软键盘
				
				InputMethodManager imm = (InputMethodManager) getSystemService(
	                    INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(ed_input.getWindowToken(),0);
			}
		});
		hint = findViewById(R.id.hint);
		findViewById(R.id.hint).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters search mode: swaps the hint for the input box and the cancel button,
				// shows the overlay, focuses the box and brings up the keyboard.
				hint.setVisibility(View.GONE);
				tv_cancle.setVisibility(View.VISIBLE);
				ed_input.setVisibility(View.VISIBLE);
				
				ed_input.setFocusable(true);
				ed_input.setFocusableInTouchMode(true);
				
				cover.setVisibility(View.VISIBLE);
				//弹出软键盘
				ed_input.requestFocus(); ((InputMethodManager)ed_input.getContext().getSystemService(
	                    Context.INPUT_METHOD_SERVICE)).toggleSoftInput( InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
			
			}
		});
		
		ed_input = (EditText) findViewById(R.id.ed_input);
		ed_input.setCursorVisible(false);
		list = (ExpandableListView) findViewById(R.id.list);
		
		ed_input.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the release of Enter, so one press starts one SearchTask, not one
				// for key down and another for key up; returning false lets the EditText still
				// handle the key.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// Concatenating with an empty string turns the Editable into a String.
						String key = "" + ed_input.getText();
						if (StringUtils.isEmpty(key)) {
							showToast("请输入内容！");
						} else {
							new SearchTask(key).execute();
						}
					}
				}
				return false;
			}
		});
		
		
		list.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				//弹出对话框
				String key=mDepartments.get(groupPosition).getDepartmentId();
				// Finds the member through the same department-id map the adapter reads; the null
				// and size checks skip the popup when that department has no list or fewer members
				// than the tapped position.
				List<DepartmentItem> items = null;
				if (mDepartmentItems != null) {
					items = mDepartmentItems.get(key);
				}
				if (items != null && items.size() > childPosition) {
					DepartmentItem item = items.get(childPosition);
					showPop(item);
				}
				
				// Tapping a member or a department clears any leftover search text; returning
				// false keeps the list's default click handling, such as expanding groups.
				ed_input.setText("");
				return false;
			}
		});
		list.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ed_input.setText("");
				return false;
			}
		});
		
		
	}
	
	public void showPop(DepartmentItem item){
		if(item != null){
			 View view = LayoutInflater.from(mContext).inflate(R.layout.call_dialog, null);
			 initView(view,item);
	          // A full-screen popup whose focusability is enabled after construction; the
	          // background drawable is set so that touches outside the content can dismiss it.
	          final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
	          initViewButton(view,pop,item);
	          pop.setBackgroundDrawable(new BitmapDrawable());
	          pop.setOutsideTouchable(true);
	          pop.setFocusable(true);
	          // Anchored to the root view only to supply a window token; CENTER_VERTICAL with zero
	          // offsets places the full-screen content.
	          pop.showAtLocation(root, Gravity.CENTER_VERTICAL, 0, 0);
		}
	}
	/**
	 * Fills the header of the popup: the avatar loads only when a head URL exists, and the
	 * department label is always hidden.
	 */
	private void initView(View view,DepartmentItem item){
		if(view != null && item != null){
			RoundImageView iv_head = (RoundImageView)view.findViewById(R.id.iv_head);
			TextView tv_department = (TextView)view.findViewById(R.id.tv_department);
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			String uri = item.getHeadUrl();
			if(!StringUtils.isEmpty(uri)){
				mLoader.displayImage(uri, iv_head, options);
			}
			tv_department.setVisibility(View.GONE);
			tv_name.setText(item.getUsername());
		}
	}
	
	/**
	 * Wires up the popup's actions; call and SMS each close the popup after launching their
	 * intent, while chat leaves it open.
	 */
	private void initViewButton(View view, final PopupWindow pop,final DepartmentItem item) {

		RoundImageView iv_head = (RoundImageView)view.findViewById(R.id.iv_head);
		TextView tv_department = (TextView)view.findViewById(R.id.tv_department);
		TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
		TextView tv_phone = (TextView)view.findViewById(R.id.tv_phone);
		ImageView btn_call = (ImageView)view.findViewById(R.id.btn_call);
		ImageView btn_message = (ImageView)view.findViewById(R.id.btn_message);
		tv_name.setText(item.getUsername());
		tv_phone.setText(item.getPhone());
		btn_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission at runtime.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ item.getPhone()));
				startActivity(intent);
				pop.dismiss();
			}
		});
		btn_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri smsToUri = Uri.parse("smsto:"+ item.getPhone());
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
				pop.dismiss();
			}
		});

		view.findViewById(R.id.chat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.getInstance().startPrivateChat(mContext, item.getUserId(), item.getUsername());
			}
		});
		
		// The chat entry and its divider are shown only for members with a non-empty token; the
		// click listener is attached either way.
		if (!TextUtils.isEmpty(item.getToken())) {
			view.findViewById(R.id.chat).setVisibility(View.VISIBLE);
			view.findViewById(R.id.chat_split).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.chat).setVisibility(View.GONE);
			view.findViewById(R.id.chat_split).setVisibility(View.GONE);
		}
		
	}
	/**
	 * The first call creates the adapter and attaches it; later calls only notify it, because the
	 * adapter reads the activity's fields directly. When an id is given, that department's group
	 * is expanded.
	 */
	public void refreshList(String departmentId){
		if(mAdapter == null){
			mAdapter = new ExpandAdapter();
			list.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
		if (departmentId != null) {
			list.expandGroup(getGroup(departmentId));
		}
		cover.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the position of the first department whose id matches, or 0 when the list is null or
	 * nothing matches, so an unknown id expands the first group.
	 */
	private int getGroup(String departmentId) {
		if (mDepartments == null) {
			return 0;
		}
		int res = 0;
		for(int i = 0; i < mDepartments.size(); i++){
			if(departmentId.equals(mDepartments.get(i).getDepartmentId())){
				res = i;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Reads into its own fields in the background and assigns them to the activity only in
	 * onPostExecute on the main thread, so the adapter never sees a half-filled map.
	 */
	class HistoryDataTask extends AsyncTask<Void, Void, Void>{
		// 后台读到这里，回到主线程再交给列表
		List<Department> departments;
		Map<String, List<DepartmentItem>> departmentItems = new HashMap<String, List<DepartmentItem>>();

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDepartments = departments;
			mDepartmentItems = departmentItems;
			// With no stored departments the list is left as it was.
			if (mDepartments != null) {
				refreshList(null);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			departments = DbUtil.getInstance(mContext).getLocalDepartment();
			if (departments != null && departments.size() > 0) {
				for (Department department : departments) {
					List<DepartmentItem> depItem = DbUtil.getInstance(mContext).getLocalDepartmentItem(department.getDepartmentId());
					// Whatever the database returns for a department is stored as is; a null list
					// shows up later as zero children through getChildrenCount's catch.
					departmentItems.put(department.getDepartmentId(), depItem);
				}
			}
			return null;
		}
		
		
	}
	
	/**
	 * Groups are departments and children are their members; every lookup goes through
	 * mDepartments by position and then mDepartmentItems by department id.
	 */
	class ExpandAdapter extends BaseExpandableListAdapter{

		private int selectedGroupPosition = -1;
		private int selectedChildPosition = -1;
		
		public void setSelectedPosition(int selectedGroupPosition,
				int selectedChildPosition) {
			this.selectedGroupPosition = selectedGroupPosition;
			this.selectedChildPosition = selectedChildPosition;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			String key=mDepartments.get(groupPosition).getDepartmentId();
			// Returns only the member's username, not the DepartmentItem itself.
			String itemName=mDepartmentItems.get(key).get(childPosition).getUsername();
			return itemName;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// Rows are reused, so the name and avatar are set on every call; an empty head URL
			// resets the avatar to the default image.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_item,null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.tv_name);
			RoundImageView ivHeadImageView= (RoundImageView) convertView.findViewById(R.id.iv_head);
			try {
				String key = mDepartments.get(groupPosition).getDepartmentId();
				String itemName = mDepartmentItems.get(key).get(childPosition).getUsername();
				name.setText(itemName);
				String headUri = mDepartmentItems.get(key).get(childPosition).getHeadUrl();
				if(StringUtils.isEmpty(headUri)){
					ivHeadImageView.setImageResource(R.drawable.head_default);
				}else{
					mLoader.displayImage(headUri, ivHeadImageView, options);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Any failed lookup, such as a department with no entry in the map, is swallowed and
			// reported as 0 children.
			int i = 0;
			try {
				String key = mDepartments.get(groupPosition).getDepartmentId();
				i = mDepartmentItems.get(key).size();
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mDepartments.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			if (mDepartments == null || mDepartments.size() == 0) {
				return 0;
			}
			return mDepartments.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_group, null);
			}
			// The arrow images follow the expanded state and are reset on every bind because group
			// views are reused.
			if (isExpanded) {
				ImageView arrow1 = (ImageView) convertView.findViewById(R.id.arrow1);
				arrow1.setImageResource(R.drawable.bigarrow_rdown);
				
				ImageView arrow2 = (ImageView) convertView.findViewById(R.id.arrow2);
				arrow2.setImageResource(R.drawable.arrow_down);
			} else {
				ImageView arrow1 = (ImageView) convertView.findViewById(R.id.arrow1);
				arrow1.setImageResource(R.drawable.bigarrow_right);
				
				ImageView arrow2 = (ImageView) convertView.findViewById(R.id.arrow2);
				arrow2.setImageResource(R.drawable.arrow_right);
			}
			
			TextView typeTextView = (TextView) convertView.findViewById(R.id.tv_group);
			ImageView groupChat = (ImageView) convertView.findViewById(R.id.group_chat);
			
			Department type = mDepartments.get(groupPosition);
			
			// The listener is replaced on each bind so a reused view opens the chat of the
			// department it now shows.
			groupChat.setOnClickListener(new ChatListener(mDepartments.get(groupPosition).getDepartmentId(),mDepartments.get(groupPosition).getDepartmentName()));		
			// The group-chat icon appears only when the flag is the string "1"; its parent
			// container is given the same visibility so it hides with the icon.
			if("1".equals(mDepartments.get(groupPosition).getIsGroupChat())){
				groupChat.setVisibility(View.VISIBLE);
			}else{
				groupChat.setVisibility(View.GONE);
			}
			((View) groupChat.getParent()).setVisibility(groupChat.getVisibility());
			
			typeTextView.setText("" + type.getDepartmentName());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they do not stay stable when the data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	/**
	 * 获取部门列表
	 * */
	class GroupTask extends AsyncTask<Void, Void, Void> {

		String errorMsg = null;
		List<Department> departments = null;
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			
			// On success the contents of the existing list are replaced in place, or a new list is
			// made if none exists yet, and the view is refreshed; otherwise the server's error
			// message is shown, falling back to a generic one.
			if (departments != null && departments.size() > 0) {
				// 接口数据返回成功，则刷新数据源，刷新页面
				if (mDepartments == null) {
					mDepartments = new ArrayList<Department>(departments);
				} else {
					mDepartments.clear();
					mDepartments.addAll(departments);
				}
				refreshList(null);
			} else {
				if (!StringUtils.isEmpty(errorMsg)) {
					showToast(errorMsg);
				} else {
					showToast("查询失败！");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("获取中...", null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ServerApi api = new ServerApi(mContext);
			String userId = mSp.getUserId();
			String companyCode = mSp.getCompanyCode();
			// With no stored company code, "1" is used as the company.
			if (StringUtils.isEmpty(companyCode)) {// 默认登录的公司
				companyCode = "1";
			}
			if (!StringUtils.isEmpty(userId)) {
				try {
					// A successful fetch is saved to the local database before onPostExecute shows
					// it; without a user id no request is made and login is required instead.
					departments = api.getDepartment(userId, companyCode);
					DbUtil.getInstance(mContext).saveLocalDepartment(departments);
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.getMessage();
				}
			} else {
				setNeedLogin(true);
			}
			return null;
		}
	}
	
	/**
	 * 查询具体人的联系方式
	 */
	class QueryAdapter extends BaseAdapter {
		List<DepartmentItem> items = new ArrayList<DepartmentItem>();

		/**
		 * Copies the given items into the adapter's own list, so later changes to the caller's
		 * list do not show here.
		 */
		public void setData(List<DepartmentItem> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_item,null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.tv_name);
			RoundImageView ivHeadImageView= (RoundImageView) convertView.findViewById(R.id.iv_head);
			try {
				String itemName = items.get(position).getUsername();
				name.setText(itemName);
				String url = items.get(position).getHeadUrl();
				if (!TextUtils.isEmpty(url)) {
					mLoader.displayImage(url, ivHeadImageView, options);
				} else {
					ivHeadImageView.setImageResource(R.drawable.head_default);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The click listener is set on every bind because the row may be reused for another
			// position; it opens the same popup as tapping a member in the directory.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPop(items.get(position));
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 查询具体人的联系方式
	 * */
	class SearchTask extends AsyncTask<Void, Void, Void> {

		String key = null;
		String errorMsg = null;
		List<DepartmentItem> items = null;

		public SearchTask(String key) {
			this.key = key;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();

			// Three outcomes: results show the list with a count, an empty result with an error
			// message shows that message, and an empty result without one shows a no-results
			// notice; the overlay is hidden in every case.
			if ((items != null && items.size() != 0) || !StringUtils.isEmpty(errorMsg)) {
				if ((items != null && items.size() != 0)){
					InputMethodManager imm = (InputMethodManager) getSystemService(
		                    INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(ed_input.getWindowToken(),0);
		            
					showToast("结果：" + items.size() + "条");
					// The query adapter is created on the first search with results and reused
					// afterwards.
					if (queryAdapter == null) {
						queryAdapter=new QueryAdapter();
						queryAdapter.setData(items);
						queryresult.setAdapter(queryAdapter);
					}else{
						queryAdapter.setData(items);
					}
					queryresult.setVisibility(View.VISIBLE);
				} else{
					showToast(errorMsg);
					queryresult.setVisibility(View.GONE);
				}
			} else {
				showToast("没有查到结果！");
				queryresult.setVisibility(View.GONE);
			}
			cover.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ServerApi api = new ServerApi(mContext);
				// The search text is passed as both query arguments.
				items = api.queryDepartmentItem(key, key);
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("查询中...", null);
		}
	}
	/**
	 * Fetches one department's members from the server and saves them locally; on success it
	 * stores them under that department id and expands that group through refreshList.
	 */
	class DepartmentItemsTask extends AsyncTask<Void, Void, Void> {

		String errorMsg = null;
		String departmentId;
		List<DepartmentItem> items = null;
		public DepartmentItemsTask(String id) {
			this.departmentId = id;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			
			if (items != null && items.size() > 0) {
				mDepartmentItems.put(departmentId, items);
				refreshList(departmentId);
			} else {
				// An empty result leaves the map unchanged and shows either the error or a
				// not-found message.
				if (StringUtils.isEmpty(errorMsg)) {
					showToast("没有查询到信息");
				} else {
					showToast(errorMsg);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("获取中...", null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ServerApi api = new ServerApi(mContext);
				items = api.getDepartmentItem(departmentId);
				DbUtil.getInstance(mContext).saveLocalDepartmentItem(items);
			} catch (Exception e) {
				errorMsg = e.getMessage();
			}
			return null;
		}
	}
	
	/**
	 * Holds a department's id and name so that a tap opens the group chat with the id as the group
	 * id and the name as its title.
	 */
	class ChatListener implements OnClickListener{
		String id = null;
		String title = null;
		public ChatListener(String id,String title){
			this.id = id;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			RongIM.getInstance().startGroupChat(mContext, id, title);
		}
	}
	
	class DisListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ed_input.setText("");
		}
	}
	
}
