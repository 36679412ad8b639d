package com.zenbefen.android.chinablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.chinablue.variety.R;
import com.zenbefen.android.chinablue.xlistview.XListView;

import apiserver.ContentApiServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The host's part for tests and the launcher: the stubs/ API server on the port that
 * res/raw/system names, and running the main looper while background work answers.
 */
public class ApiSupport {

	public interface Condition {
		boolean done();
	}

	public static ContentApiServer start(File data) throws IOException {
		return ContentApiServer.start(port(), data);
	}

	private static int port() throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream("src/main/res/raw/system.properties");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		String host = properties.getProperty("apihost");
		return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
	}

	/** Takes the API port while the server is stopped, so that requests wait there. */
	public static ServerSocket hold() throws IOException {
		ServerSocket held = new ServerSocket();
		held.setReuseAddress(true);
		held.bind(new InetSocketAddress("127.0.0.1", port()));
		return held;
	}

	/** Answers the waiting requests for path with body, closes the others unanswered and frees the port. */
	public static void answer(ServerSocket held, String path, String body) throws IOException {
		held.setSoTimeout(1000);
		try {
			while (true) {
				Socket client = held.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				if (in.readLine().contains("/" + path)) {
					while (in.readLine().length() > 0) {
					}
					byte[] bytes = body.getBytes("UTF-8");
					OutputStream out = client.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
					out.write(bytes);
					out.flush();
				}
				client.close();
			}
		} catch (SocketTimeoutException e) {
			held.close();
		}
	}

	public static ContentApiServer start(String json) throws IOException {
		File data = File.createTempFile("api-data", ".json");
		data.deleteOnExit();
		write(data, json);
		return start(data);
	}

	/** Replaces the server's data file; the server reads it on each request. */
	public static void write(File data, String json) {
		try {
			FileOutputStream out = new FileOutputStream(data);
			try {
				out.write(json.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper, clock included, until the condition holds or 15 s have passed. */
	public static boolean waitFor(Condition condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			if (condition.done()) {
				return true;
			}
			run(100);
		}
		return condition.done();
	}

	/** Waits until the view is gone. */
	public static boolean waitGone(final View view) {
		return waitFor(new Condition() {
			public boolean done() {
				return view.getVisibility() == View.GONE;
			}
		});
	}

	/** Waits until the activity shows the text. */
	public static boolean waitShown(final Activity activity, final String text) {
		return waitFor(new Condition() {
			public boolean done() {
				return shownTexts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** The text of the latest toast, shown in the app's own toast layout. */
	public static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	/** Runs the main looper for about ms, letting its clock move on as much. */
	public static void run(long ms) {
		for (long i = 0; i < ms; i += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A player's play/pause button pauses and resumes the video, its icon following. */
	public static void assertPauseToggles(Activity player, VideoView video) {
		View pause = player.findViewById(R.id.mediacontroller_play_pause);
		pause.performClick();
		assertFalse(video.isPlaying());
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		assertEquals(R.drawable.video_play_btn_select_bg, shadowOf(pause.getBackground()).getCreatedFromResId());
		pause.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.video_pause_btn_select_bg, shadowOf(pause.getBackground()).getCreatedFromResId());
	}

	/** Playback moved on with the controller hidden: leaving and coming back resumes there. */
	public static void assertResumesWherePlaybackWas(ActivityController<? extends Activity> player, VideoView video) {
		shadowOf(video).setDuration(120000);
		video.seekTo(60000);
		player.pause().stop().restart().resume();
		assertEquals(60000, video.getCurrentPosition());
	}

	/** Pulls the list's header down and lets go. */
	public static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** The texts of the shown TextViews under view, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || view.getHeight() == 0 || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
