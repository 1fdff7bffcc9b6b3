/*
 * Holds one address-book department as plain strings: its id, its display name and a group-chat
 * flag.
 */
package com.obsanor.beans;

/**
 * 通讯录部门
 */
public class Department {
	private String departmentId;
	private String departmentName;
	/**
	 	*"1"时可以群聊
	 */
	private String isGroupChat;

	public String getDepartmentId() {
		return this.departmentId;
	}
	/**
	 * Stores any string given, null included; nothing is checked here.
	 */
	public void setDepartmentId(String departmentId) {
		this.departmentId=departmentId;
	}
	public String getDepartmentName() {
		return this.departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName=departmentName;
	}
	public String getIsGroupChat() {
		return this.isGroupChat;
	}
	public void setIsGroupChat(String isGroupChat) {
		this.isGroupChat=isGroupChat;
	}
}
