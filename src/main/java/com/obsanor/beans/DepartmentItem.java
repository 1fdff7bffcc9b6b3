/*
 * Holds one address-book department member as plain strings. It keeps identity, contact details,
 * an avatar address, the direct leader's name and phone, and a chat token, each with a getter and
 * setter.
 */
package com.obsanor.beans;

/**
 * 部门成员
 */
public class DepartmentItem {
	private String userId;
	/**
	 * Holds the same kind of id as Department's departmentId, which links the member to a
	 * department.
	 */
	private String departmentId;
	private String username;
	/**
	 * Kept as the raw string received; no allowed values are enforced.
	 */
	private String sex;
	private String phone;
	private String headUrl;
	/**
	 * The leader is kept only as a name and phone pair, not as another DepartmentItem.
	 */
	private String directlyLeaderName;
	private String directlyLeaderPhone;
	/**
	 	*聊天token，为空时不能聊天
	 */
	private String token;

	public String getUserId() {
		return this.userId;
	}
	public void setUserId(String userId) {
		this.userId=userId;
	}
	public String getDepartmentId() {
		return this.departmentId;
	}
	public void setDepartmentId(String departmentId) {
		this.departmentId=departmentId;
	}
	public String getUsername() {
		return this.username;
	}
	public void setUsername(String username) {
		this.username=username;
	}
	public String getSex() {
		return this.sex;
	}
	public void setSex(String sex) {
		this.sex=sex;
	}
	public String getPhone() {
		return this.phone;
	}
	public void setPhone(String phone) {
		this.phone=phone;
	}
	public String getHeadUrl() {
		return this.headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl=headUrl;
	}
	public String getDirectlyLeaderName() {
		return this.directlyLeaderName;
	}
	public void setDirectlyLeaderName(String directlyLeaderName) {
		this.directlyLeaderName=directlyLeaderName;
	}
	public String getDirectlyLeaderPhone() {
		return this.directlyLeaderPhone;
	}
	public void setDirectlyLeaderPhone(String directlyLeaderPhone) {
		this.directlyLeaderPhone=directlyLeaderPhone;
	}
	public String getToken() {
		return this.token;
	}
	/**
	 * Stores whatever it is given, empty or null included; callers decide whether chat is allowed.
	 */
	public void setToken(String token) {
		this.token=token;
	}
}
