/*
 * Stores user session data and cached strings as key-value pairs in the app-private
 * SharedPreferences file "user_helper_mag". A second file, "show_help", holds only the first-show
 * help flag. Each save method writes through commit(), which writes synchronously and whose
 * boolean result is ignored. Each getter returns "" or false when its key was never written. The
 * news and aid-picture entries add a caller-supplied suffix to a fixed prefix, so one method pair
 * can hold many entries.
 */
package com.obsanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
	/**
	 * Opened once in the constructor and used by every member except the two first-show methods,
	 * which open "show_help" themselves.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Kept so that isFirstShow and saveFirstShow can open the separate "show_help" file on each
	 * call.
	 */
	private Context mContext;
	
	private static final String USERID = "user_id";
	private static final String USERNAME = "user_name";
	private static final String COMPANYCODE = "company_conde";
	private static final String HEAD_RUL = "head_url";
	private static String CACHE_TIME = "cache_time";
	private static String SAVE_PASSWD = "save_passwd";
	private static final String LOGIN_ID = "login_id";
	private static final String LOGIN_PWD = "login_pwd";
	private static final String NEWS_FLAG = "news_flag_sp";
	private static final String AID_PIC_PIX = "aid_pic_pix";
	private static final String FIRST_SHOW = "first_help_show";
	private static final String CHAT_TOKEN = "chat_token";
	private static String HATUSEDATE = "hatusedate";
	private static String HatEndDate = "HatEndDate";
	private static final String PHONE = "phone";
	
	private static final String LIST_SAVED = "saved_list";
	
	public SpHelper(Context context) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences("user_helper_mag", Context.MODE_PRIVATE);
	}
	/**
	 * 清除所有数据
	 **/
	public void clear(){
		// Empties only "user_helper_mag"; the flag in "show_help" survives, so help that was
		// already dismissed stays dismissed.
		mPreferences.edit().clear().commit();
	}
	public void saveUserId(String userId) {
		mPreferences.edit().putString(USERID, userId).commit();
	}
	public String getUserId() {
		return mPreferences.getString(USERID, "");
	}
	public void saveUserName(String name) {
		mPreferences.edit().putString(USERNAME, name).commit();
	}
	public String getUserName() {
		return mPreferences.getString(USERNAME, "");
	}
	public void saveSex(String sex) {
		
	}
	public void saveHeadUrl(String headUrl) {
		// Concatenating with "" turns a null argument into the literal string "null", which
		// getHeadUrl then returns instead of ""; savePhone does the same.
		mPreferences.edit().putString(HEAD_RUL, headUrl + "").commit();
	}
	public String getHeadUrl() {
		return mPreferences.getString(HEAD_RUL, "");
	}
	public void savePhone(String phone) {
		mPreferences.edit().putString(PHONE, phone + "").commit();
	}
	public String getPhone() {
		return mPreferences.getString(PHONE, "");
	}
	public void saveCompanyCode(String companyCode) {
		mPreferences.edit().putString(COMPANYCODE, companyCode).commit();
	}
	public String getCompanyCode() {
		return mPreferences.getString(COMPANYCODE, "");
	}
	public String getCacheTime() {
		return mPreferences.getString(CACHE_TIME, "");
	}
	public void saveCacheTime(long time) { 
		// The long is stored as a decimal string (1500 becomes "1500"), so callers of getCacheTime
		// must parse it and handle "" when nothing was saved.
		mPreferences.edit().putString(CACHE_TIME, time + "").commit();		
	}
	/**
	 * The boolean overload sets the remember-password flag, while savePasswd(String) stores the
	 * password itself under a separate key.
	 */
	public void savePasswd(boolean save) {
		mPreferences.edit().putBoolean(SAVE_PASSWD, save).commit();
	}
	public boolean isSave() {
		return mPreferences.getBoolean(SAVE_PASSWD, false);
	}
	public String getLoginId() {
		return mPreferences.getString(LOGIN_ID, "");
	}
	public String getPasswd() {
		return mPreferences.getString(LOGIN_PWD, "");
	}
	
	
	public void saveLoginId(String loginID) {
		mPreferences.edit().putString(LOGIN_ID, loginID).commit();
	}
	public void savePasswd(String pwd) {
		mPreferences.edit().putString(LOGIN_PWD, pwd).commit();
	}
	public void saveNews(String page,String json) {
		// Each page gets its own key: page "2" is stored under "news_flag_sp2".
		mPreferences.edit().putString(NEWS_FLAG + page, json).commit();
	}
	public String getNewsJson(String page) {
		return mPreferences.getString(NEWS_FLAG + page, "");
	}
	public void saveAidPic(String key,String result) {
		// Works like saveNews: the key is the fixed prefix followed by the caller's key, giving
		// one cached result per key.
		mPreferences.edit().putString(AID_PIC_PIX + key, result).commit();
	}
	public String getAidPic(String key) {
		return mPreferences.getString(AID_PIC_PIX + key, "");
	}
	public boolean isFirstShow() {
		// Defaults to true, so the help counts as not yet shown until saveFirstShow writes false.
		return mContext.getSharedPreferences("show_help", Context.MODE_PRIVATE).getBoolean(FIRST_SHOW, true);
	}
	public void saveFirstShow() {
		SharedPreferences sp = mContext.getSharedPreferences("show_help", Context.MODE_PRIVATE);
		sp.edit().putBoolean(FIRST_SHOW, false).commit();
	}
	public void saveChatToken(String token) {
		mPreferences.edit().putString(CHAT_TOKEN, token).commit();
	}
	public String getToken() {
		return mPreferences.getString(CHAT_TOKEN, "");
	}
	/**
	 * 是否缓存过列表
	 **/
	public void setListSaved() {
		// This setter only ever writes true; only clear() resets the flag.
		mPreferences.edit().putBoolean(LIST_SAVED, true).commit();
	}
	public boolean getListSaved() {
		return mPreferences.getBoolean(LIST_SAVED, false);
	}
	public void saveHatUseDate(String date) {
		mPreferences.edit().putString(HATUSEDATE, date).commit();
	}
	public void saveHatEndDate(String td) {
		mPreferences.edit().putString(HatEndDate, td).commit();
	}
	public String getHatUseDate() {
		return mPreferences.getString(HATUSEDATE,"");
	}
	/**
	 * Reads the value written by saveHatEndDate.
	 */
	public String getHatUseEnd() {
		return mPreferences.getString(HatEndDate, "");
	}
	
}
