/*
 * Shows the on-demand tab as a two-page pager switched by a radio group. The program page puts up
 * to five entries into a header of colored tiles and lays the rest out four per row. The channel
 * page gives each row an icon and a two-column grid of sub-columns. Channels are fetched when the
 * view is created; programs are fetched when their page is selected while no program adapter
 * exists, and both refetch on pull-to-refresh or a tap on their failure layout. Program JSON is
 * shown from the local database cache first, then replaced by the network reply, which is saved
 * back. Header tiles, program tiles, channel icons and sub-column items each open
 * VodDetailActivity with "id" and "name" extras.
 */
package com.zenbefen.android.chinablue.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.chinablue.activity.VodDetailActivity;
import com.zenbefen.android.chinablue.adapter.MyPagerAdapter;
import com.zenbefen.android.chinablue.base.BaseFragment;
import com.zenbefen.android.chinablue.bean.DBListBean;
import com.zenbefen.android.chinablue.bean.DataBean;
import com.zenbefen.android.chinablue.custom.BusViewPager;
import com.zenbefen.android.chinablue.utils.JsonUtil;
import com.zenbefen.android.chinablue.utils.Util;
import com.zenbefen.android.chinablue.utils.Variable;
import com.zenbefen.android.chinablue.variety.R;
import com.zenbefen.android.chinablue.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频点播 Fragment ，分为两个ViewPager,一个是宝岛周播排行 column.php ,一个是周播频道 ccolumn.php。
 */
public class VodFragment extends BaseFragment {

	private RadioGroup mGroup; 
	private RadioButton mProgramBtn;		// 宝岛周播排行
	private RadioButton mChannelBtn;		// 周播频道
	private BusViewPager mPager;			// 点播分类的选择
	
	private XListView mProgramListView;		// 宝岛周播排行
	private View mProgramHeader;			// 宝岛周播排行的Header推荐
	private LinearLayout mProgramRequestLayout;
	private LinearLayout mProgramFailureLayout;
	
	private LinearLayout mProgramHeaderLayout01; // 推荐1
	private LinearLayout mProgramHeaderLayout02; // 推荐2
	private LinearLayout mProgramHeaderLayout03; // 推荐3
	private LinearLayout mProgramHeaderLayout04; // 推荐4
	private LinearLayout mProgramHeaderLayout05; 
	private TextView mProgramHeaderText01;
	private TextView mProgramHeaderText02;
	private TextView mProgramHeaderText03;
	private TextView mProgramHeaderText04;
	private TextView mProgramHeaderText05;
	/**
	 * Header tile backgrounds, filled in the same order as header_texts and childs, so index i
	 * names one tile in all three.
	 */
	private ArrayList<LinearLayout> header_layouts;
	private ArrayList<TextView> header_texts;
	
	private XListView mChannelListView;		// 周播频道
	private LinearLayout mChannelRequestLayout;
	private LinearLayout mChannelFailureLayout;
	
	/**
	 * Parsed program entries; setPrograms removes the header entries from the front of this list
	 * before handing the rest to ProgramAdapter.
	 */
	private ArrayList<Serializable> programs;
	/**
	 * Latest parsed channel list, replaced on each successful channel reply and then given to
	 * ChannelAdapter.
	 */
	private ArrayList<Serializable> channels;

	private ProgramAdapter mProgramAdapter;
	private ChannelAdapter mChannelAdapter;
	/**
	 * Click targets of the five header tiles, indexed in step with header_layouts and
	 * header_texts.
	 */
	private int[] childs = new int[]{
			R.id.header_item_child01,
			R.id.header_item_child02,
			R.id.header_item_child03,
			R.id.header_item_child04,
			R.id.header_item_child05
	};
	
	//加载图片用
	private DisplayImageOptions options;
	/**
	 * Shared by both list views; the flags passed in onCreate keep images loading during a slow
	 * scroll and pause them during a fling.
	 */
	private PauseOnScrollListener listener;
	
