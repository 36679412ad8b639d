/*
 * Holds one list item as parsed from the server's JSON, every value kept as a string, including
 * times, the video flag and full image addresses. Being Serializable, an item can be put into an
 * Intent extra or a Bundle as it is; the getters and setters are plain field access.
 */
package com.zenbefen.android.chinablue.bean;

import java.io.Serializable;

/**
 * 列表数据: one item of a news, live or VOD list.
 */
public class DataBean implements Serializable {

	/**
	 * Fixed stream id: serialized items still read back after fields change, with new fields left
	 * null; changing the id makes older streams fail to read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the item's "id" key by the list parser; like the other parsed fields it is ""
	 * rather than null when the key is missing.
	 */
	private String dataId;
	private String name;
	private String title;
	private String brief;
	private String update_time;
	private String is_have_video;
	/**
	 * indexpic and snap hold the finished address, either a plain string or host, dir, filepath
	 * and filename joined in that order.
	 */
	private String indexpic;
	private String snap;
	private String icon;
	private String theme;
	private String publish_time;
	/**
	 * Filled from the item's "m3u8" key.
	 */
	private String video;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getIs_have_video() {
		return is_have_video;
	}

	public void setIs_have_video(String is_have_video) {
		this.is_have_video = is_have_video;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getSnap() {
		return snap;
	}

	public void setSnap(String snap) {
		this.snap = snap;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
