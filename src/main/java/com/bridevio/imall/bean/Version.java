/*
 * Serializable holder for the newest app release: numeric level, display name, release notes,
 * download path and the forced-upgrade flag.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

/**
 * 新版本信息
 */
public class Version implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int version; // 版本号（level）
	private String versionCode; // 版本名（latest_version）
	private String versionMessage;
	private String downLoadPath;
	private String upgrade; // "1" 强制升级

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionMessage() {
		return versionMessage;
	}

	public void setVersionMessage(String versionMessage) {
		this.versionMessage = versionMessage;
	}

	public String getDownLoadPath() {
		return downLoadPath;
	}

	public void setDownLoadPath(String downLoadPath) {
		this.downLoadPath = downLoadPath;
	}

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
}
