/*
 * Base for the app's fragments. It wires up shared services and a network-change listener, and
 * offers a header setup step plus a handler that shows or hides loading and failure panels.
 * onCreate takes the host activity as context, builds the HTTP client, database, image loader and
 * preference service, and registers a connectivity receiver that onDestroy unregisters. A subclass
 * must assign mContentView before calling initHeader. initHeader looks up the panels and header,
 * styles the header, then calls the subclass's getViews and setListeners in that order. Other code
 * posts the four status codes to mHandler to toggle the panels.
 */
package com.zenbefen.android.chinablue.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenbefen.android.chinablue.activity.SettingActivity;
import com.zenbefen.android.chinablue.custom.CustomToast;
import com.zenbefen.android.chinablue.utils.SharedPreferenceService;
import com.zenbefen.android.chinablue.utils.Util;
import com.zenbefen.android.chinablue.utils.Variable;
import com.zenbefen.android.chinablue.variety.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public abstract class BaseFragment extends Fragment{
	
	public boolean mCanR2L = true;// 右滑
	public boolean mCanL2R = true;// 左滑
	/*
	 * 响应status
	 */
	public static final int REQUEST_LAYOUT_VISIBLE = 1;
	public static final int REQUEST_LAYOUT_GONE = 2;
	public static final int LOADING_FAILURE_LAYOUT_VISIBLE = 3;
	public static final int LOADING_FAILURE_LAYOUT_GONE = 4;
	
		/** 模块ID */
		public String module_id;
		/** 声明上下文 */
		public Context mContext;
		/** 声明afinal */
		public FinalHttp fh;
		/** 声明FinalDB */
		public FinalDb fdb;
		public LayoutInflater mInflater;
		/** 声明svpService */
		public SharedPreferenceService mSharedPreferenceService = null;
		
		/**
		 * Both panels stay null until initHeader runs, which is why mHandler checks them before
		 * use.
		 */
		public LinearLayout mRequestLayout;//数据请求
		public LinearLayout mLoadingFailureLayout;//加载失败的
		public View mContentView;
		
		public ImageLoader loader;
		/** 网络信息  */
		protected NetworkInfo networkInfo;

		public BaseFragment(){
			
		}
		
		public BaseFragment(String module_id){
			this.module_id = module_id;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Fields set here are still null in the constructors, so subclasses should not use
			// them until onCreate has run.
			this.mContext = getActivity();
			this.fh = new FinalHttp();
			this.fdb = FinalDb.create(mContext, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener() {
				
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					
				}
			});
			this.loader = ImageLoader.getInstance();
			this.mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
			// Registered on each onCreate and paired with the unregister in onDestroy; the
			// receiver is created with the fragment instance, so it already exists here.
			getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		
		
		protected void initHeader(String title){
			// mContentView must already be inflated and assigned by the subclass, or these lookups
			// throw NullPointerException.
			mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
			mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
			RelativeLayout header = (RelativeLayout)mContentView.findViewById(R.id.header_layout);
			ImageView settingBtn = (ImageView)header.findViewById(R.id.setting_btn);
			
			View line = header.findViewById(R.id.title_line);
			// Only the three recognised titles change the header background, show the setting
			// button and hide the title line; any other title, including null, leaves the layout's
			// own defaults.
			if(TextUtils.equals(title, "综艺")){
				header.setBackgroundResource(R.drawable.top_news);
				settingBtn.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
			}else if(TextUtils.equals(title, "直播")){
				header.setBackgroundResource(R.drawable.top_tv);
				settingBtn.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
			}else if(TextUtils.equals(title, "点播")){
				header.setBackgroundResource(R.drawable.top_db);
				settingBtn.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
			}
			
			settingBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, SettingActivity.class));
				}
			});
			// Called after the header and panels are found, so subclass implementations can rely
			// on mRequestLayout and mLoadingFailureLayout being set.
			getViews();
			setListeners();
		}
		public abstract void getViews();
		public abstract void setListeners();
		@Override
		public void onDestroy() {
			super.onDestroy();
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		
		public void showToast(String message){
			CustomToast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
		public void showToast(String message,int duration){
			CustomToast.makeText(mContext, message, duration).show();
		}
		public void showToast(int resId){
			CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
		}
		public void showToast(int resId,int duration){
			CustomToast.makeText(mContext, resId, duration).show();
		}
		
		public void right2Left(){
			Util.i("Base", "right2Left");
		}
		/**
		 * Requires the host activity to be a BaseActivity; any other host makes this cast throw
		 * ClassCastException.
		 */
		public void left2Right(){
			((BaseActivity)mContext).goBack();
		}
		
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(TextUtils.equals(intent.getAction(),ConnectivityManager.CONNECTIVITY_ACTION ))
				{
					netChangeListener();
				}
			}
		};
		
		/**
		 * Runs on each connectivity broadcast; networkInfo becomes null when no network is active,
		 * so overrides should call super and then check it for null.
		 */
		protected void netChangeListener(){
			ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfo = manager.getActiveNetworkInfo();
		}
		
		
		 /**
		  * Created with the no-argument constructor, so it runs on the looper of the thread that
		  * constructs the fragment.
		  */
		 public Handler mHandler = new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case REQUEST_LAYOUT_VISIBLE:
						if(mRequestLayout != null)
						mRequestLayout.setVisibility(View.VISIBLE);
						break;
					case REQUEST_LAYOUT_GONE:
						if(mRequestLayout != null)
						mRequestLayout.setVisibility(View.GONE);
						break;
					case LOADING_FAILURE_LAYOUT_VISIBLE:
						if(mLoadingFailureLayout != null)
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
						break;
					case LOADING_FAILURE_LAYOUT_GONE:
						if(mLoadingFailureLayout != null)
						mLoadingFailureLayout.setVisibility(View.GONE);
						break;

					default:
						break;
					}
				};
		    	
		    };
		
}
