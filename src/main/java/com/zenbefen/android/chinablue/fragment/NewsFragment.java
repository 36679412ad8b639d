/*
 * Shows news in columns: a horizontal strip with one radio button per column sits above a
 * ViewPager that has one list page per column. loadTag reads the column list from cache and then
 * from the network. Each time the list parses as non-empty, setTagView rebuilds the buttons and
 * pages and stores each page's list, request layout and failure layout in maps keyed by column id.
 * A column's articles load 500 ms after the column is selected, through mLoadDataHandler, first
 * from cache and then from the network. url_idMap turns each request URL back into its column id
 * so callbacks find the right views. Checking a button and changing the page drive each other.
 */
package com.zenbefen.android.chinablue.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.chinablue.activity.NewsDetailActivity;
import com.zenbefen.android.chinablue.adapter.MyPagerAdapter;
import com.zenbefen.android.chinablue.base.BaseFragment;
import com.zenbefen.android.chinablue.bean.DBListBean;
import com.zenbefen.android.chinablue.bean.DataBean;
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
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class NewsFragment extends BaseFragment {

	private RadioGroup mGroup;
	private HorizontalScrollView mHorizontalScrollView;
	private ViewPager mPager;

	/**
	 * Keyed by column id; the three view maps are filled together in setTagView.
	 */
	private Map<String, XListView> mListMap = new HashMap<String, XListView>();
	/**
	 * Maps each article request URL to its column id, so a callback that only has the URL can find
	 * that column's views and adapter.
	 */
	private Map<String, String> url_idMap = new HashMap<String, String>();// 用来判断adapter是哪个
	private Map<String, NewsListAdapter> mAdapterMap = new HashMap<String, NewsListAdapter>();
	private Map<String, LinearLayout> mRequestLayoutMap = new HashMap<String, LinearLayout>();
	private Map<String, LinearLayout> mFailureLayoutMap = new HashMap<String, LinearLayout>();

	private DisplayImageOptions options;
	private PauseOnScrollListener listener;// 控制在ListView快速滑动的时候暂停下载图片

	/**
	 * Column beans in button order; index i is both the button's view id and its page position.
	 */
	private ArrayList<Serializable> tags;
	private ArrayList<RadioButton> btns;

	/**
	 * Shared by every column's adapter, so an image fades in once however many columns show it.
	 */
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	public NewsFragment(){
		super();
	}
	
	public NewsFragment(String module_id) {
		super(module_id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The loader keeps working during a normal scroll and pauses during a fling.
		listener = new PauseOnScrollListener(loader, false, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.news, null);

		initHeader(getString(R.string.tab_label_news));

		// When a cached column list exists, the strip and pages are built before this method
		// returns, and built again when the network answer arrives.
		loadTag();
		return mContentView;
	}

	@Override
	public void getViews() {
		this.mGroup = (RadioGroup) mContentView.findViewById(R.id.news_label_group);
		this.mHorizontalScrollView = (HorizontalScrollView) mContentView.findViewById(R.id.scroll_view);
		this.mPager = (ViewPager) mContentView.findViewById(R.id.pager);
	}

	public void setListeners() {

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is used as a page index, which holds because setTagView gives each
				// button an id equal to its index.
				mPager.setCurrentItem(checkedId);
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				
				// Checking the button calls onCheckedChanged, which asks for the same page again.
				btns.get(position).setChecked(true);

				// 该栏目还没有数据时，延迟500ms后加载
				NewsListAdapter adapter = mAdapterMap.get(((DataBean) tags.get(position))
						.getDataId());
				// An adapter is stored only after non-empty data, so an empty or failed column is
				// loaded again on each visit.
				if (adapter == null) {
					Message msg = new Message();
					msg.obj = ((DataBean) tags.get(position)).getDataId();
					mLoadDataHandler.sendMessageDelayed(msg, 500);
				}
				
				
				scrollHorizontalScrollView(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
		});
	}

	// 加载栏目数据
	private void loadTag() {

		// This URL is also the cache key for Util.find and Util.save.
		final String url = Util.getUrl("newscolumn.php",null);
		
		// Offline only shows a toast; the cache read and the request still go ahead.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		//读取数据库数据
		String result = null;
		// With no cached copy, result stays null; any exception from parsing is swallowed and the
		// strip is left as it was.
		DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (dbListBean!=null) {
			result = dbListBean.getData();
		}
		try {
			tags = JsonUtil.getDataJsonArrayList(result);
			if (tags != null && tags.size() > 0) {
				mHorizontalScrollView.setVisibility(View.VISIBLE);
				setTagView();
			} else {
				mHorizontalScrollView.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
		}
		
		//http访问
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				Util.save(fdb, DBListBean.class, t, url);
				try {
					tags = JsonUtil.getDataJsonArrayList(t);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tags != null && tags.size() > 0) {
					mHorizontalScrollView.setVisibility(View.VISIBLE);
					setTagView();
				} else {
					mHorizontalScrollView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		});
	}

	private void setTagView() {
		// All buttons and pages are recreated. The adapters are dropped so that each new page loads
		// when chosen; the other maps' entries for the same column id are overwritten.
		mGroup.removeAllViews();
		mAdapterMap.clear();
		List<View> views = new ArrayList<View>();

		btns = new ArrayList<RadioButton>();

		// Callers reach this only when tags is non-empty, which tags.get(0) below relies on.
		final int size = tags.size();
		for (int i = 0; i < size; i++) {

			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.news_tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
			// dip2px gives 0 when the fragment is detached, so the buttons then get no margin or
			// padding.
			params.setMargins(dip2px(10), 0, dip2px(10), 0);
			rb.setPadding(dip2px(10), 0, dip2px(10), 0);
			rb.setLayoutParams(params);

			mGroup.addView(rb);

			btns.add(rb);
			// The id must equal the index, since onCheckedChanged passes it straight to
			// setCurrentItem.
			rb.setId(i);

			DataBean dataBean = (DataBean) tags.get(i);
			rb.setText(dataBean.getName());

			View view = mInflater.inflate(R.layout.pager_item, null);

			final XListView xListView = (XListView) view
					.findViewById(R.id.listview);
			
			final LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			final LinearLayout failureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);

			views.add(view);

			mListMap.put(dataBean.getDataId(), xListView);
			mRequestLayoutMap.put(dataBean.getDataId(), requestLayout);
			mFailureLayoutMap.put(dataBean.getDataId(), failureLayout);
		}

		// Pages are added in button order, so button i and page i belong to the same column.
		MyPagerAdapter adapter = new MyPagerAdapter(views);
		mPager.setAdapter(adapter);

		// 延迟500ms选中第一个栏目
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checking the first button also sets the pager to page 0 through
				// onCheckedChanged.
				btns.get(0).setChecked(true);

			}
		}, 500);
		// 延迟500ms加载第一个栏目的数据
		final Message msg = new Message();
		msg.obj = ((DataBean) tags.get(0)).getDataId();
		mLoadDataHandler.sendMessageDelayed(msg, 500);
	}
	
	// 收到栏目ID后加载该栏目的数据
	private Handler mLoadDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadDataFromDB(msg.obj + "");
		};
	};
	
	/**
	 * 读取数据库中的数据
	 * @param id 栏目ID
	 */
	private void loadDataFromDB(String id) {

		final String url = Util.getUrl("newsarticle.php?column_id="+id,null);
		// Must be recorded before the lookups below, which go from URL to id to view.
		url_idMap.put(url, id);
		
		DBListBean dBListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		// A cached copy is shown at once; the network request always follows.
		if (dBListBean != null) {
			requestLayout.setVisibility(View.GONE);
			loadDataHandler(url,dBListBean.getData(),dBListBean.getSave_time());
		}
		loadData(id);			
	}
	
	/**
	 * http加载数据
	 * @param id 栏目ID
	 */
	private void loadData(String id) {
		
		final String url = Util.getUrl("newsarticle.php?column_id="+id,null);
		url_idMap.put(url, id);
		
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// Looked up before the request so the callback hides this column's layout even if the maps
		// change meanwhile.
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		fh.get(url, new AjaxCallBack<String>() {

			// The URL passed to this callback is used for saving and for the map lookups, so it
			// has to match the key stored in url_idMap.
			@Override
			public void onSuccess(String t,String url) {
				requestLayout.setVisibility(View.GONE);
				Util.save(fdb, DBListBean.class, t, url);
				loadDataHandler(url,t,System.currentTimeMillis()+"");
			}

			@Override
			public void onFailure(Throwable t, String strMsg,String url) {
				requestLayout.setVisibility(View.GONE);
				// Nothing to list: this stops the pull and installs the column's listeners.
				loadDataHandler(url, null, null);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} 
			}
		});
	}

	/**
	 * 对返回的数据进行处理，并设置给ListView适配器
	 * @param url 请求的url
	 * @param t 返回的字符串
	 * @param refresh_time 刷新时间
	 */
	private void loadDataHandler(final String url,String t,String refresh_time){
		
		// All three views are found through URL to column id to view, so url_idMap must already
		// hold this URL.
		XListView listView = mListMap.get(url_idMap.get(url));
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		final LinearLayout failureLayout = mFailureLayoutMap.get(url_idMap.get(url));
		
		listView.stopRefresh();
		// Kept local, so null or unreadable text leaves the column's current adapter in place.
		ArrayList<Serializable> items = null;
		try {
			items = JsonUtil.getDataJsonArrayList(t);
		} catch (Exception e) {
		}
		if (items != null && items.size() > 0) {
			failureLayout.setVisibility(View.GONE);
			listView.setRefreshTime(refresh_time);
			NewsListAdapter adapter = new NewsListAdapter(items);
			listView.setAdapter(adapter);
			// Storing the adapter is what later stops onPageSelected from loading this column
			// again.
			mAdapterMap.put(url_idMap.get(url), adapter);
		}
		// Each call installs fresh listeners, replacing those set on this list before.
		listView.setOnScrollListener(listener);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadData(url_idMap.get(url));
			}

			@Override
			public void onLoadMore() {
				loadMoreData(url_idMap.get(url));
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				position--;
				if (position >= 0 && mContext != null) {
					// Reads the column's current adapter, so rows added by load-more can be opened
					// too.
					DataBean dataBean = (DataBean) mAdapterMap.get(
							url_idMap.get(url)).getItem(position);
					Intent intent = new Intent(mContext, NewsDetailActivity.class);
					intent.putExtra("id", dataBean.getDataId());
					mContext.startActivity(intent);
				}
			}
		});
		
		failureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestLayout.setVisibility(View.VISIBLE);
				failureLayout.setVisibility(View.VISIBLE);
				loadData(url_idMap.get(url));
			}
		});		
	}
	
	private void loadMoreData(String id) {
		// Load-more works only once a column has an adapter, since the offset comes from its row
		// count.
		final NewsListAdapter adapter = mAdapterMap.get(id);
		final XListView listView = mListMap.get(id);
		if (adapter != null) {
			// For example, 20 rows already shown gives offset=20, asking for the next page after
			// those rows.
			String url = Util.getUrl("newsarticle.php?column_id="+id+"&offset="+adapter.getCount(),null);
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					listView.stopLoadMore();
					try {
						ArrayList<Serializable> more = JsonUtil.getDataJsonArrayList(t);
						// An empty page or unreadable text turns pull-to-load off for this column.
						if (more != null && more.size() > 0) {
							adapter.addMore(more);
							adapter.notifyDataSetChanged();
						} else {
							listView.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						listView.setPullLoadEnable(false);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					listView.stopLoadMore();
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					} 
				}
			});
		}
	}

	/**
	 * Index of the previously selected tab.
	 */
	private int oldIndex = 0;

	/**
	 * 当选择某个栏目时，根据按钮位置自动滚动到相应位置
	 */
	private void scrollHorizontalScrollView(int position) {

		int[] location = new int[2];
		btns.get(position).getLocationOnScreen(location);

		// The button's left edge in screen pixels.
		int locPosition = location[0];

		// Adds half the width of the selected button, then scrolls by the distance from screen
		// centre. For example, x=800 and width 120 give 860; with WIDTH 1080 the view scrolls by
		// 320.
		locPosition += btns.get(position).getWidth() / 2;

		mHorizontalScrollView.smoothScrollBy(locPosition - Variable.WIDTH / 2, 0);

		// The index of the selected tab, recorded after each scroll.
		oldIndex = position;
	}

	private class NewsListAdapter extends BaseAdapter {

		private ArrayList<Serializable> list;
		private AnimateFirstDisplayListener listener;

		public NewsListAdapter(ArrayList<Serializable> list) {
			this.list = list;
			listener = new AnimateFirstDisplayListener();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the stored bean; the item click handler casts it to DataBean.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return Long.parseLong(((DataBean) list.get(position)).getDataId());
		}

		public void addMore(ArrayList<Serializable> more) {
			// Appends to the list the adapter was built with; callers must then call
			// notifyDataSetChanged.
			this.list.addAll(more);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.home_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.home_list_item_title);
				holder.sub = (TextView) convertView
						.findViewById(R.id.home_list_item_brief);
				holder.preview = (ImageView) convertView
						.findViewById(R.id.home_list_item_preview);
				holder.mark = (ImageView) convertView
						.findViewById(R.id.home_list_item_video_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataBean dataBean = (DataBean) list.get(position);
			holder.title.setText(dataBean.getTitle());
			holder.sub.setText(dataBean.getUpdate_time());

			String isVideo = dataBean.getIs_have_video();
			// Only the exact string "1" shows the video mark; INVISIBLE keeps its space so rows
			// line up.
			if ("1".equals(isVideo)) {
				holder.mark.setVisibility(View.VISIBLE);
			} else {
				holder.mark.setVisibility(View.INVISIBLE);
			}

			loader.displayImage(dataBean.getIndexpic(), holder.preview, options,listener);

			return convertView;
		}

	}
	
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	
	static class ViewHolder {
		TextView title;
		TextView sub;
		ImageView preview;
		ImageView mark;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	private int dip2px(float dpValue) {

		// With no activity there are no display metrics, so every size becomes 0.
		if (getActivity() == null) {
			return 0;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final float scale = metrics.density;
		// Rounds to the nearest pixel: for example, 10 dp at density 3.0 gives 30.5, which becomes
		// 30.
		return (int) (dpValue * scale + 0.5f);
	}
}
