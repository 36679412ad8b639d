/*
 * Shows a swipeable full-screen gallery: one page per address in the "urls" extra, each image
 * loaded by the global ImageLoader, in a ViewPager fed by MyPagerAdapter, with a 1-based counter
 * beside the total. The library needs ImageLoader to be initialized before displayImage is called.
 */
package com.zenbefen.android.widget.fimg.viewimgs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbefen.android.chinablue.adapter.MyPagerAdapter;
import com.zenbefen.android.widget.fimg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of the "urls" extra full screen, starting at the "position" extra.
 */
public class FImageViewsActivity extends Activity {

	private TextView mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryactivity_layout);

		ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
		int position = getIntent().getIntExtra("position", 0);

		LayoutInflater inflater = getLayoutInflater();
		List<View> views = new ArrayList<View>();
		// The "urls" extra is required, since without it urls is null here; every page is built
		// and its load started at once.
		for (String url : urls) {
			View item = inflater.inflate(R.layout.galleryactivity_item, null);
			ImageView image = (ImageView) item.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(url, image);
			views.add(item);
		}

		mPosition = (TextView) findViewById(R.id.position);
		((TextView) findViewById(R.id.sum)).setText(String.valueOf(urls.size()));

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(views));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages count from 0 and the counter from 1: page 0 shows "1".
				mPosition.setText(String.valueOf(position + 1));
			}
		});
		// For position 0 the current item does not change, so onPageSelected is not called and the
		// counter is set directly; the pager clamps an out-of-range position, and getCurrentItem
		// reports the page it chose.
		pager.setCurrentItem(position);
		mPosition.setText(String.valueOf(pager.getCurrentItem() + 1));
	}
}
