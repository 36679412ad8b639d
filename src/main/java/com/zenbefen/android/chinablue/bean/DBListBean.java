package com.zenbefen.android.chinablue.bean;

/**
 * 缓存的请求结果: the raw answer of one request URL and the time it was saved, in millis.
 */
public class DBListBean {

	private String url;
	private String data;
	private String save_time;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSave_time() {
		return save_time;
	}

	public void setSave_time(String save_time) {
		this.save_time = save_time;
	}
}
