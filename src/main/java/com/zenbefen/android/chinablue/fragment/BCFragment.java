/*
 * Shows one list of entries, each with a name, a brief and a preview image, and opens
 * LivePlayerActivity with the entry's video URL and name when a row is tapped. onCreateView first
 * shows any copy stored under the request URL, then always requests that URL again. Each
 * successful response is saved and replaces the adapter. Pull-to-refresh repeats the request, and
 * load-more is switched off. A preview fades in only the first time its URI is shown in this
 * fragment.
 */
package com.zenbefen.android.chinablue.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.chinablue.activity.LivePlayerActivity;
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
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class BCFragment extends BaseFragment {

	private XListView mListView;

	/**
	 * Holds the last parsed list; if a later parse throws, this keeps its old value and that list
	 * is shown again.
	 */
	private ArrayList<Serializable> items;
	private MyListAdapter adapter;
	
	private DisplayImageOptions options;
	private PauseOnScrollListener listener;//控制在ListView快速滑动的时候暂停下载图片
	
	/**
	 * Shared by every adapter built here, so rebuilding the list after a refresh does not fade the
	 * same images in a second time.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public BCFragment() {
		super();
	}

	public BCFragment(String module_id) {
		super(module_id);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// default_pic stands in while loading, for an empty URI and on failure; RGB_565 stores two
		// bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Lets the image loader keep loading during a normal scroll but pause during a fling.
		listener = new PauseOnScrollListener(loader, false, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.live, null);

		initHeader(getString(R.string.tab_label_bc));

		// Runs after the layout is inflated, because both the cached path and the network path
		// touch the list and the request layout.
		loadDataFromDB();

		return mContentView;
	}

	public void getViews() {
		this.mListView = (XListView) mContentView.findViewById(R.id.listview);
	}

	public void setListeners() {
		mListView.setOnScrollListener(listener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The first row is the list's header.
				position--;
				// Skips the header row and does nothing once the fragment has no context.
				if (position >= 0 && mContext != null) {
					// The adapter's getItem returns null, so the entry is read straight from its
					// list.
					DataBean dataBean = (DataBean) adapter.list.get(position);
					Intent intent = new Intent(mContext, LivePlayerActivity.class);
					intent.putExtra("url", dataBean.getVideo());
					intent.putExtra("title", dataBean.getName());
					mContext.startActivity(intent);
				}
			}
		});
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// The pull indicator is stopped later by loadDataHandler on success or by
				// onFailure.
				loadData();
			}
			
			// Left empty because loadDataHandler turns pull-to-load off each time it sets an
			// adapter.
			@Override
			public void onLoadMore() {
				
			}
		});
		
	// Tapping the failure layout sends the request again.
	mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				loadData();
			}
		});
		
	}

	/**
	 * 读取数据库数据
	 */
	private void loadDataFromDB(){
		// The same URL string is both the cache key for Util.find and the request made in
		// loadData, so the two strings must stay identical.
		String url = Util.getUrl("channel_audio.php?token=YOUR_API_TOKEN",null);
		DBListBean dBListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// A cached copy is shown at once with its saved time; the network request below runs
		// either way.
		if (dBListBean != null) {
			mRequestLayout.setVisibility(View.GONE);
			loadDataHandler(dBListBean.getData(),dBListBean.getSave_time());
		}
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		
		final String url = Util.getUrl("channel_audio.php?token=YOUR_API_TOKEN",null);
		
		// Offline only shows a toast; the request is still sent, and onFailure then skips its
		// second toast because isConnected is false.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t,String url) {
				mRequestLayout.setVisibility(View.GONE);
				Util.save(fdb, DBListBean.class, t, url);
				// The refresh time is the current epoch milliseconds as a decimal string.
				loadDataHandler(t,System.currentTimeMillis()+"");
			}

			@Override
			public void onFailure(Throwable t, String strMsg,String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} 
			}
		});
	}

	/**
	 * 对返回的数据进行处理，并设置给ListView适配器
	 * @param t 返回的字符串
	 * @param refresh_time 刷新时间
	 */
	private void loadDataHandler(String t,String refresh_time){
		// Stopped first so the pull ends even when the data turns out to be empty or unreadable.
		mListView.stopRefresh();
		try {
			items = JsonUtil.getDataJsonArrayList(t);
		} catch (Exception e) {
		}
		// Empty or null data leaves the current adapter and the failure layout as they were.
		if (items != null && items.size() > 0) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			mListView.setRefreshTime(refresh_time);
			adapter = new MyListAdapter(items);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
		}
	}
	
	private class MyListAdapter extends BaseAdapter{

		private ArrayList<Serializable> list;
		private RelativeLayout.LayoutParams params;
		private AnimateFirstDisplayListener listener;
		
		public MyListAdapter(ArrayList<Serializable> list) {
			this.list = list;
			listener = new AnimateFirstDisplayListener();
			// For example, WIDTH 1080 gives a 432 × 324 preview: 40% of the width, with the height
			// at 3/4 of that.
			int width = (int) (Variable.WIDTH * 0.4);
			params = new RelativeLayout.LayoutParams(width , (int)(width*0.75));
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Throws NumberFormatException when an entry's id is not a decimal number.
			return Long.parseLong(((DataBean)list.get(position)).getDataId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of searching for their
			// child views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.live_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.live_list_item_name);
				holder.brief = (TextView) convertView.findViewById(R.id.live_list_item_brief);
				holder.preview = (ImageView) convertView.findViewById(R.id.live_list_item_preview);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			DataBean dataBean = (DataBean)list.get(position);
			holder.name.setText(dataBean.getName());
			
			holder.brief.setText(dataBean.getBrief());
			
			// One params object is shared by every preview in this adapter.
			holder.preview.setLayoutParams(params);
			loader.displayImage(dataBean.getSnap(), holder.preview, options, listener);
			
			return convertView;
		}
		
	}
	
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checks a linked list, so the cost grows with the number of images shown so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	static class ViewHolder{
		TextView name;
		TextView brief;
		ImageView preview;
	}
}
