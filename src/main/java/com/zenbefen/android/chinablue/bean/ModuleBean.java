package com.zenbefen.android.chinablue.bean;

/**
 * 模块信息: normal is the class name of the module's fragment, title its tab label and detail the
 * class name of the screen its items open.
 */
public class ModuleBean {

	private String normal;
	private String title;
	private String detail;

	public ModuleBean(String normal, String title, String detail) {
		this.normal = normal;
		this.title = title;
		this.detail = detail;
	}

	public String getNormal() {
		return normal;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}
}
