/*
 * Shows the settings screen with the app version, the size of the external image cache and a
 * button that clears the image caches. Three seconds after onCreate, a posted Runnable measures
 * the cache directory through GetFileSize and writes the formatted size to the label. The clear
 * button runs ClearTask only when storage is present; the task shows a progress dialog, clears the
 * disc and memory caches off the main thread, then resets the label to zero bytes.
 */
package com.zenbefen.android.chinablue.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.chinablue.base.BaseActivity;
import com.zenbefen.android.chinablue.utils.Util;
import com.zenbefen.android.chinablue.variety.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

import net.tsz.afinal.bitmap.core2.BitmapCommonUtils;

/**
 * 设置页
 * 
 */
public class SettingActivity extends BaseActivity {
	private ImageView mBackBtn;
	private LinearLayout mClearBtn;
	/**
	 * This field is static, so the last measured size is shared by every instance of the screen.
	 */
	private static String TEMP_FILE_CACHE_SIZE = "0Byte";
	private TextView mCacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		getViews();
		setListeners();
		// The measurement runs on the main thread after a 3000 ms delay, and until then the label
		// keeps its layout text.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				File baseCacheDir = BitmapCommonUtils.getExternalCacheDir(mContext);
				TEMP_FILE_CACHE_SIZE = getSize(baseCacheDir);
				mCacheSize.setText(TEMP_FILE_CACHE_SIZE);
			}
		}, 3000);
	}

	/**
	 * A directory is summed recursively and a single file is read through getFileSizes; any
	 * exception is logged and null is returned.
	 */
	public String getSize(String path) {
		GetFileSize getFileSize = new GetFileSize();
		String size = null;
		try {
			File file = new File(path);
			long c = file.isDirectory() ? getFileSize.getFileSize(file) : getFileSize
					.getFileSizes(file);
			size = getFileSize.formatFileSize(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public String getSize(File file) {
		GetFileSize getFileSize = new GetFileSize();
		String size = null;
		try {
			long c = file.isDirectory() ? getFileSize.getFileSize(file) : getFileSize
					.getFileSizes(file);
			size = getFileSize.formatFileSize(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	private void getViews() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mClearBtn = (LinearLayout) findViewById(R.id.setting_delete_btn);
		mCacheSize = (TextView) findViewById(R.id.setting_cache_size);
		TextView versionName = (TextView) findViewById(R.id.setting_version_name);
		versionName.setText("V " + Util.getVersionName(this));
	}

	private void setListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
			}
		});
		mClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.hasStorage()) {
					showToast("请插入SD卡");
				} else {
					new ClearTask().execute();
				}
			}
		});
	}

	private class ClearTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Clears the disc cache first, then the memory cache, both on the background thread.
			loader.clearDiscCache();
			loader.clearMemoryCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The label is set to "0Byte" without measuring the directory again.
			mCacheSize.setText("0Byte");
			dialog.dismiss();
			showToast("清除完成");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(SettingActivity.this, "正在清除...", "请您稍候");
		}
	}

	public class GetFileSize {
		public long getFileSizes(File f) throws Exception {
			long size = 0;
			// A missing file is created empty and reports 0; an existing file reports the stream's
			// available() count.
			if (f.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(f);
				try {
					size = fis.available();
				} finally {
					fis.close();
				}
			} else {
				f.createNewFile();
				System.out.println("文件不存在");
			}
			return size;
		}

		public long getFileSize(File f) throws Exception {
			long size = 0;
			File flist[] = f.listFiles();
			// Sums each regular file's length and recurses into subdirectories, so directory
			// entries add no bytes of their own.
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
			return size;
		}

		public String formatFileSize(long fileS) {
			DecimalFormat df = new DecimalFormat("#.##");
			String fileSizeString = "";
			// Units step by 1024, and "#.##" keeps at most two decimals, so 1536 gives "1.5KB" and
			// 1500000 gives "1.43MB".
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "Byte";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
			return fileSizeString;
		}

		public long getlist(File f) {// 递归求取目录文件个数
			long size = 0;
			File flist[] = f.listFiles();
			size = flist.length;
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getlist(flist[i]);
					// Each subdirectory is counted once in flist.length, then replaced by its own
					// count, so only files are counted: a file plus a subdirectory holding two
					// files gives 2 + 2 - 1 = 3.
					size--;
				}
			}
			return size;
		}
	}
}