	private int width;
	private int height;

	/**
	 * Scratch bean for the channel parser; each loop pass assigns a new DataBean, so entries
	 * already in the list are not overwritten.
	 */
	private DataBean module;
	/**
	 * URIs that have already faded in once; AnimateFirstDisplayListener checks and extends it so a
	 * reloaded image appears without animating again.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	public VodFragment(){
		
	}
	public VodFragment(String module_id) {
		super(module_id);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stub, empty-URI and failure images are all default_bg, and RGB_565 uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_bg)
				.showImageForEmptyUri(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		listener = new PauseOnScrollListener(loader, false, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.mInflater = inflater;
		this.mContentView = inflater.inflate(R.layout.vod, null);
		
		initHeader(getString(R.string.tab_label_vod));
		
		// Only the channel page is fetched here, matching the pager's start on page 1; the program
		// page waits until it is selected.
		loadChannels();
		
		return mContentView;
	}

	@Override
	public void getViews() {
		mGroup = (RadioGroup) this.mContentView.findViewById(R.id.demand_label_group);
		mProgramBtn = (RadioButton) mContentView.findViewById(R.id.demand_program_label);
		mChannelBtn = (RadioButton) mContentView.findViewById(R.id.demand_channel_label);
		mPager = (BusViewPager) mContentView.findViewById(R.id.demand_pager);
		
		List<View> views = new ArrayList<View>();
		// 加入宝岛周播排行
		View programView = mInflater.inflate(R.layout.pager_item, null);
		mProgramListView = (XListView) programView.findViewById(R.id.listview);
		mProgramRequestLayout = (LinearLayout) programView.findViewById(R.id.request_layout);
		mProgramFailureLayout = (LinearLayout) programView.findViewById(R.id.loading_failure_layout);
		// The header is inflated on its own and added to the program list below before setPrograms
		// sets any adapter, since older ListView versions reject addHeaderView after setAdapter.
		mProgramHeader = mInflater.inflate(R.layout.vod_program_list_header, null);
		// 推荐1的Layout
		mProgramHeaderLayout01 = (LinearLayout) mProgramHeader.findViewById(R.id.header_item_layout01);
		mProgramHeaderLayout02 = (LinearLayout) mProgramHeader.findViewById(R.id.header_item_layout02);
		mProgramHeaderLayout03 = (LinearLayout) mProgramHeader.findViewById(R.id.header_item_layout03);
		mProgramHeaderLayout04 = (LinearLayout) mProgramHeader.findViewById(R.id.header_item_layout04);
		mProgramHeaderLayout05 = (LinearLayout) mProgramHeader.findViewById(R.id.header_item_layout05);
		header_layouts = new ArrayList<LinearLayout>();
		header_layouts.add(mProgramHeaderLayout01);
		header_layouts.add(mProgramHeaderLayout02);
		header_layouts.add(mProgramHeaderLayout03);
		header_layouts.add(mProgramHeaderLayout04);
		header_layouts.add(mProgramHeaderLayout05);
		
		mProgramHeaderText01 = (TextView) mProgramHeader.findViewById(R.id.header_item_name01);
		mProgramHeaderText02 = (TextView) mProgramHeader.findViewById(R.id.header_item_name02);
		mProgramHeaderText03 = (TextView) mProgramHeader.findViewById(R.id.header_item_name03);
		mProgramHeaderText04 = (TextView) mProgramHeader.findViewById(R.id.header_item_name04);
		mProgramHeaderText05 = (TextView) mProgramHeader.findViewById(R.id.header_item_name05);
		header_texts = new ArrayList<TextView>();
		header_texts.add(mProgramHeaderText01);
		header_texts.add(mProgramHeaderText02);
		header_texts.add(mProgramHeaderText03);
		header_texts.add(mProgramHeaderText04);
		header_texts.add(mProgramHeaderText05);
		
		// Two tiles share the width left after 40 dp; at 1080 px and density 3 that is (1080 -
		// 120) / 2 = 480 px wide and 547 px tall.
		width = (Variable.WIDTH - dip2px(40)) / 2;
		height = (int) (width * 1.14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Only the first header tile's parent gets this explicit size; the other four keep their
		// layout sizes.
		mProgramHeader.findViewById(R.id.header_item_parent01).setLayoutParams(params);
		mProgramListView.addHeaderView(mProgramHeader);
		views.add(programView);
		
		// 加入周播频道
		View channelView = mInflater.inflate(R.layout.pager_item, null);
		mChannelListView = (XListView) channelView.findViewById(R.id.listview);
		mChannelRequestLayout = (LinearLayout) channelView.findViewById(R.id.request_layout);
		mChannelFailureLayout = (LinearLayout) channelView.findViewById(R.id.loading_failure_layout);
		views.add(channelView);
		
		// 对Pager进行设置
		mPager.setAdapter(new MyPagerAdapter(views));
		// Page 1 is the channel page, so the tab opens on channels.
		mPager.setCurrentItem(1);
	}

	@Override
	public void setListeners() {
		// 监听RadioGroup，选择对应点播模板
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked button moves the pager; onPageSelected below checks the matching
				// button, keeping both in sync whichever one the user touches.
				switch (checkedId) {
				case R.id.demand_program_label:
					mPager.setCurrentItem(0);
					break;
				case R.id.demand_channel_label:
					mPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		// Pager的切换
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mProgramBtn.setChecked(true);
					// A null adapter means no program data has been shown yet, so selecting the
					// page again retries the fetch until something is displayed.
					if(mProgramAdapter == null){
						loadPrograms();
					}
					break;
				case 1:
					mChannelBtn.setChecked(true);
					if(mChannelAdapter == null){
						loadChannels();
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// XListView的滚动停止与滚动中的设定
		mProgramListView.setOnScrollListener(listener);
		mChannelListView.setOnScrollListener(listener);
		// 设置刷新加载
		mProgramListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				loadPrograms();
			}

			@Override
			public void onLoadMore() {}
			
		});
		mChannelListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				loadChannels();
			}

			@Override
			public void onLoadMore() {}
			
		});
		
		mProgramFailureLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Swapping the failure layout for the request layout shows the loading state again
				// before the retry.
				mProgramFailureLayout.setVisibility(View.GONE);
				mProgramRequestLayout.setVisibility(View.VISIBLE);
				loadPrograms();
			}
			
		});
		
		mChannelFailureLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mChannelFailureLayout.setVisibility(View.GONE);
				mChannelRequestLayout.setVisibility(View.VISIBLE);
				loadChannels();
			}
			
		});
	}
	
	/**
	 * 宝岛周播排行页面数据访问
	 */
	private void  loadPrograms() {
		final String url = Util.getUrl("column.php", null);
		Log.d("abc", "url = " + url);
		// The toast does not stop the request, so cached data below can still be shown offline.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		// Cached JSON for the same URL is shown at once with its saved time, before the network
		// reply arrives.
		DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(dbListBean != null){
			String json = dbListBean.getData();
			setPrograms(json, dbListBean.getSave_time());
		}
		fh.get(url, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				// The fresh reply is cached under the URL before display, so the next load can
				// show it immediately.
				Util.save(fdb, DBListBean.class, t, url);
				setPrograms(t, System.currentTimeMillis() + "");
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// On failure the spinner and refresh indicator stop, but any cached data already
				// shown stays; the error toast only appears when a connection exists.
				mProgramRequestLayout.setVisibility(View.GONE);
				mProgramListView.stopRefresh();
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
			}
		});
	}
	/** 访问数据成功后的对点播列表的设定*/
	private void setPrograms(String json, String lastRefreshTime){
		// Runs for both cached and fresh data, so a second call simply rebuilds the header and
		// list from the newer JSON.
		mProgramRequestLayout.setVisibility(View.GONE);
		mProgramListView.stopRefresh();
		mProgramListView.setRefreshTime(lastRefreshTime);
		
		try {
			// Any parse failure makes programs null, and the guard below then leaves the current
			// screen untouched.
			programs = parseData(json);
		} catch (Exception e1) {
			programs = null;
		}
		// 如果一条数据都没有，那么什么也不做
		if(programs != null && programs.size() > 0){
			int size = header_layouts.size();
			// Each pass takes index 0 because the previous entry was removed; with 12 entries,
			// five go to the header and 7 remain for the rows.
			for(int i = 0; i < size && programs.size() > 0; i++){
				// 前几条数据放到Header推荐中，并从列表数据中移除
				final DataBean bean = (DataBean) programs.get(0);
				header_texts.get(i).setText(bean.getTitle());
				// The "color" field must be a string Color.parseColor accepts, such as "#RRGGBB".
				header_layouts.get(i).setBackgroundColor(Color.parseColor(bean.getTheme()));
				mProgramHeader.findViewById(childs[i]).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, VodDetailActivity.class);
						intent.putExtra("id", bean.getDataId());
						intent.putExtra("name", bean.getTitle());
						getActivity().startActivity(intent);
					}
				});
				
				programs.remove(0);
	   	    }
			
			mProgramFailureLayout.setVisibility(View.GONE);
			// A new adapter is built on every call, so the list always reflects the entries left
			// after the header took its share.
			mProgramAdapter = new ProgramAdapter(programs);
			mProgramListView.setAdapter(mProgramAdapter);
			// Everything arrives in one reply, so the load-more footer is switched off.
			mProgramListView.setPullLoadEnable(false);
			
		}
	} 
		
	/**
	 * 得到周播频道，并为其填充数据
	 */
	private void loadChannels(){
		String url = Util.getUrl("ccolumn.php", null);
		// As with programs, the offline toast does not cancel the request.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		fh.get(url, new AjaxCallBack<String>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String t) {
				mChannelListView.stopRefresh();	
				mChannelListView.setRefreshTime(System.currentTimeMillis() + "");
				mChannelRequestLayout.setVisibility(View.GONE);

				try {
					JSONArray ja = new JSONArray(t);
					// The list is created before the loop, so if a later entry throws, the entries
					// parsed up to that point are still shown.
					channels  = new ArrayList<Serializable>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject json = ja.getJSONObject(i);
						module = new DataBean();
						module.setDataId(JsonUtil.parseJsonBykey(json, "id"));
						module.setName(JsonUtil.parseJsonBykey(json, "name"));
						String img_url = null;
						try {
							// The icon URL is host, dir, filepath and filename joined with no
							// separator; any missing key leaves the icon null.
							JSONObject obj = json.getJSONObject("icon_1").getJSONObject("default");
							img_url = obj.getString("host") + obj.getString("dir") + obj.getString("filepath") + obj.getString("filename");
						} catch (Exception e) {
							img_url = null;
						}
						module.setIcon(img_url);
						channels.add(module);
					}
				} catch (Exception e) {
				}
				
				// An empty or unparsable reply changes nothing, leaving the previous list on
				// screen.
				if(channels != null && channels.size() > 0){
					mChannelFailureLayout.setVisibility(View.GONE);
					// After the first load, the existing adapter gets the new list and is notified
					// instead of being replaced.
					if (mChannelAdapter == null) {
						mChannelAdapter = new ChannelAdapter(channels);
						mChannelListView.setAdapter(mChannelAdapter);
					}else{
						mChannelAdapter.list = channels;
						mChannelAdapter.notifyDataSetChanged();
					}
					mChannelListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Unlike the program page, the channel list has no cached data to fall back on, so
				// the page keeps whatever it showed before.
				mChannelListView.stopRefresh();
				mChannelRequestLayout.setVisibility(View.GONE);
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	/**
	 * 点播的解析<br>
	 * 周播排行
	 */
	private ArrayList<Serializable> parseData(String json) throws Exception {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
			// Throws at once if the reply is not a JSON array, which setPrograms turns into a null
			// list.
			JSONArray content = new JSONArray(json);
			int len = content.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = content.getJSONObject(i);
				DataBean bean = new DataBean();
				bean.setDataId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setTitle(JsonUtil.parseJsonBykey(object, "name"));
				// Missing icon or color fields are swallowed so one incomplete entry still makes a
				// bean; an empty theme would then fail in Color.parseColor when drawn.
				try {
					bean.setIcon(JsonUtil.parseJsonBykey(object, "index_pic"));
				} catch (Exception e) {
				}
				try {
					bean.setTheme(JsonUtil.parseJsonBykey(object, "color"));
				} catch (Exception e) {}
				
				// 获取各个点播列表图片信息
				try {
					// Builds the list picture URL the same way the channel icon is built, by
					// concatenating the four parts of icon_1.default.
					JSONObject icon = object.getJSONObject("icon_1").getJSONObject("default");
					StringBuffer indexpic=new StringBuffer();
					indexpic.append(JsonUtil.parseJsonBykey(icon, "host"));
					indexpic.append(JsonUtil.parseJsonBykey(icon, "dir"));
					indexpic.append(JsonUtil.parseJsonBykey(icon, "filepath"));
					indexpic.append(JsonUtil.parseJsonBykey(icon, "filename"));
					bean.setIndexpic(indexpic.toString());
				} catch (Exception e) {
					Log.d("cz", "VodFragment parseData e = " + e);
				}
				list.add(bean);
			}
		return list;
	}
	
	
	/**
	 * 周播频道的数据适配器 <br>
	 * 
	 */
	private class ChannelAdapter extends BaseAdapter {
		/**
		 * Package-visible so loadChannels can swap in a refreshed list before calling
		 * notifyDataSetChanged.
		 */
		ArrayList<Serializable> list;
		/**
		 * Shadows the fragment's scroll listener; this one is the image-loading listener passed to
		 * displayImage.
		 */
		private AnimateFirstDisplayListener listener;
		
		public ChannelAdapter(ArrayList<Serializable> list) {
			this.list = list;
			this.listener = new AnimateFirstDisplayListener();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 because clicks are wired per view inside getView rather than
			// through the list's item listeners.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			convertView = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.vod_channel_list_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.item_logo);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);		
				holder.gridView =  (GridView)convertView.findViewById(R.id.item_gridview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each row shows one channel: its name, its icon scaled to 120 by 120 through Util,
			// and a grid of its sub-columns.
			final DataBean bean = (DataBean) list.get(position);
			final String name = bean.getName();
			holder.name.setText(name);
			loader.displayImage(Util.getImageUrlByWidthHeight(
					bean.getIcon(),
					120,
					120), holder.img,
					options, listener);
			final String id = bean.getDataId();
			
			// Only the icon opens the channel's detail page; the name text has no click handler.
			holder.img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					    Intent intent = new Intent(getActivity(),VodDetailActivity.class);
					    intent.putExtra("id",id);
					    intent.putExtra("name", name);
						startActivity(intent);
				}
				
			});
			
			final ViewHolder holder1 = holder;   //final 这个东西实挺坑
			// Each row asks the server for the sub-columns of its channel id, then fills that
			// row's grid when the reply arrives.
			String channelUrl = Util.getUrl("sub_column.php?fid="+ id, null);
			fh.get(channelUrl, new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					if(!TextUtils.isEmpty(t)){
						JSONArray jsonArray;
						final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
						int len =0;
						// If an entry lacks "id" or "name", parsing stops there and the grid shows
						// only the entries read so far.
						try {
							jsonArray = new JSONArray(t);
							len = jsonArray.length();
							for (int i = 0; i < len; i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								HashMap<String, String> sub = new HashMap<String, String>();
								sub.put("id", jsonObject.getString("id"));
								sub.put("name", jsonObject.getString("name"));
								data.add(sub);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						SimpleAdapter simpleAdapter = new SimpleAdapter(mContext,
								data,
								R.layout.vod_channel_list_item_sub,
								new String[]{"name"},
								new int[]{R.id.item_name}){
							@Override
							public long getItemId(int position) {
								// Turns the sub-column's "id" string into the long that GridView
								// passes as the id argument of onItemClick.
								return Long.parseLong(((HashMap) getItem(position)).get("id").toString());
							}
						};
						holder1.gridView.setAdapter(simpleAdapter);
                        
						// Rows of two, rounded up: 5 sub-columns give 5 / 2 + 1 = 3 lines.
						final int line;
						if(len % 2 == 0){
							line = len / 2;
						}else{
							line = len / 2 + 1;
						}
						// Height is 55 pixels per line, so 3 lines give a 165 px grid; len comes
						// from the array length even when parsing stopped early.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line * 55);
						holder1.gridView.setLayoutParams(params);
						holder1.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent1 = new Intent(getActivity(), VodDetailActivity.class);
								// The id argument here is the value produced by getItemId above,
								// turned back into a string for the extra.
								intent1.putExtra("id", id + "");
								String name1 = data.get(position).get("name");
								intent1.putExtra("name", name1);
								startActivity(intent1);
							}
							
						});
					}		
				}
				
				// A failed sub-column request leaves the grid empty with no message.
				@Override
				public void onFailure(Throwable t, String strMsg) {
					
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 点播列表的数据适配器 <br>
	 * 
	 */
	private class ProgramAdapter extends BaseAdapter {
		private ArrayList<Serializable> list;
		/**
		 * Per-tile width in pixels, computed once when the adapter is built.
		 */
		private int width;
		
		public ProgramAdapter(ArrayList<Serializable> list) {
			this.list = list;
			// Four tiles share the width left after 60 dp of margins, e.g. 1080 px at density 3
			// gives (1080 - 180) / 4 = 225 px.
			this.width = (Variable.WIDTH - dip2px(60)) / 4;
		}

		@Override
		public int getCount() {
			// 相隔4个添加一行
			return (list.size() + 3) / 4;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.vod_program_list_item, null);

				holder = new ViewHolder();
				// 用于自适应设置
				holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout01);
				holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout02);
				holder.mLayout03 = (LinearLayout) convertView.findViewById(R.id.item_layout03);
				holder.mLayout04 = (LinearLayout) convertView.findViewById(R.id.item_layout04);
				holder.mName01 = (TextView) convertView.findViewById(R.id.item_name01);
				holder.mName02 = (TextView) convertView.findViewById(R.id.item_name02);
				holder.mName03 = (TextView) convertView.findViewById(R.id.item_name03);
				holder.mName04 = (TextView) convertView.findViewById(R.id.item_name04);
				
				holder.mChild01 = (LinearLayout) convertView.findViewById(R.id.item_child01);
				holder.mChild02 = (LinearLayout) convertView.findViewById(R.id.item_child02);
				holder.mChild03 = (LinearLayout) convertView.findViewById(R.id.item_child03);
				holder.mChild04 = (LinearLayout) convertView.findViewById(R.id.item_child04);
		
				holder.mParent01 = (FrameLayout)convertView.findViewById(R.id.item_parent01);
				holder.mParent02 = (FrameLayout)convertView.findViewById(R.id.item_parent02);
				holder.mParent03= (FrameLayout) convertView.findViewById(R.id.item_parent03);
				holder.mParent04= (FrameLayout) convertView.findViewById(R.id.item_parent04);
						
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row position p covers entries 4p to 4p + 3; the click listeners capture these
			// indexes, not the beans.
			final int index01 = position * 4;
			final int index02 = position * 4 + 1;
			final int index03 = position * 4 + 2;
			final int index04 = position * 4 + 3;
			
			// Every tile gets the same size and the 1.14 height ratio used by the header tiles.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (1.14 * width));
			holder.mParent01.setLayoutParams(params);
			holder.mParent02.setLayoutParams(params);
			holder.mParent03.setLayoutParams(params);
			holder.mParent04.setLayoutParams(params);
			
			
			// A recycled row may come from a short last row with tiles hidden.
			holder.mLayout02.setVisibility(View.VISIBLE);
			holder.mLayout03.setVisibility(View.VISIBLE);
			holder.mLayout04.setVisibility(View.VISIBLE);
			// position equals size / 4 only on a partly filled last row; with 7 entries it is row
			// 1, holding 7 % 4 = 3 tiles.
			if (position == list.size() / 4) {
				// 在这里处理点播列表中item显示中，只有1个，2个，3个的自适应
				if (list.size() % 4 == 0) {// 刚好每市4个
					DataBean bean01 = (DataBean) list.get(index01);
					DataBean bean02 = (DataBean) list.get(index02);
					DataBean bean03 = (DataBean) list.get(index03);
					DataBean bean04 = (DataBean) list.get(index04);
					holder.mName01.setText(bean01.getTitle());
					holder.mName02.setText(bean02.getTitle());
					holder.mName03.setText(bean03.getTitle());
					holder.mName04.setText(bean04.getTitle());
					holder.mLayout01.setBackgroundColor(Color.parseColor(bean01.getTheme()));
					holder.mLayout02.setBackgroundColor(Color.parseColor(bean02.getTheme()));
					holder.mLayout03.setBackgroundColor(Color.parseColor(bean03.getTheme()));
					holder.mLayout04.setBackgroundColor(Color.parseColor(bean04.getTheme()));
				} else if (list.size() % 4 == 3) {
					DataBean bean01 = (DataBean) list.get(index01);
					DataBean bean02 = (DataBean) list.get(index02);
					DataBean bean03 = (DataBean) list.get(index03);
					holder.mName01.setText(bean01.getTitle());
					holder.mName02.setText(bean02.getTitle());
					holder.mName03.setText(bean03.getTitle());
					holder.mLayout01.setBackgroundColor(Color.parseColor(bean01.getTheme()));
					holder.mLayout02.setBackgroundColor(Color.parseColor(bean02.getTheme()));
					holder.mLayout03.setBackgroundColor(Color.parseColor(bean03.getTheme()));
					holder.mLayout04.setVisibility(View.GONE);
				} else if (list.size() % 4 == 2) {
					DataBean bean01 = (DataBean) list.get(index01);
					DataBean bean02 = (DataBean) list.get(index02);
					holder.mName01.setText(bean01.getTitle());
					holder.mName02.setText(bean02.getTitle());
					holder.mLayout01.setBackgroundColor(Color.parseColor(bean01.getTheme()));
					holder.mLayout02.setBackgroundColor(Color.parseColor(bean02.getTheme()));
					holder.mLayout03.setVisibility(View.GONE);
					holder.mLayout04.setVisibility(View.GONE);
				} else {
					DataBean bean01 = (DataBean) list.get(index01);
					holder.mName01.setText(bean01.getTitle());
					holder.mLayout01.setBackgroundColor(Color.parseColor(bean01.getTheme()));
					holder.mLayout02.setVisibility(View.GONE);
					holder.mLayout03.setVisibility(View.GONE);
					holder.mLayout04.setVisibility(View.GONE);
				}
			} else {
				DataBean bean01 = (DataBean) list.get(index01);
				DataBean bean02 = (DataBean) list.get(index02);
				DataBean bean03 = (DataBean) list.get(index03);
				DataBean bean04 = (DataBean) list.get(index04);
				holder.mName01.setText(bean01.getTitle());
				holder.mName02.setText(bean02.getTitle());
				holder.mName03.setText(bean03.getTitle());
				holder.mName04.setText(bean04.getTitle());
				holder.mLayout01.setBackgroundColor(Color.parseColor(bean01.getTheme()));
				holder.mLayout02.setBackgroundColor(Color.parseColor(bean02.getTheme()));
				holder.mLayout03.setBackgroundColor(Color.parseColor(bean03.getTheme()));
				holder.mLayout04.setBackgroundColor(Color.parseColor(bean04.getTheme()));
			}
			
			// Listeners are set again on every getView call, so a recycled row always opens the
			// entries of its current position.
			holder.mChild01.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// getActivity is null once the fragment is detached, and the click is then
					// ignored instead of starting an activity.
					if(getActivity() == null){
						return;
					}
					DataBean bean01 = (DataBean) list.get(index01);
					// 点击这里转到具体的点播列表
					Intent intent = new Intent(mContext, VodDetailActivity.class);
					intent.putExtra("id", bean01.getDataId());
					intent.putExtra("name", bean01.getTitle());
					getActivity().startActivity(intent);
				}
				
			});
			
			holder.mChild02.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(getActivity() == null){
						return;
					}
					DataBean bean02 = (DataBean) list.get(index02);
					// 点击这里转到具体的点播列表
					Intent intent = new Intent(mContext, VodDetailActivity.class);
					intent.putExtra("id", bean02.getDataId());
					intent.putExtra("name", bean02.getTitle());
					getActivity().startActivity(intent);
				}
				
			});
			
			holder.mChild03.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(getActivity() == null){
						return;
					}
					DataBean bean03 = (DataBean) list.get(index03);
					// 点击这里转到具体的点播列表
					Intent intent = new Intent(mContext, VodDetailActivity.class);
					intent.putExtra("id", bean03.getDataId());
					intent.putExtra("name", bean03.getTitle());
					getActivity().startActivity(intent);
				}
				
			});
			
			holder.mChild04.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(getActivity() == null){
						return;
					}
					DataBean bean04 = (DataBean) list.get(index04);
					// 点击这里转到具体的点播列表
					Intent intent = new Intent(mContext, VodDetailActivity.class);
					intent.putExtra("id", bean04.getDataId());
					intent.putExtra("name", bean04.getTitle());
					getActivity().startActivity(intent);
				}
				
			});
			
			return convertView;
		}
	}
	
	/**
	 * 为了避免一个函数的方法过长，合理的避免一个函数中函数重复利用，定义一个ViewHolder的类<br>
	 * 因此，我们把GridView和Layout的共同属性封装到ViewHolder中来实现
	 */
	static class ViewHolder{
		// 相同的属性，把他们转到ViewHolder中来
		TextView name;
		ImageView img;
		
		// 周播频道部分
		GridView gridView;
		
		// 针对点播列表部分
		// 为了确保1行放四个栏目的图片，把相应属性封装在ViewHolder中来
		TextView mName01;
		TextView mName02;
		TextView mName03;
		TextView mName04;
		LinearLayout mLayout01;
		LinearLayout mLayout02;
		LinearLayout mLayout03;
		LinearLayout mLayout04;
		LinearLayout mChild01;//给每个点播列表加上可以点击的layout
		LinearLayout mChild02;
		LinearLayout mChild03;
		LinearLayout mChild04;
		FrameLayout mParent01;
		FrameLayout mParent02;
		FrameLayout mParent03;
		FrameLayout mParent04;
		
		
	}
	
	
	/**
	 * 图片加载的动画显示监听器
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record, so a failed URI still fades in
			// once it finally loads.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}

		}
	}

	//将dp转为px
	private int dip2px(float dipValue) {
		// Returns 0 when detached, so widths computed then use the full Variable.WIDTH with no
		// margin taken off.
		if(getActivity() == null){
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Adding 0.5 rounds to the nearest pixel: 40 dp at density 3 gives 120.5, cast to 120.
		return (int) (metrics.density * dipValue + 0.5f);
	}
}
