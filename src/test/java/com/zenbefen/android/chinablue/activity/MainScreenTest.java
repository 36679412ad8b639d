/*
 * Drives MainActivity and SettingActivity under Robolectric against a local server seeded with one
 * item for each tab. The tests cover which tab a module_id opens at start and on a new intent, the
 * cursor slide between tabs, the exit dialog, the settings screen's cache size and cache clearing,
 * and the left-to-right fling that closes a screen. The index arrays are parallel, so index i
 * means the same tab in each of them. assertTab checks every visible sign of the selected tab,
 * then taps the settings button, which consumes one started-activity intent.
 */
package com.zenbefen.android.chinablue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.zenbefen.android.chinablue.ApiSupport;
import com.zenbefen.android.chinablue.application.MainApplication;
import com.zenbefen.android.chinablue.custom.CustomDialog;
import com.zenbefen.android.chinablue.fragment.BCFragment;
import com.zenbefen.android.chinablue.fragment.NewsFragment;
import com.zenbefen.android.chinablue.fragment.VodFragment;
import com.zenbefen.android.chinablue.variety.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import apiserver.ContentApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The main screen's tabs, its exit dialog, the settings screen and the fling back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Gives the news, live and vod tabs one column and article, one channel, one ranking entry,
	 * and one vod channel with a sub column, so each tab's fragment has data to load.
	 */
	private static final String DATA = "{\"columns\":[{\"id\":\"1\",\"name\":\"要闻\"}],"
			+ "\"articles\":[{\"id\":\"101\",\"column_id\":\"1\",\"title\":\"海峡论坛开幕\",\"update_time\":\"2013-05-01 10:00:00\",\"is_have_video\":\"0\"}],"
			+ "\"channels\":[{\"id\":\"1\",\"name\":\"东南卫视\",\"brief\":\"综合\",\"m3u8\":\"http://127.0.0.1:18089/live/1.m3u8\"}],"
			+ "\"ranking\":[{\"id\":\"11\",\"name\":\"排行一\",\"color\":\"#E53935\",\"index_pic\":\"1\"}],"
			+ "\"vod_channels\":[{\"id\":\"21\",\"name\":\"综艺频道\"}],"
			+ "\"sub_columns\":[{\"id\":\"31\",\"fid\":\"21\",\"name\":\"周末欢乐谷\"}]}";

	/**
	 * Tab order is fixed here: 0 is NewsFragment, 1 is BCFragment and 2 is VodFragment. The other
	 * arrays follow this order whatever their resource names say.
	 */
	private static final Class<?>[] FRAGMENTS = { NewsFragment.class, BCFragment.class, VodFragment.class };
	private static final int[] LABELS = { R.id.home_label, R.id.live_label, R.id.news_label };
	private static final int[] TEXTS = { R.id.home_text, R.id.live_text, R.id.news_text };
	private static final int[] LOGOS = { R.id.news_logo, R.id.tv_logo, R.id.vod_logo };
	private static final int[] ICONS = { R.drawable.news_2x, R.drawable.tv_2x, R.drawable.vod_2x };
	private static final int[] ACTIVE_ICONS = { R.drawable.news_active_2x, R.drawable.tv_active_2x, R.drawable.vod_active_2x };
	private static final int[] HEADERS = { R.drawable.top_news, R.drawable.top_tv, R.drawable.top_db };

	/**
	 * Used as the key for one entry in both the ImageLoader disc cache and the memory cache, so
	 * clearing the cache can be seen removing it.
	 */
	private static final String IMAGE = "http://127.0.0.1:18089/img/a.jpg";

	private static ContentApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiSupport.start(DATA);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void moduleIdChoosesTheTabAtStartAndOnNewIntent() {
		// A module_id of tv selects tab 1 before the first assertion.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("module_id", "tv")).setup();
		MainActivity activity = controller.get();
		assertTab(activity, 1);
		// After 500 ms the cursor holds a slide animation. Sampled at 500 ms, it sits at the live
		// label's left edge, which is where tab 1's cursor belongs.
		ApiSupport.run(500);
		Animation slide = activity.findViewById(R.id.cursor).getAnimation();
		assertNotNull("no slide to the opening tab", slide);
		assertEquals(activity.findViewById(R.id.live_label).getLeft(), translateX(slide, 500), 0.5f);

		// An intent without module_id goes back to tab 0, and vod selects tab 2.
		controller.newIntent(new Intent(activity, MainActivity.class));
		assertTab(activity, 0);
		controller.newIntent(new Intent(activity, MainActivity.class).putExtra("module_id", "vod"));
		assertTab(activity, 2);

		// An unknown module keeps the shown tab and its fragment.
		Fragment shown = content(activity);
		// radio matches no tab, so the tab stays at 2 and the content fragment is the same
		// instance, not a new one.
		controller.newIntent(new Intent(activity, MainActivity.class).putExtra("module_id", "radio"));
		assertTab(activity, 2);
		assertSame(shown, content(activity));
	}

	@Test
	public void tappingATabSwitchesItAndSlidesTheCursor() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTab(activity, 0);
		// Lets the opening tab and any slide settle before the taps.
		ApiSupport.run(600);
		// Visits 2, 1 and then 0 starting from tab 0, so the test covers a jump over a tab as well
		// as steps in both directions.
		int[] order = { 2, 1, 0 };
		int from = 0;
		for (int i = 0; i < order.length; i++) {
			View cursor = activity.findViewById(R.id.cursor);
			// Clears the old animation so that getAnimation afterwards can only return the slide
			// this click started.
			cursor.clearAnimation();
			activity.findViewById(LABELS[order[i]]).performClick();
			assertTab(activity, order[i]);
			Animation slide = cursor.getAnimation();
			assertNotNull("no slide to tab " + order[i], slide);
			// At time 0 the slide starts at the previous tab's label, and at 500 ms it reaches the
			// tapped tab's label.
			assertEquals(activity.findViewById(LABELS[from]).getLeft(), translateX(slide, 0), 0.5f);
			assertEquals(activity.findViewById(LABELS[order[i]]).getLeft(), translateX(slide, 500), 0.5f);
			from = order[i];
		}
		// Makes sure the labels were laid out. Otherwise every left edge could be 0 and the slide
		// assertions would pass without testing anything.
		assertTrue(activity.findViewById(LABELS[2]).getLeft() > 0);
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pressBack(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		pressBack(activity);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定", ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertTrue(((MainApplication) activity.getApplication()).isExitApp());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void settingsShowsVersionAndCacheSizeAndGoesBack() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// 1024 bytes at the top level plus 512 bytes in a subfolder, 1536 bytes in all, which must
		// show as 1.5KB (1536 / 1024 = 1.5), so the size includes nested files.
		write(new File(StorageUtils.getCacheDirectory(activity), "a"), 1024);
		write(new File(StorageUtils.getCacheDirectory(activity), "d/b"), 512);
		TextView size = (TextView) activity.findViewById(R.id.setting_cache_size);
		assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.setting_version_name)).getText().toString());
		// At 2.5 s the size is still blank. After a further 0.6 s it is shown, so the text appears
		// between 2.5 s and 3.1 s after start.
		ApiSupport.run(2500);
		assertEquals("", size.getText().toString());
		ApiSupport.run(600);
		assertEquals("1.5KB", size.getText().toString());

		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clearingTheCacheNeedsExternalStorage() throws Exception {
		final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final TextView size = (TextView) activity.findViewById(R.id.setting_cache_size);
		// 2048 bytes, which must show as 2KB. The image's disc file and memory entry are then
		// added so the clear can be checked against both caches.
		write(new File(StorageUtils.getCacheDirectory(activity), "x"), 2048);
		File cached = ImageLoader.getInstance().getDiscCache().get(IMAGE);
		write(cached, 10);
		ImageLoader.getInstance().getMemoryCache().put(IMAGE, Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
		// Waits past the delay before the size is shown.
		ApiSupport.run(3100);
		assertEquals("2KB", size.getText().toString());

		// With storage removed, the delete button only shows a toast. No dialog opens, and the
		// size and the cached file stay as they were.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.setting_delete_btn).performClick();
		assertEquals("请插入SD卡", ApiSupport.toastText());
		assertEquals(null, ShadowDialog.getLatestDialog());
		ApiSupport.run(500);
		assertEquals("2KB", size.getText().toString());
		assertTrue(cached.exists());

		// With storage mounted, a ProgressDialog stays up until the clear finishes. After that the
		// size reads 0Byte, a toast appears, and both the image's disc file and its memory entry
		// are gone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.setting_delete_btn).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {

			public boolean done() {
				return !progress.isShowing();
			}
		}));
		assertEquals("0Byte", size.getText().toString());
		assertEquals("清除完成", ApiSupport.toastText());
		assertFalse(cached.exists());
		assertEquals(null, ImageLoader.getInstance().getMemoryCache().get(IMAGE));
	}

	@Test
	public void leftToRightFlingGoesBackExceptOnTheMainScreen() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		fling(setting, 300, 200, 100, 200);
		assertFalse("right to left", setting.isFinishing());
		fling(setting, 100, 100, 250, 400);
		assertFalse("mostly downwards", setting.isFinishing());
		fling(setting, 100, 200, 300, 200);
		assertTrue(setting.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fling(main, 100, 200, 300, 200);
		assertFalse(main.isFinishing());
	}

	private static void assertTab(MainActivity activity, int index) {
		// Gives the fragment transaction 100 ms to commit before the content is read.
		ApiSupport.run(100);
		Fragment fragment = content(activity);
		assertNotNull(fragment);
		assertEquals(FRAGMENTS[index], fragment.getClass());
		for (int i = 0; i < 3; i++) {
			int colour = ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor();
			// The selected tab's text is 0xff87c3e9 and its icon is the active drawable. The other
			// two tabs use 0xffcfd9e3 and the plain icon.
			assertEquals("tab " + i, i == index ? 0xff87c3e9 : 0xffcfd9e3, colour);
			int icon = shadowOf(activity.findViewById(LOGOS[i]).getBackground()).getCreatedFromResId();
			assertEquals("tab " + i, i == index ? ACTIVE_ICONS[i] : ICONS[i], icon);
		}
		// The fragment's own header must carry the tab's header drawable, hide title_line and show
		// a settings button.
		View header = fragment.getView().findViewById(R.id.header_layout);
		assertEquals(HEADERS[index], shadowOf(header.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, header.findViewById(R.id.title_line).getVisibility());
		View setting = header.findViewById(R.id.setting_btn);
		assertTrue(setting.isShown());
		// The tap starts SettingActivity. getNextStartedActivity consumes that intent, so callers
		// that later check started activities see only what follows.
		setting.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
	}

	private static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Reads the cursor's x translation at a given time. It initializes with arbitrary sizes, fixes
	 * the start time at 0, samples the transformation and takes MTRANS_X from its matrix. The
	 * tests read time 0 as the slide's start and 500 as its end.
	 */
	private static float translateX(Animation animation, long time) {
		Transformation transformation = new Transformation();
		animation.initialize(10, 10, 100, 100);
		animation.setStartTime(0);
		animation.getTransformation(time, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	private static void pressBack(Activity activity) {
		// Sends both down and up, because a single event is not a full key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Sends a down, four moves 10 ms apart at quarter steps, and an up at 40 ms. For example, x
	 * from 100 to 300 moves through 150, 200, 250 and 300.
	 */
	private static void fling(Activity activity, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static void write(File file, int bytes) throws Exception {
		// Creates parent folders so that nested paths such as d/b can be written. The file is
		// filled with zero bytes up to the given length.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(new byte[bytes]);
		} finally {
			out.close();
		}
	}
}
