/*
 * Checks, under Robolectric and against a local ContentApiServer seeded with one member, what the
 * application's start does. It covers the constants and module map the start loads, the device
 * registration posted to mobile_client.php, restoring a stored user and dropping it when
 * m_member.php rejects its token, and the push tag rule. Every start is counted in the static
 * starts field: awaitStart counts the start Robolectric makes for each test, and restart() counts
 * each extra onCreate, so registrations can be awaited by number. forgetUser clears the static
 * user fields in Variable so one test's restored user cannot reach the next test.
 */
package com.zenbefen.android.chinablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.zenbefen.android.chinablue.activity.LivePlayerActivity;
import com.zenbefen.android.chinablue.activity.MainActivity;
import com.zenbefen.android.chinablue.activity.NewsDetailActivity;
import com.zenbefen.android.chinablue.activity.VodDetailActivity;
import com.zenbefen.android.chinablue.application.MainApplication;
import com.zenbefen.android.chinablue.bean.SettingBean;
import com.zenbefen.android.chinablue.fragment.BCFragment;
import com.zenbefen.android.chinablue.utils.Constants;
import com.zenbefen.android.chinablue.utils.InitUtil;
import com.zenbefen.android.chinablue.utils.Variable;
import com.zenbefen.android.chinablue.utils.WUtil;

