/*
 * Robolectric tests for the news tab of MainActivity, for NewsDetailActivity and for the image
 * viewer, run against a local ContentApiServer. The server is started once per class and serves a
 * temp JSON file, which write replaces before each test and again whenever a test wants other
 * answers. Each test starts activities, polls through ApiSupport.waitFor until the views reach a
 * state, then checks visibility, texts, the intents of started activities and the newsarticle.php
 * queries the server recorded. page and awaitList find a pager page by its left offset, and
 * requests turns the recorded queries into column_id[+offset] strings.
 */
package com.zenbefen.android.chinablue.fragment;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenbefen.android.chinablue.ApiSupport.pull;
import static com.zenbefen.android.chinablue.ApiSupport.shownTexts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.chinablue.ApiSupport;
import com.zenbefen.android.chinablue.activity.MainActivity;
import com.zenbefen.android.chinablue.activity.NewsDetailActivity;
import com.zenbefen.android.chinablue.activity.VideoPlayerActivity;
import com.zenbefen.android.chinablue.variety.R;
import com.zenbefen.android.chinablue.xlistview.XListView;
import com.zenbefen.android.widget.fimg.viewimgs.FImageViewsActivity;

import apiserver.ContentApiServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news tab, its article page and image viewer. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Shared by every test; resetData restores its contents before each test, so data written by
	 * one test never reaches the next.
	 */
	private static File data;
	private static ContentApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		data = File.createTempFile("news-data", ".json");
		// The file is removed when the JVM exits, not after each test.
		data.deleteOnExit();
		server = ApiSupport.start(data);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetData() {
		// Undoes tests that write "broken" or altered data.
		write(data());
	}

	@Test
	public void newsTabShowsColumnsAndFirstColumnArticles() {
		MainActivity activity = startMain();
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.news_label_group);
		// The labels follow the order of 'columns' in data().
		assertEquals(Arrays.asList("Top", "Sports", "Arts"), shownTexts(group));
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
		XListView list = page(activity, 0);
		// Only drawn rows are read, so just the first two titles are compared; the list header has
		// no title view and adds nothing.
		assertEquals(Arrays.asList("Video", "Plain"), titles(list).subList(0, 2));
		assertEquals(GONE, ((View) list.getParent()).findViewById(R.id.loading_failure_layout).getVisibility());
		// Child 0 is the XListView header, so children 1 and 2 are articles 1001 (a video) and
		// 1002; a plain article keeps the mark INVISIBLE, not GONE.
		assertEquals(VISIBLE, list.getChildAt(1).findViewById(R.id.home_list_item_video_mark).getVisibility());
		assertEquals(INVISIBLE, list.getChildAt(2).findViewById(R.id.home_list_item_video_mark).getVisibility());

		// Position 2 counts the header at 0, so it is article 1002, whose id goes into the "id"
		// extra.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		assertEquals("1002", started(activity, NewsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void choosingATabOrSwipingToItLoadsItsColumnOnce() {
		// The server and its request log outlive each test, so only requests after this count are
		// compared.
		int from = server.requests("newsarticle.php").size();
		MainActivity activity = startMain();
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.news_label_group);
		group.getChildAt(1).performClick();
		assertEquals("Match", titles(awaitList(activity, 1)).get(0));
		group.getChildAt(0).performClick();
		// Returning to the first column must not load it again; the run gives any such load time
		// to show up in the log.
		ApiSupport.run(1000);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		ApiSupport.run(1000);
		assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
		// One request per column: "1" for the first start, "2" for Sports, and no more for either
		// revisit.
		assertEquals(Arrays.asList("1", "2"), requests(from));
	}

	@Test
	public void pullToRefreshReloadsAndFailuresToastAndRetryOnTap() {
		MainActivity activity = startMain();
		final XListView list = page(activity, 0);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// The pull header has zero height before any pull.
		assertEquals(0, list.findViewById(R.id.xlistview_header_content).getHeight());
		// Renames article 1001 only, since "Video" appears nowhere else with a capital V.
		write(data().replace("Video", "Fresh"));
		pull(list);
		// The hint shows the loading text while the refresh is outstanding.
		assertEquals(string(R.string.xlistview_header_hint_loading), hint.getText().toString());
		await(new ApiSupport.Condition() {
			public boolean done() {
				return titles(list).indexOf("Fresh") == 0;
			}
		});
		// Fresh now heads the list, and the header hint is back to normal.
		assertEquals(string(R.string.xlistview_header_hint_normal), hint.getText().toString());

		// With an unreadable answer the pull ends in an error toast and the hint is reset.
		write("broken");
		pull(list);
		awaitToast(R.string.error_connection);
		assertEquals(string(R.string.xlistview_header_hint_normal), hint.getText().toString());

		// A column whose first load fails retries from its failure layout.
		((RadioGroup) activity.findViewById(R.id.news_label_group)).getChildAt(1).performClick();
		// request_layout is the loading view; waitGone returns once the load ends in failure.
		View request = ((View) page(activity, 1).getParent()).findViewById(R.id.request_layout);
		assertTrue(ApiSupport.waitGone(request));
		// Good data is restored first, so the tap on the failure layout succeeds.
		write(data());
		((View) request.getParent()).findViewById(R.id.loading_failure_layout).performClick();
		assertEquals("Match", titles(awaitList(activity, 1)).get(0));
	}

	@Test
	public void columnsRebuiltFromTheNetworkLoadAgainWhenChosen() throws Exception {
		MainActivity first = startMain();
		((RadioGroup) first.findViewById(R.id.news_label_group)).getChildAt(1).performClick();
		awaitList(first, 1);
		// The next start shows the saved columns, and Sports and Arts are opened before the
		// network answers with two columns.
		server.stop();
		// held takes the place of the stopped server, so the newscolumn.php answer can be sent by
		// hand with ApiSupport.answer at a chosen moment.
		ServerSocket held = ApiSupport.hold();
		try {
			// The second start has no answer yet and shows the columns saved by the first one.
			MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
			awaitList(second, 0);
			final RadioGroup group = (RadioGroup) second.findViewById(R.id.news_label_group);
			group.getChildAt(1).performClick();
			awaitList(second, 1);
			group.getChildAt(2).performClick();
			ApiSupport.run(1000);
			// The answer keeps only Top and Sports, so Arts disappears.
			ApiSupport.answer(held, "newscolumn.php", "[{\"id\":\"1\",\"name\":\"Top\"},{\"id\":\"2\",\"name\":\"Sports\"}]");
			await(new ApiSupport.Condition() {
				public boolean done() {
					// The group is rebuilt with one button per column in the answer.
					return group.getChildCount() == 2;
				}
			});
			group.getChildAt(1).performClick();
			// Sports, rebuilt from the network answer, loads its articles again instead of keeping
			// its earlier page.
			assertEquals("Match", titles(awaitList(second, 1)).get(0));
		} finally {
			held.close();
			// Runs even on failure, so later tests still find a server on the data file.
			server = ApiSupport.start(data);
		}
	}

	@Test
	public void loadMoreAsksForTheItemsHeldAndStopsOnAnEmptyPage() {
		final int from = server.requests("newsarticle.php").size();
		final XListView list = page(startMain(), 0);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last item; getView with a null convert view returns it
		// without scrolling.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		final View footerHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.performClick();
		await(new ApiSupport.Condition() {
			public boolean done() {
				// getCount() - 2 leaves out header and footer. The first load held 20 articles,
				// and the click asked for offset 20 and got the last 5, giving 25; a visible hint
				// means more may still be loaded.
				return list.getCount() - 2 == 25 && footerHint.getVisibility() == VISIBLE;
			}
		});
		footer.performClick();
		await(new ApiSupport.Condition() {
			public boolean done() {
				// The third request, offset 25, returns an empty page, and the hint is hidden.
				return requests(from).size() == 3 && footerHint.getVisibility() == GONE;
			}
		});
		footer.performClick();
		// This click must send no request, because loading more is off after the empty page.
		ApiSupport.run(1000);
		// Each offset equals the number of items already held: none, then 20, then 25.
		assertEquals(Arrays.asList("1", "1+20", "1+25"), requests(from));
	}

	@Test
	public void nextStartShowsTheCachedListOffline() {
		startMain();
		write("broken");
		Object manager = RuntimeEnvironment.getApplication().getSystemService("connectivity");
		// With no active network the app sees itself as offline.
		shadowOf((ConnectivityManager) manager).setActiveNetworkInfo(null);
		// The second start lists the copy saved by the first, even though the data file is now
		// broken.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = awaitList(second, 0);
		ApiSupport.run(1000);
		assertEquals("Video", titles(list).get(0));
		assertEquals(GONE, ((View) list.getParent()).findViewById(R.id.request_layout).getVisibility());
		assertTrue(toasted(R.string.no_connection));
		// Being offline gives the no-connection toast and never the connection-error one.
		assertFalse(toasted(R.string.error_connection));
	}

	@Test
	public void articlePageShowsTextImagesAndVideo() {
		// Article 1001 carries three images and a video.
		NewsDetailActivity detail = openArticle("1001");
		awaitTitle(detail, "Video");
		assertEquals("Top", text(detail, R.id.title_text));
		// Each paragraph of the HTML content is separated by non-word characters, so the pattern
		// allows any of them around and between the two sentences.
		assertTrue(text(detail, R.id.home_detail_content).matches("\\W*One\\.\\W+Two\\.\\W*"));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.home_detail_pager);
		// One dot for each image.
		assertEquals("\u25cf \u25cf \u25cf", text(detail, R.id.home_detail_pager_index).trim());
		// No smooth scroll; the run lets the pager lay out its pages.
		pager.setCurrentItem(1, false);
		ApiSupport.run(300);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the scroll offset is the one shown, and only that
			// one is tapped.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent images = started(detail, FImageViewsActivity.class);
		// Each URL is host + dir + filepath + filename, for example pic("") + "img/" + "t/" +
		// "m1.jpg".
		assertEquals(Arrays.asList(pic("img/t/m1.jpg"), pic("img/t/m2.jpg"), pic("img/t/m3.jpg")),
				images.getStringArrayListExtra("urls"));
		// The viewer opens on the tapped image, index 1.
		assertEquals(1, images.getIntExtra("position", -1));
		FImageViewsActivity viewer = Robolectric.buildActivity(FImageViewsActivity.class, images).setup().get();
		View screen = viewer.getWindow().getDecorView();
		// The counter is 1-based: index 1 of three images reads "2 / 3".
		assertEquals(Arrays.asList("2", "/", "3"), shownTexts(screen));
		((ViewPager) viewer.findViewById(com.zenbefen.android.widget.fimg.R.id.pager)).setCurrentItem(2, false);
		assertEquals(Arrays.asList("3", "/", "3"), shownTexts(screen));

		assertEquals(VISIBLE, detail.findViewById(R.id.home_detail_video_layout).getVisibility());
		detail.findViewById(R.id.home_vod_detail_img).performClick();
		Intent video = started(detail, VideoPlayerActivity.class);
		// Built from host + "vod/" + "t/" + "v1.mp4", the same way as the image URLs.
		assertEquals(pic("vod/t/v1.mp4"), video.getStringExtra("url"));
		assertEquals("Video", video.getStringExtra("title"));

		detail.findViewById(R.id.back_btn).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void articleWithoutImagesOrVideoHidesTheirViews() {
		NewsDetailActivity plain = openArticle("1002");
		awaitTitle(plain, "Plain");
		assertEquals(GONE, plain.findViewById(R.id.home_detail_media_layout).getVisibility());
		assertEquals(GONE, plain.findViewById(R.id.home_detail_video_layout).getVisibility());
		// Tapping where the video image would be starts nothing for an article with no video.
		plain.findViewById(R.id.home_vod_detail_img).performClick();
		assertEquals(null, shadowOf(plain).getNextStartedActivity());

		// One image and an empty video: the pager without dots, no video.
		NewsDetailActivity single = openArticle("1003");
		awaitTitle(single, "One picture");
		assertEquals(VISIBLE, single.findViewById(R.id.home_detail_media_layout).getVisibility());
		// A single image still fills the pager, but it gets no dot row.
		assertEquals(1, ((ViewPager) single.findViewById(R.id.home_detail_pager)).getAdapter().getCount());
		assertEquals(GONE, single.findViewById(R.id.home_detail_pager_index).getVisibility());
		assertEquals(GONE, single.findViewById(R.id.home_detail_video_layout).getVisibility());
	}

	@Test
	public void articleFailureShowsErrorAndRetriesOnTap() {
		// An article the server no longer has, an empty answer, shows the failure layout.
		NewsDetailActivity gone = openArticle("9999");
		assertTrue(ApiSupport.waitGone(gone.findViewById(R.id.request_layout)));
		// An article that cannot be found shows the failure layout and no content.
		assertEquals(VISIBLE, gone.findViewById(R.id.loading_failure_layout).getVisibility());

		write("broken");
		NewsDetailActivity detail = openArticle("1002");
		View request = detail.findViewById(R.id.request_layout);
		View failure = detail.findViewById(R.id.loading_failure_layout);
		awaitToast(R.string.error_connection);
		assertEquals(VISIBLE, failure.getVisibility());
		// While the data is still broken a retry shows the loading view, fails again and leaves
		// the failure layout visible.
		failure.performClick();
		assertTrue(ApiSupport.waitGone(request));
		assertEquals(VISIBLE, failure.getVisibility());

		write(data());
		failure.performClick();
		awaitTitle(detail, "Plain");
		// A successful retry hides both the loading and the failure layouts.
		assertEquals(GONE, request.getVisibility());
		assertEquals(GONE, failure.getVisibility());
	}

	/**
	 * Returns only after the first column lists at least one article, so callers start from loaded
	 * data.
	 */
	private static MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitList(activity, 0);
		return activity;
	}

	private static NewsDetailActivity openArticle(String id) {
		// NewsDetailActivity reads the article id from the "id" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
	}

	private static void awaitTitle(final Activity detail, final String title) {
		await(new ApiSupport.Condition() {
			public boolean done() {
				return text(detail, R.id.home_detail_title).equals(title);
			}
		});
	}

	/**
	 * Takes the next started activity from the shadow's queue, so each started activity is checked
	 * only once; if nothing was started, intent is null and the call throws.
	 */
	private static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void await(ApiSupport.Condition condition) {
		// Fails the test when waitFor gives up without the condition becoming true.
		assertTrue(ApiSupport.waitFor(condition));
	}

	private static void awaitToast(final int message) {
		await(new ApiSupport.Condition() {
			public boolean done() {
				return toasted(message);
			}
		});
	}

	private static XListView awaitList(final Activity activity, final int index) {
		await(new ApiSupport.Condition() {
			public boolean done() {
				// A count above 2 means at least one article besides the header and the footer.
				return page(activity, index) != null && page(activity, index).getCount() > 2;
			}
		});
		return page(activity, index);
	}

	private static XListView page(Activity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Pages lie side by side, so page i starts at i * width; with a width of 480, page 1
		// starts at 480. Before layout the width is 0, nothing matches and null is returned, which
		// is why awaitList polls.
		for (int i = 0; pager.getWidth() > 0 && i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return (XListView) pager.getChildAt(i).findViewById(R.id.listview);
			}
		}
		return null;
	}

	private static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		// Only attached children are read, so rows scrolled out of view are missing; the header
		// and footer lack the title view and are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.home_list_item_title);
			if (title != null) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The newsarticle.php requests after the first from ones, as column_id[+offset]. */
	private static List<String> requests(int from) {
		List<String> result = new ArrayList<String>();
		for (Map<String, String> request : server.requests("newsarticle.php")) {
			// A query {column_id=1, offset=20} becomes "1+20"; a query without an offset becomes
			// "1".
			result.add(request.get("column_id") + (request.containsKey("offset") ? "+" + request.get("offset") : ""));
		}
		// Drops the first from entries, which belong to earlier tests.
		return result.subList(from, result.size());
	}

	private static boolean toasted(int message) {
		// Matches a custom toast whose R.id.message view shows this string.
		return ShadowToast.showedCustomToast(string(message), R.id.message);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String pic(String path) {
		// The address of the local server; media URLs in data() are built with it, so expected
		// URLs match what the app builds.
		return "http://127.0.0.1:18089/" + path;
	}

	/** The data file (' for "): column 1 holds 25 articles, 2 one, 3 none. */
	private static String data() {
		// The text after the image array closes 'material' and adds a 'video' key, both spliced
		// after 'material': in article().
		String media = "[" + picJson("m1") + "," + picJson("m2") + "," + picJson("m3") + "],'video':{'host':'"
				+ pic("") + "','dir':'vod/','filepath':'t/','filename':'v1.mp4'}";
		StringBuilder sb = new StringBuilder("{'columns':[{'id':'1','name':'Top'},{'id':'2','name':'Sports'},"
				+ "{'id':'3','name':'Arts'}],'articles':[");
		sb.append(article("1001", "Video", media));
		sb.append(',').append(article("1002", "Plain", "[]"));
		// One image and an empty-string video.
		sb.append(',').append(article("1003", "One picture", "[" + picJson("s1") + "],'video':''"));
		// Stories 1004 to 1025 bring column 1 to 25 articles.
		for (int i = 4; i <= 25; i++) {
			sb.append(',').append(article(String.valueOf(1000 + i), "Story " + i, "[]"));
		}
		return sb.append(',').append(article("2001", "Match", "[]")).append("]}").toString();
	}

	private static String picJson(String name) {
		return "{'pic':{'host':'" + pic("") + "','dir':'img/','filepath':'t/','filename':'" + name + ".jpg'}}";
	}

	/** Article 1001 has a video, 2001 is in column 2. */
	private static String article(String id, String title, String media) {
		// The column is the id's first digit: "1001" gives "1" and "2001" gives "2". The video
		// flag is set for 1001 alone.
		return "{'id':'" + id + "','column_id':'" + id.charAt(0) + "','title':'" + title + "',"
				+ "'is_have_video':'" + (id.equals("1001") ? 1 : 0) + "','column_name':'Top',"
				+ "'newcontent':'<p>One.</p><p>Two.</p>','material':" + media + "}";
	}

	private static void write(String json) {
		// Every single quote becomes a double quote, so no title or text may contain an
		// apostrophe.
		ApiSupport.write(data, json.replace('\'', '"'));
	}
}
