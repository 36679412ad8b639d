/*
 * Holds the signed-in user's profile and access token as plain string fields, each with a getter
 * and setter; every value is null until it is set.
 */
package com.zenbefen.android.chinablue.bean;

/**
 * 登录用户, stored through FinalDb.
 */
public class SettingBean {

	private String name;
	private String access_token;
	private String member_id;
	private String avatar;
	private String type;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
