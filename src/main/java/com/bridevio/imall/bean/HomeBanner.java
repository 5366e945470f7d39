/*
 * Mutable holder for one banner: id, image, title, url, type and share text. All are strings with
 * plain getters and setters and no logic, so unset fields stay null and any caller can overwrite
 * them after parsing.
 */
package com.bridevio.imall.bean;

/**
 * 首页广告
 */
public class HomeBanner {

	private String id;
	private String image;
	private String title;
	private String url;
	private String type;
	private String share_content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}
}
