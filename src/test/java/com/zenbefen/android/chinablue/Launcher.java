package com.zenbefen.android.chinablue;

import android.view.View;

import com.zenbefen.android.chinablue.activity.MainActivity;
import com.zenbefen.android.chinablue.variety.R;

import apiserver.ContentApiServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, against the stubs/ API server on its shipped data file, and
 * prints what the main screen shows. Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static ContentApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiSupport.start(new File("stubs/api-data.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ApiSupport.waitFor(new ApiSupport.Condition() {

			public boolean done() {
				View title = activity.findViewById(R.id.home_list_item_title);
				return title != null && title.isShown();
			}
		});
		System.out.println("===== The main screen shows =====");
		for (String text : ApiSupport.shownTexts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		System.out.println("=================================");
	}
}
