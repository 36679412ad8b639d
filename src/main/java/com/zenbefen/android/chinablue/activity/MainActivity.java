/*
 * Hosts a three-tab screen (news, tv, vod). Each tab replaces the fragment in the content
 * container with the module returned by WUtil.getModuleNormal, recolors the tab labels and icons,
 * and slides a cursor under the selected tab. The starting tab comes from the "module_id" extra of
 * the launch intent and of any later intent delivered to onNewIntent. Analytics sessions and tab
 * events go through MobclickAgent, an update check runs 5 seconds after creation, and the back key
 * asks for confirmation before ending the process.
 */
package com.zenbefen.android.chinablue.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.chinablue.application.MainApplication;
import com.zenbefen.android.chinablue.base.BaseActivity;
import com.zenbefen.android.chinablue.base.BaseFragment;
import com.zenbefen.android.chinablue.custom.CustomDialog;
import com.zenbefen.android.chinablue.utils.Util;
import com.zenbefen.android.chinablue.utils.WUtil;
import com.zenbefen.android.chinablue.variety.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mNewsTab;
	private RelativeLayout mTvTab;
	private RelativeLayout mVodTab;

	private TextView mVodLogo;
	private TextView mTvLogo;
	private TextView mNewsLogo;

	private LinearLayout mCursor;

	private BaseFragment mFragment;

	/**
	 * The tab the cursor currently sits under, used as the start point of the next slide.
	 */
	private int oldIndex = 0;

	/**
	 * Tab views in index order (0 news, 1 tv, 2 vod); scrollLine reads their positions from here.
	 */
	private ArrayList<RelativeLayout> container = new ArrayList<RelativeLayout>();

	/**
	 * Label ids in the same index order as container, used by setColor.
	 */
	private int texts[] = { R.id.home_text, R.id.live_text, R.id.news_text };

	/**
	 * Tab index chosen by supportFragment and read later by its delayed scrollLine.
	 */
	int cindex = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();

		// Allows the update check on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);  
		// 延迟5秒
		new Handler().postDelayed(new Runnable() {		
			@Override
			public void run() { 	
				UmengUpdateAgent.update(MainActivity.this);		
			}
		}, 5000);
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		supportFragment(intent);
	}

	private void supportFragment(Intent intent) {
		String module_id = null;
		try {
			module_id = intent.getStringExtra("module_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing id or "news" selects tab 0. An unrecognized id is still passed to startModule
		// but leaves cindex, and so the highlighted tab, at its previous value.
		if (TextUtils.isEmpty(module_id) || TextUtils.equals("news", module_id)) {
			module_id = "news";
			cindex = 0;
		} else if (TextUtils.equals("tv", module_id)) {
			cindex = 1;
		} else if (TextUtils.equals("vod", module_id)) {
			cindex = 2;
		}
		startModule(module_id);
		setColor(cindex);
		// The delay gives layout time to place the tabs, since getLeft() is 0 before layout; the
		// runnable reads cindex when it runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollLine(cindex);
			}
		}, 500);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so analytics records the session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void initView() {
		mCursor = (LinearLayout) findViewById(R.id.cursor);
		mNewsTab = (RelativeLayout) findViewById(R.id.home_label);
		mTvTab = (RelativeLayout) findViewById(R.id.live_label);
		mVodTab = (RelativeLayout) findViewById(R.id.news_label);

		mNewsLogo = (TextView) findViewById(R.id.news_logo);
		mTvLogo = (TextView) findViewById(R.id.tv_logo);
		mVodLogo = (TextView) findViewById(R.id.vod_logo);

		container.add(mNewsTab);
		container.add(mTvTab);
		container.add(mVodTab);

		mNewsTab.setOnClickListener(this);
		mTvTab.setOnClickListener(this);
		mVodTab.setOnClickListener(this);

		// Must run after container is filled, because supportFragment's scrollLine indexes into
		// it.
		supportFragment(getIntent());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.home_label:
			MobclickAgent.onEvent(this, "news");
			startModule("news");
			scrollLine(0);
			setColor(0);
			break;
		case R.id.live_label:
			startModule("tv");
			MobclickAgent.onEvent(this, "tv");
			scrollLine(1);
			setColor(1);
			break;
		case R.id.news_label:
			startModule("vod");
			MobclickAgent.onEvent(this, "vod");
			scrollLine(2);
			setColor(2);
			break;
		}
	}

	private void startModule(String module_id) {
		try {
			mFragment = WUtil.getModuleNormal(module_id);

			// Any failure in the module lookup or the transaction is logged, and the current
			// fragment stays.
			go2Fragment(mFragment);
		} catch (Exception e) {
			e.printStackTrace();
			Util.e(e.getMessage());

		}

	}

	public void go2Fragment(BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	/**
	 * Highlights the label at index with 0xff87c3e9, dims the others with 0xffcfd9e3, then swaps
	 * in that tab's active icon. An index outside 0..2 dims every label and leaves the icons
	 * unchanged.
	 */
	private void setColor(int index) {
		for (int j = 0; j < texts.length; j++) {
			if (index == j) {
				((TextView) findViewById(texts[j])).setTextColor(0xff87c3e9);
			} else {
				((TextView) findViewById(texts[j])).setTextColor(0xffcfd9e3);
			}
		}
		switch (index) {
		case 0:
			mNewsLogo.setBackgroundResource(R.drawable.news_active_2x);
			mTvLogo.setBackgroundResource(R.drawable.tv_2x);
			mVodLogo.setBackgroundResource(R.drawable.vod_2x);
			break;
		case 1:
			mNewsLogo.setBackgroundResource(R.drawable.news_2x);
			mTvLogo.setBackgroundResource(R.drawable.tv_active_2x);
			mVodLogo.setBackgroundResource(R.drawable.vod_2x);
			break;
		case 2:
			mNewsLogo.setBackgroundResource(R.drawable.news_2x);
			mTvLogo.setBackgroundResource(R.drawable.tv_2x);
			mVodLogo.setBackgroundResource(R.drawable.vod_active_2x);
			break;
		}
	}

	/**
	 * Animates the cursor from the previous tab's left edge to the new one's. With tabs at 0, 240
	 * and 480 px, moving from 0 to 2 animates x from 0 to 480. Fill-after keeps the cursor there,
	 * and oldIndex records the new start.
	 */
	private void scrollLine(final int index) {
		RelativeLayout view = container.get(index);
		RelativeLayout oldView = container.get(oldIndex);

		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);

		oldIndex = index;

		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);

		mCursor.startAnimation(showAction);
	}

	public void exitApp() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.exit_tip);
		builder.setMessage(R.string.exit_confirm);

		builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Application cleanup runs before this activity finishes and the process is
				// killed.
				MainApplication ap = (MainApplication) getApplication();
				ap.exitApp();
				MainActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * A back key-down opens the exit dialog instead of leaving directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitApp();
		}
		return false;
	}

	@Override
	public void left2Right() {
	}

}
