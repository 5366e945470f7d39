/*
 * Holds one IM contact as three strings (contactid, nickname, remark), each null until set and
 * never checked here.
 */
package com.bridevio.imall.bean;

/**
 * IM 联系人
 */
public class IMContacts {

	private String contactid;
	private String nickname;
	private String remark;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
