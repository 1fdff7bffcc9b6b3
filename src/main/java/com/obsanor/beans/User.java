/*
 * Read-only user data from login or registration; without setters or a constructor, only
 * reflection-based parsing can fill its fields.
 */
package com.obsanor.beans;

/**
 * 登录、注册返回的用户信息
 */
public class User {
	private String userId;
	private String username;
	private String sex;
	private String headUrl;
	private String phone;
	private String companyCode;
	/**
	 * Token for the chat service, kept apart from userId.
	 */
	private String chatToken;

	public String getUserId() {
		return this.userId;
	}
	public String getUsername() {
		return this.username;
	}
	public String getSex() {
		return this.sex;
	}
	public String getHeadUrl() {
		return this.headUrl;
	}
	public String getPhone() {
		return this.phone;
	}
	public String getCompanyCode() {
		return this.companyCode;
	}
	public String getChatToken() {
		return this.chatToken;
	}
}
