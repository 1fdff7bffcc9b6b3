/*
 * Serializable holder for one user's emergency profile: photo URL, phone, blood type, drug
 * allergies, medical history, emergency contact and directly-leader contact details. It only
 * stores strings through plain getters and setters, with no checks, so any field may be null or
 * empty.
 */
package com.obsanor.beans;

import java.io.Serializable;

public class AidBean implements Serializable {
	/**
	 	*用户头像
	 */
	private String headUrl;
	/**
	 	*血型
	 */
	private String bloodType;
	/**
	 	*病史
	 */
	private String medicalHistory;
	/**
	 * Phone number that goes with directlyLeaderName.
	 */
	private String directlyLeaderPhone;
	/**
	 	*手机号
	 */
	private String phone;
	/**
	 	*用户id
	 */
	private String userId;
	/**
	 	*紧急联系人姓名
	 */
	private String instancyContactNam;
	/**
	 	*紧急联系人电话
	 */
	private String instancyContactPhone;
	/**
	 	*药物过敏
	 */
	private String allergyDrug;
	/**
	 * Name that goes with directlyLeaderPhone.
	 */
	private String directlyLeaderName;
	/**
	 	*用户姓名
	 */
	private String username;

	public String getHeadUrl() {
		return this.headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl=headUrl;
	}
	public String getBloodType() {
		return this.bloodType;
	}
	public void setBloodType(String bloodType) {
		this.bloodType=bloodType;
	}
	public String getMedicalHistory() {
		return this.medicalHistory;
	}
	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory=medicalHistory;
	}
	public String getDirectlyLeaderPhone() {
		return this.directlyLeaderPhone;
	}
	public void setDirectlyLeaderPhone(String directlyLeaderPhone) {
		this.directlyLeaderPhone=directlyLeaderPhone;
	}
	public String getPhone() {
		return this.phone;
	}
	public void setPhone(String phone) {
		this.phone=phone;
	}
	public String getUserId() {
		return this.userId;
	}
	public void setUserId(String userId) {
		this.userId=userId;
	}
	public String getInstancyContactNam() {
		return this.instancyContactNam;
	}
	public void setInstancyContactNam(String instancyContactNam) {
		this.instancyContactNam=instancyContactNam;
	}
	public String getInstancyContactPhone() {
		return this.instancyContactPhone;
	}
	public void setInstancyContactPhone(String instancyContactPhone) {
		this.instancyContactPhone=instancyContactPhone;
	}
	public String getAllergyDrug() {
		return this.allergyDrug;
	}
	public void setAllergyDrug(String allergyDrug) {
		this.allergyDrug=allergyDrug;
	}
	public String getDirectlyLeaderName() {
		return this.directlyLeaderName;
	}
	public void setDirectlyLeaderName(String directlyLeaderName) {
		this.directlyLeaderName=directlyLeaderName;
	}
	public String getUsername() {
		return this.username;
	}
	public void setUsername(String username) {
		this.username=username;
	}
	/**
	 * Parameters come in a different order from the fields, starting with userId and phone, so
	 * callers must pass arguments by this signature. For example, the fourth argument is
	 * directlyLeaderPhone, not bloodType.
	 */
	public AidBean(String userId,String phone,String headUrl,String directlyLeaderPhone,String bloodType,String allergyDrug,String medicalHistory,String username,String instancyContactNam,String instancyContactPhone,String directlyLeaderName) {
		super();
		this.headUrl = headUrl;
		this.bloodType = bloodType;
		this.medicalHistory = medicalHistory;
		this.directlyLeaderPhone = directlyLeaderPhone;
		this.phone = phone;
		this.userId = userId;
		this.instancyContactNam = instancyContactNam;
		this.instancyContactPhone = instancyContactPhone;
		this.allergyDrug = allergyDrug;
		this.directlyLeaderName = directlyLeaderName;
		this.username = username;
	}
/**
 * Leaves every field null until the setters fill them.
 */
public AidBean() {
		super();
	}
}
