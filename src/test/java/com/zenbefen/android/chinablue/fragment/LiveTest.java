/*
 * Drives the tv tab in MainActivity and the full-screen LivePlayerActivity under Robolectric. The
 * server reads a temporary JSON file, and write() rewrites that file between steps so the same
 * server can return two channels, an empty list or unparsable text. Player tests call the
 * ShadowVideoView prepared, completion and error listeners by hand, and they advance the main
 * looper with idle() to test the controller's three-second hide and its time and volume controls.
 */
package com.zenbefen.android.chinablue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.chinablue.ApiSupport;
import com.zenbefen.android.chinablue.activity.LivePlayerActivity;
import com.zenbefen.android.chinablue.activity.MainActivity;
import com.zenbefen.android.chinablue.variety.R;
import com.zenbefen.android.chinablue.xlistview.XListView;

import apiserver.ContentApiServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The live tab (module tv) and its full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Two channels, each with a name, a brief and an m3u8 address on the local server. The second
	 * one is the one tapped.
	 */
	private static final String CHANNELS = "{\"channels\":["
			+ "{\"id\":\"1\",\"name\":\"东南卫视\",\"brief\":\"综合频道\",\"snap\":\"\",\"m3u8\":\"http://127.0.0.1:18089/live/1.m3u8\"},"
			+ "{\"id\":\"2\",\"name\":\"海峡卫视\",\"brief\":\"两岸资讯\",\"snap\":\"\",\"m3u8\":\"http://127.0.0.1:18089/live/2.m3u8\"}]}";
	/**
	 * Unparsable JSON, used to make a channel load fail.
	 */
	private static final String BROKEN = "{";

	/**
	 * The file the server reads on each request. Tests rewrite it to change what the next load
	 * returns.
	 */
	private static File data;
	private static ContentApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		data = File.createTempFile("live-data", ".json");
		data.deleteOnExit();
		// Written before the server starts so that it begins with valid data.
		write(CHANNELS);
		server = ApiSupport.start(data);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void liveTabPlaysTappedChannel() {
		// Rewritten because an earlier test may have left BROKEN in the file.
		write(CHANNELS);
		final MainActivity main = startTab();
		assertTrue(ApiSupport.waitShown(main, "海峡卫视"));
		assertTrue(ApiSupport.shownTexts(main.getWindow().getDecorView()).contains("两岸资讯"));
		// Row 0 is the pull-to-refresh header, so position 2 is the second channel.
		ListView list = (ListView) main.findViewById(R.id.listview);
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The tap passes the channel's m3u8 address as url and its name as title, and these are
		// the two extras LivePlayerActivity reads.
		assertEquals("http://127.0.0.1:18089/live/2.m3u8", intent.getStringExtra("url"));
		assertEquals("海峡卫视", intent.getStringExtra("title"));
		// An empty refresh keeps the shown rows, and a tap still opens the shown channel.
		write("{\"channels\":[]}");
		final TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// Starts a pull-to-refresh. The header hint returning to its normal text marks the refresh
		// as finished.
		ApiSupport.pull((XListView) list);
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {

			public boolean done() {
				return hint.getText().toString().equals(main.getString(R.string.xlistview_header_hint_normal));
			}
		}));
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertEquals(intent.getStringExtra("url"), shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		// Built from the intent the tap produced, so the player is tested with the same extras the
		// list sends.
		ActivityController<LivePlayerActivity> player = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
		LivePlayerActivity activity = player.get();
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
		assertEquals("http://127.0.0.1:18089/live/2.m3u8", video.getVideoPath());
		assertEquals("海峡卫视", ((TextView) activity.findViewById(R.id.mediacontroller_title)).getText().toString());
		// The progress view stays visible and the video stays paused until the stream reports that
		// it is prepared.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_progress).getVisibility());
		assertFalse(((VideoView) activity.findViewById(R.id.video)).isPlaying());
		// A null player is enough here. Preparing starts playback and then hides the progress
		// view.
		video.getOnPreparedListener().onPrepared(null);
		assertTrue(((VideoView) activity.findViewById(R.id.video)).isPlaying());
		assertTrue(ApiSupport.waitGone(activity.findViewById(R.id.video_progress)));
		player.pause().stop().destroy();
	}

	@Test
	public void channelListRetriesFromFailureLayoutAndShowsSavedCopyWhenServerFails() {
		// With unparsable data, the loading layout goes away, the failure layout shows, an error
		// toast appears and no channel is listed.
		write(BROKEN);
		MainActivity first = startTab();
		assertTrue(ApiSupport.waitGone(first.findViewById(R.id.request_layout)));
		View failure = first.findViewById(R.id.loading_failure_layout);
		assertEquals(View.VISIBLE, failure.getVisibility());
		assertEquals(first.getString(R.string.error_connection), ApiSupport.toastText());
		assertFalse(ApiSupport.shownTexts(first.getWindow().getDecorView()).contains("东南卫视"));

		write(CHANNELS);
		// Tapping the failure layout retries the load, which now succeeds and hides the failure
		// layout again.
		failure.performClick();
		assertTrue(ApiSupport.waitShown(first, "东南卫视"));
		assertEquals(View.GONE, failure.getVisibility());

		// A second start with the server failing shows the copy saved by the last good load.
		write(BROKEN);
		MainActivity second = startTab();
		// No loading or failure layout shows, because the saved copy fills the list at once.
		assertEquals(View.GONE, second.findViewById(R.id.request_layout).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.loading_failure_layout).getVisibility());
		assertTrue(ApiSupport.waitShown(second, "海峡卫视"));
	}

	@Test
	public void controllerShowsOnTouchHidesAfterThreeSecondsPausesAndResumesPlayback() {
		ActivityController<LivePlayerActivity> player = startPlayer("http://127.0.0.1:18089/live/1.m3u8");
		LivePlayerActivity activity = player.get();
		VideoView video = (VideoView) activity.findViewById(R.id.video);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		View controller = activity.findViewById(R.id.mediacontroller_layout);
		// The controller starts hidden. A touch shows it, it is still up at 2.9 s and gone by 3.1
		// s, and a touch while it is shown hides it.
		assertEquals(View.GONE, controller.getVisibility());

		touch(activity);
		assertEquals(View.VISIBLE, controller.getVisibility());
		idle(2900);
		assertEquals(View.VISIBLE, controller.getVisibility());
		idle(200);
		assertEquals(View.GONE, controller.getVisibility());

		touch(activity);
		assertEquals(View.VISIBLE, controller.getVisibility());
		touch(activity);
		assertEquals(View.GONE, controller.getVisibility());

		ApiSupport.assertPauseToggles(activity, video);
		ApiSupport.assertResumesWherePlaybackWas(player, video);
		player.pause().stop().destroy();
	}

	@Test
	public void controllerTimeTextShowsMinutesAndSecondsOrHoursToo() {
		ActivityController<LivePlayerActivity> player = startPlayer("http://127.0.0.1:18089/live/1.m3u8");
		LivePlayerActivity activity = player.get();
		VideoView video = (VideoView) activity.findViewById(R.id.video);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Position and duration pairs in milliseconds. For example, 65000 is 1 min 5 s, giving
		// 01:05, and 3725000 is 1 h 2 min 5 s, giving 01:02:05. The hour appears only from one
		// hour up, and 59999 truncates to 00:59.
		int[][] times = { { 65000, 3725000 }, { 59999, 600000 }, { 3599000, 36000000 }, { 0, 0 } };
		String[][] texts = { { "01:05", "01:02:05" }, { "00:59", "10:00" }, { "59:59", "10:00:00" }, { "00:00", "00:00" } };
		// The time text comes from io.vov.utils.StringUtils.generateTime.
		for (int i = 0; i < times.length; i++) {
			video.seekTo(times[i][0]);
			shadowOf(video).setDuration(times[i][1]);
			// Hides a controller that is already showing, so that the next touch shows it again
			// and fills in the new times.
			if (activity.findViewById(R.id.mediacontroller_layout).getVisibility() == View.VISIBLE) {
				touch(activity);
			}
			touch(activity);
			// Lets the controller's text update run before the texts are read.
			ApiSupport.run(50);
			assertEquals(texts[i][0], ((TextView) activity.findViewById(R.id.mediacontroller_time_current)).getText().toString());
			assertEquals(texts[i][1], ((TextView) activity.findViewById(R.id.mediacontroller_time_total)).getText().toString());
		}
		player.pause().stop().destroy();
	}

	@Test
	public void volumeBarSetsStreamVolumeAndIconTogglesMute() {
		ActivityController<LivePlayerActivity> player = startPlayer("http://127.0.0.1:18089/live/1.m3u8");
		LivePlayerActivity activity = player.get();
		AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		ImageView icon = (ImageView) activity.findViewById(R.id.volume_icon);
		View controller = activity.findViewById(R.id.mediacontroller_layout);
		touch(activity);
		idle(100);
		View bar = activity.findViewById(R.id.vertical_seek_bar);
		assertTrue(bar.getHeight() > 0);

		// The bar is upright: its top is the stream maximum, its bottom silence.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, bar.getHeight(), 0));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.video_mute_btn_select_bg, iconRes(icon));
		// Dragging keeps the controller up past its usual 3 s.
		idle(4000);
		assertEquals(View.VISIBLE, controller.getVisibility());
		// Dragging back to the top and releasing restores the maximum on both the stream and the
		// bar, and switches the icon back.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_MOVE, 5, 0, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 4010, MotionEvent.ACTION_UP, 5, 0, 0));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max, ((SeekBar) bar).getProgress());
		assertEquals(R.drawable.video_volume_btn_select_bg, iconRes(icon));
		// The 3 s hide restarts from the release: the controller is up at 2.9 s and gone by 3.1 s.
		idle(2900);
		assertEquals(View.VISIBLE, controller.getVisibility());
		idle(200);
		assertEquals(View.GONE, controller.getVisibility());

		// Each tap on the icon toggles the mute state of the music stream and switches between the
		// mute and volume drawables.
		icon.performClick();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.video_mute_btn_select_bg, iconRes(icon));
		icon.performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.video_volume_btn_select_bg, iconRes(icon));
		player.pause().stop().destroy();
	}

	@Test
	public void playerClosesOnBackAndEndOfStreamAndComplainsOfBadAddress() {
		ActivityController<LivePlayerActivity> back = startPlayer("http://127.0.0.1:18089/live/1.m3u8");
		// The back button finishes the player.
		back.get().findViewById(R.id.mediacontroller_back_btn).performClick();
		assertTrue(back.get().isFinishing());
		back.pause().stop().destroy();

		ActivityController<LivePlayerActivity> end = startPlayer("http://127.0.0.1:18089/live/1.m3u8");
		ShadowVideoView video = shadowOf((VideoView) end.get().findViewById(R.id.video));
		video.getOnPreparedListener().onPrepared(null);
		assertFalse(end.get().isFinishing());
		// Finishing is caused by the end of the stream, not by preparing it.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(end.get().isFinishing());
		end.pause().stop().destroy();

		ActivityController<LivePlayerActivity> error = startPlayer("http://127.0.0.1:18089/live/1.m3u8");
		ShadowToast.reset();
		// A player error shows the invalid-address toast.
		shadowOf((VideoView) error.get().findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("无效地址！", ShadowToast.getTextOfLatestToast());
		error.pause().stop().destroy();

		ShadowToast.reset();
		// An empty url shows the same toast, finishes the player and never sets a video path.
		ActivityController<LivePlayerActivity> empty = startPlayer("");
		assertEquals("无效地址！", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.get().isFinishing());
		assertEquals(null, shadowOf((VideoView) empty.get().findViewById(R.id.video)).getVideoPath());
		empty.pause().stop().destroy();
	}

	/**
	 * Opens MainActivity on the tv tab, the tab that holds the channel list.
	 */
	private static MainActivity startTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("module_id", "tv");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The title is fixed and the url is supplied by the caller, which is enough for the player
	 * tests.
	 */
	private static ActivityController<LivePlayerActivity> startPlayer(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "东南卫视");
		return Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
	}

	/**
	 * Sends a down and an up at the window's centre, which is the touch that shows or hides the
	 * controller.
	 */
	private static void touch(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		float x = decor.getWidth() / 2f;
		float y = decor.getHeight() / 2f;
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Reads the resource id that the icon's current drawable was created from.
	 */
	private static int iconRes(ImageView icon) {
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever becomes due, such as the
	 * controller's hide.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	private static void write(String json) {
		ApiSupport.write(data, json);
	}
}
