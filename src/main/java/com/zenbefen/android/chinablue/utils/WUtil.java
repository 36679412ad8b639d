/*
 * Turns module ids into classes or fragment instances. It looks up the ModuleBean in
 * Variable.mModuleMap and loads the class names it holds by reflection.
 */
package com.zenbefen.android.chinablue.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.chinablue.base.BaseFragment;
import com.zenbefen.android.chinablue.bean.ModuleBean;

public class WUtil {
	/**
	 * Logs the error and returns null when the class cannot be loaded.
	 */
	public static Class clazzForName(String clazzName) {
		Class clazz = null;

		try {
			clazz = Class.forName(clazzName);
		} catch (Exception e) {
			Util.e("WUtil-clazzForName error:" + e);
		}

		return clazz;
	}
	/**
	 * Returns null when the id has no entry or its detail class can't be loaded, because both
	 * errors are caught here.
	 */
	public static Class getModuleDetail(String moduleId) {
		Class clazz = null;
		try {
			ModuleBean wBean = Variable.mModuleMap.get(moduleId);
			clazz = clazzForName(wBean.getDetail());
		} catch (Exception e) {
		}
		return clazz;
	}
	/**
	 * title 为空时使用模块自身的标题
	 */
	public static BaseFragment getModuleNormal(String moduleId, String title) {
		ModuleBean wBean = Variable.mModuleMap.get(moduleId);
		if(TextUtils.isEmpty(title)){
			title = wBean.getTitle();
		}
		Object obj = null;
		try {
			Class<?> classType = Class.forName(wBean.getNormal());
			obj = classType.getConstructor(new Class[] {String.class}).newInstance(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseFragment fragment = (BaseFragment) obj;
		Bundle b = new Bundle();
		b.putString("module_id", moduleId);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Passes the module id itself, not a title, as the constructor's String argument. Both
	 * overloads need a public constructor taking one String and store the id under module_id in
	 * the fragment's arguments.
	 */
	public static BaseFragment getModuleNormal(String moduleId) {
		ModuleBean wBean = Variable.mModuleMap.get(moduleId);
		Object obj = null;
		try {
			Class<?> classType = Class.forName(wBean.getNormal());
			obj = classType.getConstructor(new Class[] {String.class}).newInstance(moduleId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseFragment fragment = (BaseFragment) obj;
		Bundle b = new Bundle();
		b.putString("module_id", moduleId);
		fragment.setArguments(b);
		return fragment;
	}

}
