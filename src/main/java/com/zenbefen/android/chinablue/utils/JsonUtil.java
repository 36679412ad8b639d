package com.zenbefen.android.chinablue.utils;

import com.zenbefen.android.chinablue.bean.DataBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * The key's value as a string, "" when it is absent or null.
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return "";
		}
		return obj.optString(key, "");
	}

	/**
	 * 列表数据的解析: a JSON array of news columns, articles or live channels. Throws on text that
	 * is not a JSON array.
	 */
	public static ArrayList<Serializable> getDataJsonArrayList(String json) throws JSONException {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			DataBean bean = new DataBean();
			bean.setDataId(parseJsonBykey(obj, "id"));
			bean.setName(parseJsonBykey(obj, "name"));
			bean.setTitle(parseJsonBykey(obj, "title"));
			bean.setBrief(parseJsonBykey(obj, "brief"));
			bean.setUpdate_time(parseJsonBykey(obj, "update_time"));
			bean.setIs_have_video(parseJsonBykey(obj, "is_have_video"));
			bean.setIndexpic(parseImage(obj, "indexpic"));
			bean.setSnap(parseImage(obj, "snap"));
			// 直播流地址
			bean.setVideo(parseJsonBykey(obj, "m3u8"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * An image given as {host, dir, filepath, filename} is their concatenation; a plain string is
	 * taken as it is.
	 */
	private static String parseImage(JSONObject obj, String key) {
		JSONObject pic = obj.optJSONObject(key);
		if (pic == null) {
			return parseJsonBykey(obj, key);
		}
		return parseJsonBykey(pic, "host") + parseJsonBykey(pic, "dir")
				+ parseJsonBykey(pic, "filepath") + parseJsonBykey(pic, "filename");
	}
}
