/*
 * Shows a paged list of video entries for the column id passed in the launching Intent, and opens
 * the player for a tapped row. loadData first renders any cached response that Util.find returns
 * for the request url, then fetches the same url; a successful response goes to Util.save and to
 * setData, which turns the JSON into DataBean rows through parseJsonData and installs a new
 * adapter. getMoreData asks for the next page with items.size() as the offset and appends to that
 * same items list, so items must already be set by a load. The request and failure layouts switch
 * around these calls, and tapping the failure layout retries loadData.
 */
package com.zenbefen.android.chinablue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.chinablue.base.BaseActivity;
import com.zenbefen.android.chinablue.bean.DBListBean;
import com.zenbefen.android.chinablue.bean.DataBean;
import com.zenbefen.android.chinablue.utils.JsonUtil;
import com.zenbefen.android.chinablue.utils.Util;
import com.zenbefen.android.chinablue.variety.R;
import com.zenbefen.android.chinablue.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.vov.vitamio.LibsChecker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodDetailActivity extends BaseActivity {

    private MyAdapter adapter;
    private XListView mListView;
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private TextView mTitle;
    private LinearLayout mRequestLayout, mFailureLayout;
    private String id, name, url;
    private ArrayList<Serializable> items;
    private DisplayImageOptions options;
    private ImageView mBackBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check returns false, onCreate stops before setContentView, so no views are
        // bound and no load starts.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        
        setContentView(R.layout.vod_detail);
        // Every thumbnail in MyAdapter.getView uses these options: default_pic stands in while
        // loading, for an empty URI and on failure. RGB_565 uses 2 bytes per pixel instead of
        // ARGB_8888's 4.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_pic)
                .showImageForEmptyUri(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        // getViews has to run first, because setListeners and the title line both use the fields
        // it assigns.
        getViews();
        setListeners();
        
        // 获取传递进来的信息
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        mTitle.setText(name);
        // loadData builds its url from id, so id has to be read from the Intent before this call.
        loadData();
    }

    /**
     * Keeps the list reference it is given rather than a copy, so getMoreData's items.addAll
     * followed by notifyDataSetChanged shows the appended rows.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<Serializable> list;
        AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();

        public MyAdapter(ArrayList<Serializable> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position, not from this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in the tag, so the inflate and
            // findViewById lookups happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.home_list_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.home_list_item_title);
                holder.brief = (TextView) convertView.findViewById(R.id.home_list_item_brief);
                holder.preview = (ImageView) convertView.findViewById(R.id.home_list_item_preview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast holds because parseJsonData is the only source of list entries and it adds
            // only DataBean objects.
            DataBean bean = (DataBean) list.get(position);
            // The title is forced to exactly two lines, so rows keep the same height whether a
            // title is short or long.
            holder.name.setSingleLine(false);
            holder.name.setMaxLines(2);
            holder.name.setLines(2);
            holder.name.setText(bean.getTitle());
            holder.brief.setText(bean.getPublish_time());
            loader.displayImage(bean.getIndexpic(), holder.preview, options, listener);

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView preview;
        TextView name;
        TextView brief;
    }

    private void getViews() {
        mListView = (XListView) findViewById(R.id.listview);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mTitle = (TextView) findViewById(R.id.title_text);
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
    }

    private void setListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button sends a synthetic back-key press through onKeyDown, so it gets
				// the same handling as the hardware back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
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
        
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                getMoreData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row here, so adapter row 0 is position 1; a tap at
                // position 0 gives i = -1 and is ignored.
                int i = position - 1;
                if (i >= 0) {
                    DataBean bean = (DataBean) adapter.getItem(i);
                    Intent intent = new Intent(VodDetailActivity.this, VideoPlayerActivity.class);
                    // These four extras are what VideoPlayerActivity receives; video and pic_url
                    // stay unset when parseJsonData found no matching object.
                    intent.putExtra("id", bean.getDataId());
                    intent.putExtra("title", bean.getTitle());
                    intent.putExtra("url", bean.getVideo());
                    intent.putExtra("pic_url", bean.getIndexpic());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The field url is overwritten on every load and serves as the cache key for both
        // Util.find and Util.save; onSuccess reads the field when the response arrives.
        url = Util.getUrl("vodlist.php?column_id="+id, null);
        Log.d("abc", "url = "+url);
        
        // 先显示缓存
        DBListBean data = (DBListBean) Util.find(fdb, DBListBean.class, url);
        // With a cached copy the spinner is hidden at once and the stale rows show while the
        // network request is still running.
        if (data != null) {
            mRequestLayout.setVisibility(View.GONE);
            setData(data.getData(), data.getSave_time());
        }

        // 检查网络连接状况
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }

        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                // The raw response text is stored under url before parsing, so the next visit's
                // Util.find can show it first.
                Util.save(fdb, DBListBean.class, t, url);
                setData(t, System.currentTimeMillis() + "");
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                // The error toast appears only when connected, because the offline case already
                // got no_connection above.
                if (Util.isConnected())
                    showToast(R.string.error_connection);
                
                // When rows are already showing, from cache or an earlier load, they stay and the
                // failure layout is not shown.
                if (null != items && 0 < items.size())
                    return;
                mFailureLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    private void getMoreData() {
        if (!Util.isConnected()) {
            mListView.stopLoadMore();
            showToast(R.string.no_connection);
            return;
        }

        // The local url shadows the field, so paging never touches the cache key. The offset is
        // the current row count: with 20 rows loaded it asks for offset=20.
        String url = Util.getUrl("vodlist.php?column_id="+id+"&offset="+items.size(), null);
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                mListView.stopLoadMore();
                ArrayList<Serializable> more = null;
                try {
                    more = parseJsonData(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or unparseable page turns pull-to-load-more off for the rest of this
                // activity, since nothing shown here turns it back on.
                if (more == null || more.size() <= 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    items.addAll(more);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                mListView.stopLoadMore();
                if (Util.isConnected())
                    showToast(R.string.error_connection);
            }
        });
    }

    /**
     * 设置数据
     * 
     * @param data
     * @param time
     */
    private void setData(String data, String time) {
        if (data == null)
            return;

        ArrayList<Serializable> list = null;
        try {
            // Any exception from parsing leaves list null, which is then treated the same as an
            // empty result.
            list = parseJsonData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-empty result replaces items and the adapter. An empty one leaves the current
        // rows on screen.
        if (list != null && list.size() > 0) {
            items = list;
            mFailureLayout.setVisibility(View.GONE);
            adapter = new MyAdapter(items);
            mListView.setAdapter(adapter);
        }
    }

    /**
     * Expects a top-level JSON array with one object per row. The publish time keeps only the
     * first 10 characters of pubdate; a shorter or missing value throws and aborts the parse of
     * the whole page, not just that row.
     */
    private ArrayList<Serializable> parseJsonData(String data) throws Exception {
        ArrayList<Serializable> list = new ArrayList<Serializable>();
        JSONArray array = new JSONArray(data);
        int l = array.length();
        for (int i = 0; i < l; i++) {
            JSONObject obj = array.getJSONObject(i);
            DataBean bean = new DataBean();
            
            bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
            bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
            bean.setPublish_time(JsonUtil.parseJsonBykey(obj, "pubdate").substring(0, 10));
            // video
            try {
                // A missing or malformed video object is swallowed, so the row is still added with
                // no video URL; the URL is host + dir + "/" + filepath + filename.
                JSONObject videoObj = obj.getJSONObject("video");
                bean.setVideo(JsonUtil.parseJsonBykey(videoObj, "host")+JsonUtil.parseJsonBykey(videoObj, "dir")+"/"+JsonUtil.parseJsonBykey(videoObj, "filepath")+JsonUtil.parseJsonBykey(videoObj, "filename"));
            } catch (Exception e) {}
            // 缩略图
            try {
                // The thumbnail URL joins host, dir, filepath and filename directly; a failure
                // here leaves indexpic unset, and the loader then shows default_pic.
                JSONObject imgObj = obj.getJSONObject("indexpic");
                bean.setIndexpic(JsonUtil.parseJsonBykey(imgObj, "host")+JsonUtil.parseJsonBykey(imgObj, "dir")+JsonUtil.parseJsonBykey(imgObj, "filepath")+JsonUtil.parseJsonBykey(imgObj, "filename"));
            } catch (Exception e) {}

            list.add(bean);
        }
        return list;
    }
    
    /**
     * Fades a thumbnail in for 300 ms only the first time its URI finishes loading;
     * displayedImages is shared across all rows, so a reused URI appears without animation.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

}