import apiserver.ContentApiServer;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: configuration, device registration, the stored user and the push tags. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Started once for the whole class, so its request log covers every test's starts; this is why
	 * the expected count in starts keeps growing across tests instead of resetting.
	 */
	private static ContentApiServer server;
	/** mobile_client.php requests expected so far: one a start. */
	private static int starts;

	/**
	 * Robolectric's application for the current test; it has already run onCreate once by the time
	 * awaitStart reads it.
	 */
	private MainApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The only member holds the token tok-ok. The stored-user test depends on this: a stored
		// tok-ok is kept, while tok-old, which matches no member here, ends with the user being
		// dropped.
		server = ApiSupport.start("{\"members\":[{\"member_id\":\"1001\",\"access_token\":\"tok-ok\","
				+ "\"name\":\"张三\",\"avatar\":\"a.png\",\"type\":\"m2o\",\"phone\":\"138\"}]}");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void awaitStart() {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		// Each test begins with one application start, so the expected count rises before waiting.
		// Without this the wait could be met by requests from earlier tests and let a test read a
		// stale registration.
		starts++;
		assertTrue("the start registers the device", awaitRegistrations(starts));
	}

	@After
	public void forgetUser() {
		// Restarts copy a stored user into these static fields. They keep their values between
		// tests, so they are nulled here.
		Variable.SETTING_USER_NAME = Variable.SETTING_USER_TOKEN = Variable.SETTING_USER_ID = null;
		Variable.SETTING_USER_AVATAR = Variable.SETTING_USER_TYPE = Variable.SETTING_USER_MOBILE = null;
		// pushTagsFollowTheTagRule leaves this false. Setting it back to true keeps later tests
		// from seeing that value.
		Variable.IS_RECEIVE_NOTIFY = true;
	}

	@Test
	public void startLoadsSystemPropertiesAndModules() {
		// The host points at the local server's port 18089, which is also the address in the other
		// tests' data.
		assertEquals("127.0.0.1:18089", Constants.API_HOST);
		assertEquals("variety", Constants.APP_KEY);
		assertEquals("1", Constants.APP_ID);
		assertEquals("ChinaBlue_News.db", Variable.DATABASE_NAME);
		assertEquals(1, Variable.DATABASE_VERSION);
		assertFalse(Variable.IS_DEBUG);
		assertEquals("1.0", Variable.APP_VERSION_NAME);
		assertTrue(Variable.FILE_PATH, Variable.FILE_PATH.endsWith("/chinablue/file/"));
		// WUtil maps each module id to its detail screen: news to NewsDetailActivity, tv to
		// LivePlayerActivity, vod to VodDetailActivity.
		assertEquals(NewsDetailActivity.class, WUtil.getModuleDetail("news"));
		assertEquals(LivePlayerActivity.class, WUtil.getModuleDetail("tv"));
		assertEquals(VodDetailActivity.class, WUtil.getModuleDetail("vod"));
		assertEquals("直播", Variable.mModuleMap.get("tv").getTitle());

		// A module_id of tv must open MainActivity on the tab whose fragment is BCFragment, the
		// same module mapped above to LivePlayerActivity.
		Intent intent = new Intent(app, MainActivity.class).putExtra("module_id", "tv");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentById(com.zenbefen.android.chinablue.variety.R.id.content) instanceof BCFragment);
	}

	@Test
	public void registrationSendsDeviceAndInstaOnFirstOpenOfAVersionOnly() {
		Map<String, String> first = lastRegistration();
		assertEquals("variety", first.get("appkey"));
		assertEquals("1", first.get("appid"));
		assertEquals("Variety", first.get("program_name"));
		assertEquals("1.0", first.get("program_version"));
		assertEquals("Android " + Build.VERSION.RELEASE, first.get("system"));
		assertEquals(Build.MODEL, first.get("types"));
		assertEquals("0", first.get("debug"));
		assertEquals("1", first.get("insta"));
		// No Android id is set yet, so device_token is left out of the request while the other
		// keys are still sent.
		assertFalse("a value the device lacks drops only its own key", first.containsKey("device_token"));

		// The id contains a space and must arrive unchanged. Because version 1.0 was stored by the
		// first start, the second registration has no insta key.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2 c3");
		restart();
		Map<String, String> second = lastRegistration();
		assertFalse("a second open of 1.0 is no install", second.containsKey("insta"));
		assertEquals("a1b2 c3", second.get("device_token"));

		// Storing an older version name under the app's preferences makes the next start see an
		// update: it sends insta=1 and writes 1.0 back as the stored version.
		app.getSharedPreferences(Variable.DEFAULT_LOG_TAG, Context.MODE_PRIVATE).edit()
				.putString("APP_VERSION_NAME", "0.9").commit();
		restart();
		assertEquals("an update counts as an install", "1", lastRegistration().get("insta"));
		assertEquals("1.0", app.getSharedPreferences(Variable.DEFAULT_LOG_TAG, Context.MODE_PRIVATE)
				.getString("APP_VERSION_NAME", null));
	}

	@Test
	public void storedUserIsRestoredAndDroppedWhenItsTokenIsRejected() {
		// Opens the same database name and version the application uses, so the SettingBean saved
		// here is the user the next start reads.
		FinalDb fdb = FinalDb.create(app, Variable.DATABASE_NAME, false, Variable.DATABASE_VERSION, null);
		fdb.save(user("tok-ok"));
		restart();
		assertEquals("张三", Variable.SETTING_USER_NAME);
		assertEquals("tok-ok", Variable.SETTING_USER_TOKEN);
		assertEquals("1001", Variable.SETTING_USER_ID);
		assertEquals("a.png", Variable.SETTING_USER_AVATAR);
		assertEquals("m2o", Variable.SETTING_USER_TYPE);
		assertEquals("138", Variable.SETTING_USER_MOBILE);
		// Restoring the user triggers one token check on m_member.php, and the test waits for
		// exactly that one request before reading its access_token.
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				return server.requests("m_member.php").size() == 1;
			}
		}));
		assertEquals("tok-ok", server.requests("m_member.php").get(0).get("access_token"));
		// Gives the check's reply one second on the main looper to be handled, so the assertions
		// see the outcome of the check, not the state before the reply.
		ApiSupport.run(1000);
		assertEquals("an accepted token keeps the user", "tok-ok", Variable.SETTING_USER_TOKEN);
		assertEquals(1, fdb.findAll(SettingBean.class).size());

		// A null where clause deletes every stored user, so only the tok-old row remains for the
		// next start.
		fdb.deleteByWhere(SettingBean.class, null);
		fdb.save(user("tok-old"));
		restart();
		assertEquals("tok-old", Variable.SETTING_USER_TOKEN);
		// The rejected token is cleared to an empty string, not null, and so are every other user
		// field and the stored row. The wait ends when the token becomes empty.
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				return "".equals(Variable.SETTING_USER_TOKEN);
			}
		}));
		assertEquals("", Variable.SETTING_USER_NAME);
		assertEquals("", Variable.SETTING_USER_ID);
		assertEquals("", Variable.SETTING_USER_AVATAR);
		assertEquals("", Variable.SETTING_USER_TYPE);
		assertEquals("", Variable.SETTING_USER_MOBILE);
		assertTrue(fdb.findAll(SettingBean.class).isEmpty());
	}

	@Test
	public void pushTagsFollowTheTagRule() {
		// The accepted tags mix letters, digits, underscore, hyphen and CJK characters, and the
		// empty string also passes. A dot, a space and an @ are each rejected.
		assertTrue(InitUtil.isValidTagAndAlias("release"));
		assertTrue(InitUtil.isValidTagAndAlias("2_1_0"));
		assertTrue(InitUtil.isValidTagAndAlias("Ab-9_综艺"));
		assertTrue(InitUtil.isValidTagAndAlias(""));
		assertFalse(InitUtil.isValidTagAndAlias("2.1.0"));
		assertFalse(InitUtil.isValidTagAndAlias("a b"));
		assertFalse(InitUtil.isValidTagAndAlias("tag@"));

		// Version 1.0 goes out as the tag 1_0, so the push setup runs to its end and reads the
		// stored notification choice.
		app.getSharedPreferences(Variable.DEFAULT_LOG_TAG, Context.MODE_PRIVATE).edit()
				.putBoolean("is_receive_notify", false).commit();
		// Set to true first so that the false read after the restart can only have come from the
		// stored preference.
		Variable.IS_RECEIVE_NOTIFY = true;
		restart();
		assertFalse(Variable.IS_RECEIVE_NOTIFY);
	}

	/** Starts the application again, as a new process would. */
	private void restart() {
		// Calls onCreate again on the same application object instead of building a new one, so
		// static state from the earlier start is still there.
		app.onCreate();
		// Raises the expected count so that the next lastRegistration waits for this start's
		// registration.
		starts++;
	}

	/**
	 * Uses at least, not equals, so extra registrations do not cause a failure. The boolean that
	 * ApiSupport.waitFor returns is handed back for the caller to assert on.
	 */
	private static boolean awaitRegistrations(final int count) {
		return ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				return server.requests("mobile_client.php").size() >= count;
			}
		});
	}

	/**
	 * First waits for every counted start, then returns the parameters of the newest logged
	 * mobile_client.php request.
	 */
	private static Map<String, String> lastRegistration() {
		assertTrue("the start registers the device", awaitRegistrations(starts));
		List<Map<String, String>> requests = server.requests("mobile_client.php");
		return requests.get(requests.size() - 1);
	}

	/**
	 * Matches the seeded member in every field except the token, which the caller picks to make
	 * the check pass or fail.
	 */
	private static SettingBean user(String token) {
		SettingBean bean = new SettingBean();
		bean.setName("张三");
		bean.setAccess_token(token);
		bean.setMember_id("1001");
		bean.setAvatar("a.png");
		bean.setType("m2o");
		bean.setPhone("138");
		return bean;
	}
}
