/*
 * Shows one news item: the id passed in the launching intent is requested from the server, and the
 * JSON reply fills the column title, headline, HTML body, an image pager and an optional video
 * cover. onCreate builds the image options and views before reading the id and calling loadData,
 * because the network callback and setData use all of them. A failed request, or a reply setData
 * cannot parse, shows the failure layout, and tapping it hides itself, shows the loading layout
 * and calls loadData again. setData fills the imgs list that setImgData and the page listener
 * later read, and sets videoUrl, which the two video click listeners check before starting the
 * player.
 */
package com.zenbefen.android.chinablue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.chinablue.adapter.MyPagerAdapter;
import com.zenbefen.android.chinablue.base.BaseActivity;
import com.zenbefen.android.chinablue.component.ChildViewPager;
import com.zenbefen.android.chinablue.utils.JsonUtil;
import com.zenbefen.android.chinablue.utils.Util;
import com.zenbefen.android.chinablue.utils.Variable;
import com.zenbefen.android.chinablue.variety.R;
import com.zenbefen.android.widget.fimg.viewimgs.FImageViewsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯详情页
 * 
 */
public class NewsDetailActivity extends BaseActivity {
	private TextView mContent;
	private ImageView mBackBtn;
	private TextView mTitle;
	private LinearLayout mRequestLayout;
	private String id;
	private LinearLayout mFailureLayout;
	private TextView mContentTitle;
	private ChildViewPager mPager;
	private TextView mPagerIndex;
	private ArrayList<String> imgs;
	private DisplayImageOptions options;
	private RelativeLayout mPagerLayout;
	private String content, title = "", videoUrl = "", indexPic = "";
	private ImageView mVideoImg;
	private RelativeLayout mVideoLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		// The default image stands in for an image while it loads, when its URL is empty and when
		// it fails to load; images are kept in memory and on disc, and RGB_565 uses two bytes per
		// pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_bg_320x158)
				.showImageForEmptyUri(R.drawable.default_bg_320x158)
				.showImageOnFail(R.drawable.default_bg_320x158).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		getViews();
		setListeners();
		// The id must be read before loadData, which puts it into the request URL.
		id = getIntent().getStringExtra("id");
		loadData();
	}

	private void getViews() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		mContent = (TextView) findViewById(R.id.home_detail_content);
		mContentTitle = (TextView) findViewById(R.id.home_detail_title);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mPager = (ChildViewPager) findViewById(R.id.home_detail_pager);
		mPagerIndex = (TextView) findViewById(R.id.home_detail_pager_index);
		mPagerLayout = (RelativeLayout) findViewById(R.id.home_detail_media_layout);
		// The pager box takes the full screen width and 62% of it as height, so a width of 720
		// gives a height of 446 after the cast drops the fraction.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH,
				(int) (Variable.WIDTH * 0.62));
		mPagerLayout.setLayoutParams(params);
		mVideoImg = (ImageView) findViewById(R.id.home_vod_detail_img);
		mVideoLayout = (RelativeLayout) findViewById(R.id.home_detail_video_layout);
		LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
				Variable.WIDTH, (int) (Variable.WIDTH * 0.62));
		mVideoLayout.setLayoutParams(videoParams);
	}

	private void setListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title-bar back button sends a synthetic back key down event, so it takes the
				// same path as the hardware back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
			}
		});
		mFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				loadData();
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Rebuilds one dot per image on every page change, colouring only the selected
				// page's dot, so with three images and page 1 selected the middle dot is
				// highlighted.
				StringBuilder sb = new StringBuilder();
				int length = imgs.size();
				for (int i = 0; i < length; i++) {
					sb.append("<font color='" + (position == i ? "#913D9C" : "#888888")
							+ "'+>\u25cf </font>");
				}
				mPagerIndex.setText(Html.fromHtml(sb.toString()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mVideoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// videoUrl starts as "" and is set only when the reply has a video object, so a
				// tap on an item without video does nothing.
				if (!Util.isEmpty(videoUrl)) {
					Intent intent = new Intent(NewsDetailActivity.this,
							VideoPlayerActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", videoUrl);
					startActivity(intent);
				}
			}
		});
		mVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isEmpty(videoUrl)) {
					Intent intent = new Intent(NewsDetailActivity.this,
							VideoPlayerActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", videoUrl);
					startActivity(intent);
				}
			}
		});
	}

	private void loadData() {
		String url = Util.getUrl("newsitem.php?id=" + id, null);
		// Without a connection a toast is shown, but the request is still sent.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				try {
					// Any exception from setData, such as a reply that is not a JSON array or an
					// empty array, turns into the failure layout.
					setData(t);
				} catch (Exception e) {
					mFailureLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mFailureLayout.setVisibility(View.VISIBLE);
				// The error toast appears only when a connection exists, because loadData already
				// showed the no-connection toast.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private void setData(String t) throws Exception {
		// Hides the failure layout, so the failure layout does not stay visible after a retry
		// succeeds.
		mFailureLayout.setVisibility(View.GONE);
		JSONArray array = new JSONArray(t);
		// Only the first element of the reply array is used.
		JSONObject obj = array.getJSONObject(0);
		// The column name replaces the title-bar text only when it is non-empty, so the layout's
		// text stays otherwise.
		if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "column_name"))) {
			mTitle.setText(JsonUtil.parseJsonBykey(obj, "column_name"));
		}
		title = JsonUtil.parseJsonBykey(obj, "title");
		if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "title"))) {
			mContentTitle.setText(JsonUtil.parseJsonBykey(obj, "title"));
		}
		content = JsonUtil.parseJsonBykey(obj, "newcontent");
		if (!TextUtils.isEmpty(content)) {
			// Puts eight non-breaking spaces after every opening paragraph tag to indent each
			// paragraph's first line.
			content = content.replace("<p>", "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			mContent.setText(Html.fromHtml(content));
		}
		try {
			// A missing or malformed material array throws and is caught below, which hides the
			// pager.
			JSONArray materAry = obj.getJSONArray("material");
			if (materAry.length() > 0) {
				mPagerLayout.setVisibility(View.VISIBLE);
				imgs = new ArrayList<String>();
				for (int i = 0; i < materAry.length(); i++) {
					JSONObject imgObj = materAry.getJSONObject(i);
					// Each image URL is host, dir, filepath and filename joined with no
					// separators.
					JSONObject picObj = imgObj.getJSONObject("pic");
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(picObj, "host"));
					sb.append(JsonUtil.parseJsonBykey(picObj, "dir"));
					sb.append(JsonUtil.parseJsonBykey(picObj, "filepath"));
					sb.append(JsonUtil.parseJsonBykey(picObj, "filename"));
					imgs.add(sb.toString());
				}
				setImgData();
			} else {
				mPagerLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			mPagerLayout.setVisibility(View.GONE);
		}
		try {
			// The string check runs before getJSONObject, so an empty indexpic value skips the
			// cover image instead of reaching the catch.
			if (obj.has("indexpic") && !Util.isEmpty(obj.getString("indexpic"))) {
				JSONObject pic = obj.getJSONObject("indexpic");
				if (pic != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(getValidateData(JsonUtil.parseJsonBykey(pic, "host")));
					sb.append(getValidateData(JsonUtil.parseJsonBykey(pic, "dir")));
					sb.append(getValidateData(JsonUtil.parseJsonBykey(pic, "filepath")));
					sb.append(getValidateData(JsonUtil.parseJsonBykey(pic, "filename")));
					indexPic = sb.toString();
					if (!TextUtils.isEmpty(indexPic)) {
						loader.displayImage(indexPic, mVideoImg, options);
					}
				}
			}
		} catch (Exception e) {
			// A failure here is only logged, so the video cover keeps the stub image.
			e.printStackTrace();
		}
		try {
			if (obj.has("video") && !Util.isEmpty(obj.getString("video"))) {
				JSONObject video = obj.getJSONObject("video");
				if (video != null) {
					// The video box is shown only when video holds an object; an absent or empty
					// value, or any exception, hides it.
					mVideoLayout.setVisibility(View.VISIBLE);
					StringBuilder sb = new StringBuilder();
					sb.append(getValidateData(JsonUtil.parseJsonBykey(video, "host")));
					sb.append(getValidateData(JsonUtil.parseJsonBykey(video, "dir")));
					sb.append(getValidateData(JsonUtil.parseJsonBykey(video, "filepath")));
					sb.append(getValidateData(JsonUtil.parseJsonBykey(video, "filename")));
					videoUrl = sb.toString();
				} else {
					mVideoLayout.setVisibility(View.GONE);
				}
			} else {
				mVideoLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			mVideoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "" for an empty value or for the two-character text of a pair of double quotes; any
	 * other value is returned unchanged, so that text never enters a built URL.
	 */
	private String getValidateData(String src) {
		return Util.isEmpty(src) || src.equals("\"\"") ? "" : src;
	}

	/**
	 * 设置一个新闻的图片
	 */
	private void setImgData() {
		// Builds one centre-cropped ImageView per URL, with the first dot highlighted to match the
		// pager's first page.
		if (imgs != null && imgs.size() > 0) {
			ArrayList<View> views = new ArrayList<View>();
			StringBuilder index = new StringBuilder();
			int length = imgs.size();
			for (int i = 0; i < length; i++) {
				// The loop index is copied into a final local so each click listener opens the
				// full-screen viewer at its own image.
				final int position = i;
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				loader.displayImage(imgs.get(i), iv, options);
				views.add(iv);
				index.append("<font color='" + (i == 0 ? "#913D9C" : "#888888")
						+ "'+>\u25cf </font>");
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FImageViewsActivity.class);
						intent.putStringArrayListExtra("urls", imgs);
						intent.putExtra("position", position);
						mContext.startActivity(intent);
					}
				});
			}
			// A single image shows no dots, since there is nothing to page to.
			if (imgs.size() == 1) {
				mPagerIndex.setVisibility(View.GONE);
			} else {
				mPagerIndex.setVisibility(View.VISIBLE);
				mPagerIndex.setText(Html.fromHtml(index.toString()));
			}
			mPager.setAdapter(new MyPagerAdapter(views));
		} else {
			mPagerLayout.setVisibility(View.GONE);
		}
	}
}
