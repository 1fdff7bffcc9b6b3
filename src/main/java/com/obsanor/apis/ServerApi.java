/*
 * Client for the app's account server. Each public method builds a request address from IP2 plus
 * path segments, performs a blocking request through HttpClientUtil, and passes the body to
 * isSuccessRequest, which turns a missing body, unparsable JSON or a "code" other than "1" into an
 * exception. On success the "data" field is mapped with Gson onto beans. Some results are also
 * written through SpHelper: hat dates after login, registration or reset, head image URLs for each
 * contact, and raw news pages.
 */
package com.obsanor.apis;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsanor.R;
import com.obsanor.beans.AidBean;
import com.obsanor.beans.Department;
import com.obsanor.beans.DepartmentItem;
import com.obsanor.beans.NewsItem;
import com.obsanor.beans.User;
import com.obsanor.utils.FileUtils;
import com.obsanor.utils.SpHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
	/**
	 * The server base comes from the "obsanor.server" system property when it is set. Every
	 * address is built by appending to it, so the value needs a trailing slash.
	 */
	private static final String IP2 = System.getProperty("obsanor.server", "http://203.0.113.10:8080/api/");

	/**
	 * 登录
	 */
	private static final String LOGIN_URL = IP2 + "account/login/";

	// 发送验证码
	private static final String REGISTER_CODE_URL = IP2 + "account/register";

	// 发送注册信息
	private static final String REGISTER_INFO_URL = IP2 + "account/register/";
	private static final String RESET_PASSWD = "";

	/**
	 * 获取部门
	 */
	private static final String DEPARTMENT_URL = "";


	/**
	 * 获取部门item
	 */
	private static final String DEPARTMENT_ITEMS_URL_STRING = "";

	/**
	 * 查询联系人
	 */
	private static final String QUERY_DEPARTMENT_ITEM = IP2 + "account/search/";

	private static final String AID_URL = IP2 + "account/firstAid/";



	/**
	 * 获取Aid详情url
	 */
	private static final String AID_DETAIL_URL_STRING = "";

	/**
	 * 获取新闻
	 */
	private static final String NEWS_LIST_URL = "";

	/**
	 * 意见反馈
	 */
	private static final String FEEDBACK_URL = "";


	private HttpUtils mHttpUtils;
	private HttpPost mHttpPost;
	private Context mContext;

	public ServerApi(Context context) {
		this.mHttpUtils = new HttpUtils();
		mHttpPost = new HttpPost();
		mContext = context;
	}

	/**
	 * Reads a JSON asset named by url instead of contacting the server, then adds a 1.5-second
	 * delay; an interrupt during the wait is ignored.
	 */
	private JSONObject sendTest(String url) throws Exception {
		JSONObject res = new JSONObject(FileUtils.getStringAsset(url, mContext));
		try {
			Thread.sleep(1500);
		}catch (Exception e){

		}
		return res;
	}

	/**
	 * 发送get请求
	 * @param url	请求路径
	 * @return	返回json数据
	 * @throws Exception
	 */
	private JSONObject get(String url) throws Exception {
		// HttpClientUtil.get yields null for any failure or non-200 status, and isSuccessRequest
		// reports that as a network error. This method therefore either returns a parsed object or
		// throws.
		String content = HttpClientUtil.get(url);
		return isSuccessRequest(content);
	}

	/**
	 * Sends a synchronous POST through the xUtils HttpUtils. Transport failures become exceptions
	 * carrying the localized read-error text when a context is present.
	 */
	private JSONObject send(String url, com.lidroid.xutils.http.RequestParams params)
			throws Exception {
		JSONObject jsonObject;
		try {
			String content = "";
			ResponseStream stream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);

			if (params != null) {
				Log.i("test", params.getQueryStringParams() + " " + url + " " + stream.readString());
			} else {
				Log.i("test", url + " ");
			}
			content = stream.readString();
			jsonObject = isSuccessRequest(content);
		} catch (HttpException e) {
			// 网络异常
			e.printStackTrace();
			if (mContext != null) {
				throw new Exception(mContext.getString(R.string.error_read));
			}
			throw new Exception(mContext.getString(R.string.error_net));
		} catch (IOException e) {
			e.printStackTrace();
			if (mContext != null) {
				throw new Exception(mContext.getString(R.string.error_read));
			}
			return null;
		}

		return jsonObject;
	}

	/**
	 * 是否请求成功 请求成功返回JSONObject，失败抛出异常之间中断
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	private JSONObject isSuccessRequest(String content) throws Exception {
		JSONObject jsonObject;
		if (content == null) {
			// HttpClientUtil没有拿到返回：网络异常
			throw new Exception(mContext.getString(R.string.error_net));
		}
		// A missing "code" key also raises JSONException and is reported as a network error, just
		// like a body that is not JSON. The server's own failure message is thrown inside the try
		// but is not caught by it, so it reaches the caller unchanged.
		try {
			jsonObject = new JSONObject(content);
			// 判断请求是否成功
			if (!"1".equals(jsonObject.getString("code"))) {
				// 中断异常并返回异常信息
				throw new Exception(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 网络异常
			throw new Exception(mContext.getString(R.string.error_net));
		}
		return jsonObject;
	}

	/**
	 * 登录接口
	 * 
	 * @param username
	 * @param password
	 * @return {@link User} or null
	 * @throws Exception
	 */
	public User login(String username, String password) throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);

		// Username and password travel as Uri.encode'd path segments of a GET, so "a b" becomes
		// "a%20b" and "/" becomes "%2F" without splitting the path.
		String url = LOGIN_URL + Uri.encode(username) + "/" + Uri.encode(password);
		JSONObject jsonObject = get(url);
		User user = null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			user = new Gson().fromJson(data, User.class);
			// Both dates are read before either is saved, so a missing hatUseDate key also stops
			// hatEndDate from being stored. The error is logged and the user is still returned,
			// and empty dates are not saved.
			try {
				JSONObject js = new JSONObject(data);
				String hatUseDate = js.getString("hatUseDate");
				String hatEndDate = js.getString("hatEndDate");
				if (!TextUtils.isEmpty(hatUseDate)){
					new SpHelper(mContext).saveHatUseDate(hatUseDate);
				}
				if (!TextUtils.isEmpty(hatEndDate)){
					new SpHelper(mContext).saveHatEndDate(hatEndDate);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return user;
	}

	/**
	 * 获取注册验证码接口
	 * 
	 * @param phone
	 * @return
	 * @throws Exception
	 */
	public String getVerificationCode(String phone) throws Exception {
		// The phone number is appended without encoding. getString returns data as JSON text,
		// which is parsed again to read verificationCode.
		String url = REGISTER_INFO_URL + phone;
		JSONObject jsonObject = get(url);
		String code = null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			code= new JSONObject(data).getString("verificationCode");
		}
		return code;
	}

	/**
	 * 注册信息接口
	 * 
	 * @param phone
	 * @param password
	 * @param verificationCode
	 * @return
	 * @throws Exception
	 */
	public User registerInfo(String phone, String password, String verificationCode)
			throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("verificationCode", verificationCode);

		// Uses the same path-segment scheme as login, in the order phone, password, code. The
		// response is handled like login, including saving the hat dates.
		String url = REGISTER_INFO_URL+Uri.encode(phone)+"/"+Uri.encode(password)+"/"+Uri.encode(verificationCode);
		JSONObject jsonObject = get(url);
		User user =null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			user =new Gson().fromJson(data, User.class);
			try {
				JSONObject js = new JSONObject(data);
				String hatUseDate = js.getString("hatUseDate");
				String hatEndDate = js.getString("hatEndDate");
				if (!TextUtils.isEmpty(hatUseDate)){
					new SpHelper(mContext).saveHatUseDate(hatUseDate);
				}
				if (!TextUtils.isEmpty(hatEndDate)){
					new SpHelper(mContext).saveHatEndDate(hatEndDate);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * 忘记密码
	 * @param phone
	 * @param password
	 * @param verificationCode
	 * @return
	 * @throws Exception
	 */
	public User resetPasswd(String phone, String password, String verificationCode)
			throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("verificationCode", verificationCode);

		// Reset uses the account/forget/ path with the same three segments and the same response
		// handling as registerInfo.
		String url = IP2+"account/forget/"+Uri.encode(phone)+"/"+Uri.encode(password)+"/"+Uri.encode(verificationCode);
		JSONObject jsonObject = get(url);
		User user =null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			user =new Gson().fromJson(data, User.class);
			try {
				JSONObject js = new JSONObject(data);
				String hatUseDate = js.getString("hatUseDate");
				String hatEndDate = js.getString("hatEndDate");
				if (!TextUtils.isEmpty(hatUseDate)){
					new SpHelper(mContext).saveHatUseDate(hatUseDate);
				}
				if (!TextUtils.isEmpty(hatEndDate)){
					new SpHelper(mContext).saveHatEndDate(hatEndDate);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * 获取部门
	 * @param userId
	 * @param companyCode
	 * @return
	 * @throws Exception
	 */
	public List<Department> getDepartment(String userId, String companyCode)
			throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("companyCode", companyCode);

		String url = IP2 + "account/user/department/" +userId;
		JSONObject jsonObject = get(url);
		List<Department> users = null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			// The TypeToken keeps the generic element type, so Gson builds Department objects
			// instead of untyped maps.
			Type listType = new TypeToken<ArrayList<Department>>() {}.getType();
			users  = new Gson().fromJson(data, listType);
		}
		return users;
	}

	/**
	 * 获取部门item
	 * @param departmentId
	 * @return
	 * @throws Exception
	 */
	public List<DepartmentItem> getDepartmentItem(String departmentId)
			throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("departmentId", departmentId);

		String url = IP2 + "account/department/user/" +departmentId;
		JSONObject jsonObject = get(url);
		List<DepartmentItem> users = null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			Type listType = new TypeToken<ArrayList<DepartmentItem>>() {}.getType();
			users  = new Gson().fromJson(data, listType);
		}
		// Each contact is stamped with the department id it was fetched for, and its head URL is
		// stored through SpHelper under its user id.
		if (users!=null && users.size()>0){
			for (DepartmentItem dt : users){
				dt.setDepartmentId(departmentId);
				new SpHelper(mContext).saveAidPic(dt.getUserId(),dt.getHeadUrl());
			}
		}
		return users;
	}

	/**
	 * 查询联系人
	 *
	 * @return
	 * @throws Exception
	 */
	public List<DepartmentItem> queryDepartmentItem(String phone,String username) throws Exception {
		java.util.List<NameValuePair> params=new java.util.ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("username", username));
		// Posts a JSON body such as {"phone":"138","username":"li"}. HttpClientUtil.post copies
		// only the first two pairs, which are exactly these two.
		JSONObject jsonObject = isSuccessRequest(HttpClientUtil.post(QUERY_DEPARTMENT_ITEM,params));

		List<DepartmentItem> users = null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			Type listType = new TypeToken<ArrayList<DepartmentItem>>() {}.getType();
			users = new Gson().fromJson(data, listType);

		}
		return users;
	}

	/**
	 * 获取first Aid
	 *
	 * @return
	 * @throws Exception
	 */
	public AidBean getAid(String userid, String searchedUserId) throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		params.addBodyParameter("searchedUserId", searchedUserId);

		// Both ids are appended unencoded as path segments, and data is mapped straight onto
		// AidBean.
		String url = AID_URL +userid+"/"+searchedUserId;
		JSONObject jsonObject = get(url);


		AidBean aid = null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			aid = new Gson().fromJson(data, AidBean.class);
		}
		return aid;
	}

	/**
	 * 获取Aid详情url
	 *
	 * @return
	 * @throws Exception
	 */
	public String getAidDetail(String userId, String searchCode) throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		params.addBodyParameter("userId", userId);
		params.addBodyParameter("searchCode", searchCode);

		String url = IP2+"account/firstAid/url/" +userId+"/"+searchCode;
		JSONObject jsonObject = get(url);
		String url2 = null;
		if (jsonObject != null) {
			// Here "data" is read as an object and the page address sits in its "firstAidUrl"
			// field; a missing field throws JSONException to the caller.
			url2 = jsonObject.getJSONObject("data").getString("firstAidUrl");
		}
		return url2;
	}

	/**
	 * 获取新闻
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<NewsItem> getNews(String userId, String pageNum, String pageSize) throws Exception {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		params.addBodyParameter("userId", userId);
		params.addBodyParameter("pageNum", pageNum);
		params.addBodyParameter("pageSize", pageSize);

		// Page number and size go in the path: userId 7, page 1 and size 10 give
		// ".../account/news/7/1/10".
		String url =  IP2+"account/news/"+userId+"/"+pageNum+"/"+pageSize;
		JSONObject jsonObject = get(url);

		List<NewsItem> users = null;
		if (jsonObject != null) {
			String data = jsonObject.getString("data");
			Type listType = new TypeToken<ArrayList<NewsItem>>() {}.getType();
			users = new Gson().fromJson(data, listType);
			// The raw data text, not the parsed list, is stored under the page number.
			new SpHelper(mContext).saveNews(pageNum,data);
		}

		return users;
	}

	/**
	 * 意见反馈
	 *
	 * @return
	 * @throws Exception
	 */
	public String feedBack(String userId, String content) throws Exception {
		String url = IP2+"account/feedback";
		java.util.List<NameValuePair> params=new java.util.ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("content", content));
		// Returns the server's message text rather than a data field.
		JSONObject jsonObject = isSuccessRequest(HttpClientUtil.post(url,params));
		String content2 = null;
		if (jsonObject != null) {
			content2 = jsonObject.getString("message");
		}
		return content2;
	}

	/**
	 * 更新头像
	 *
	 * @param userId
	 * @param headFile
	 */
	public boolean updatePhoto(String userId, File headFile) throws Exception {
		// A null or missing file is rejected locally, before any request is made.
		if (headFile==null||!headFile.exists()){
			throw new  Exception("图片不存在");
		}

		String url = IP2+"account/upload/"+userId;
		// HttpClientUtil.update decides success from the JSON "code" and reports failure by
		// throwing, so any returned value is true.
		return HttpClientUtil.update(url,headFile);
	}

	/**
	 * SHOW_BUTTON and USER_URL are the map keys that getUserInfo fills with the server's
	 * isShowButton and userinfoUrl values as strings.
	 */
	public static final String SHOW_BUTTON = "show_botton";
	public static final String USER_URL = "user_url";

	public Map<String, String> getUserInfo() throws Exception {
		Map<String, String> res = new HashMap<>();
		String url = IP2 + "account/userInfo/";
		// Relies on the user id already stored in SpHelper, which is appended unencoded.
		String  userId = new SpHelper(mContext).getUserId();
		url +=userId ;

		JSONObject jsonObject = get(url);
		if (jsonObject!=null){
			jsonObject=jsonObject.getJSONObject("data");

			// Both fields are required; a missing one throws JSONException out of this method.
			String url2 = jsonObject.getString("userinfoUrl");
			String str = jsonObject.getString("isShowButton");

			res.put(USER_URL , url2);
			res.put(SHOW_BUTTON, str);

		}else{
			res = null;
		}

		return res;

	}


	public String  sureInfo() throws Exception {

		String url = IP2 + "account/confirm/";
		String  userId = new SpHelper(mContext).getUserId();
		url +=userId ;

		JSONObject jsonObject = get(url);

		// Because get throws on any failure, a successful request yields the confirmation text,
		// and other outcomes reach the caller as exceptions.
		if (jsonObject!=null){
			return "确认成功";
		}else{
			return "确认失败";
		}

	}

}
