/*
 * Robolectric tests for the VOD tab of MainActivity (a channel page and a ranking page in
 * demand_pager), for VodDetailActivity's video list and for VideoPlayerActivity, run against a
 * local server that serves a temp JSON file. There is no per-test reset: each test first writes
 * its own data with data(ranking, videos), which sets how many ranking entries and column videos
 * exist. Tests poll with ApiSupport.waitFor, then check views, started intents and the query
 * parameters the server recorded. page tells the pager's lists apart by their header count, and
 * tileRows builds ranking rows from the adapter instead of reading drawn children.
 */
package com.zenbefen.android.chinablue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.chinablue.ApiSupport;
import com.zenbefen.android.chinablue.activity.MainActivity;
import com.zenbefen.android.chinablue.activity.VideoPlayerActivity;
import com.zenbefen.android.chinablue.activity.VodDetailActivity;
import com.zenbefen.android.chinablue.utils.Constants;
import com.zenbefen.android.chinablue.variety.R;
import com.zenbefen.android.chinablue.xlistview.XListView;

import apiserver.ContentApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The VOD tab (module vod): its channel and ranking pages, a column's videos and the player. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {

	private static File data;
	/**
	 * Kept for the whole class; tests read its request log as counts, which makes them depend on
	 * earlier requests only through baselines.
	 */
	private static ContentApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		data = File.createTempFile("vod-data", ".json");
		data.deleteOnExit();
		server = ApiSupport.start(data);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void channelPageListsChannelsWithSubColumnsAndOpensTheirVideoLists() {
		write(data(10, 3));
		final MainActivity main = startTab();
		// Opened on the vod module, the tab starts on page 1, the channel page.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.demand_pager)).getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.demand_channel_label)).isChecked());
		// 宝岛故事 belongs to channel 22, so seeing it means the sub-columns have loaded.
		assertTrue(ApiSupport.waitShown(main, "宝岛故事"));
		// Each layout inflates the rows anew and asks for their sub-columns again.
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				// The first grid found is channel 21's, holding its sub-columns 31 and 32.
				return ApiSupport.shownTexts(main.findViewById(R.id.item_gridview)).equals(Arrays.asList("周末欢乐谷", "音乐风云榜"));
			}
		}));
		GridView grid = (GridView) main.findViewById(R.id.item_gridview);
		// The logo is asked for at 120 x 120.
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				return !server.requests("c21.png").isEmpty();
			}
		}));
		// The logo request's query parameters are recorded as a map.
		assertEquals("{width=120, height=120}", server.requests("c21.png").get(0).toString());

		// The logo opens channel 21 with the channel's own id and name.
		main.findViewById(R.id.item_logo).performClick();
		assertDetail(main, "21", "综艺频道");
		// Grid position 1 is sub-column 32.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		assertDetail(main, "32", "音乐风云榜");

		// A pull lists the channels anew: one renamed, one added.
		write(data(10, 3).replace("纪录频道", "纪实频道").replace("}],'sub_columns'", "},{'id':'23','name':'新闻频道'}],'sub_columns'"));
		// The list with one header is the channel page.
		XListView channels = (XListView) page(main, 1);
		ApiSupport.pull(channels);
		assertTrue(waitRows(channels, 3));
		// Position 0 is the header, so positions 1 to 3 are channels 21, 22 and 23.
		assertTrue(texts(channels.getAdapter().getView(2, null, channels)).contains("纪实频道"));
		assertTrue(texts(channels.getAdapter().getView(3, null, channels)).contains("新闻频道"));
	}

	@Test
	public void radioButtonsAndPagesFollowEachOtherAndRankingLoadsOnce() {
		write(data(10, 3));
		// Baseline, since column.php requests from earlier tests stay in the log.
		int rankingLoads = server.requests("column.php").size();
		MainActivity main = startTab();
		ViewPager pager = (ViewPager) main.findViewById(R.id.demand_pager);
		RadioButton program = (RadioButton) main.findViewById(R.id.demand_program_label);
		RadioButton channel = (RadioButton) main.findViewById(R.id.demand_channel_label);
		program.performClick();
		// The program button selects page 0, the ranking page.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(waitRows(ranking(main), 2));
		channel.performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(program.isChecked());
		pager.setCurrentItem(1);
		assertTrue(channel.isChecked());
		ApiSupport.run(300);
		// Ranking was shown twice but loaded only once.
		assertEquals(rankingLoads + 1, server.requests("column.php").size());
	}

	@Test
	public void rankingFillsHeaderTilesAndRowsInTheirColoursAndOpensColumns() {
		// With 11 entries, 1 to 5 fill the header tiles, and rows of four hold 6 to 9 and then 10
		// to 11.
		write(data(11, 3));
		MainActivity main = openRanking(11);
		View header = ranking(main);
		for (int i = 1; i <= 5; i++) {
			assertEquals("栏目" + i, text(header.findViewById(id("header_item_name0" + i))));
			// Each tile's background is the colour given for its entry in the data.
			assertEquals(Color.parseColor(color(i)), ((ColorDrawable) header.findViewById(id("header_item_layout0" + i)).getBackground()).getColor());
		}
		List<View> rows = tileRows(ranking(main));
		assertEquals(2, rows.size());
		assertRow(rows.get(0), 6, 4);
		assertRow(rows.get(1), 10, 2);

		// Header tile 3 is entry 3, whose id is 10 + 3 = 13.
		header.findViewById(R.id.header_item_child03).performClick();
		assertDetail(main, "13", "栏目3");
		// The second tile of the second row is entry 11, whose id is 10 + 11 = 21.
		rows.get(1).findViewById(R.id.item_child02).performClick();
		assertDetail(main, "21", "栏目11");
		// The short last row's view, recycled for a full row, shows all four tiles.
		assertRow(ranking(main).getAdapter().getView(2, rows.get(1), ranking(main)), 6, 4);
	}

	@Test
	public void rankingLastRowShowsOneToFourTilesAndFewEntriesOnlyHeaderTiles() {
		// 6 to 9 entries leave 1 to 4 entries after the header, all in a single row.
		for (int extra = 1; extra <= 4; extra++) {
			write(data(5 + extra, 3));
			List<View> rows = tileRows(ranking(openRanking(5 + extra)));
			assertEquals(1, rows.size());
			assertRow(rows.get(0), 6, extra);
		}
		// Five entries or fewer fill header tiles only.
		for (int count = 3; count <= 5; count += 2) {
			write(data(count, 3));
			MainActivity main = startTab();
			main.findViewById(R.id.demand_program_label).performClick();
			final ListView list = ranking(main);
			final String name = "栏目" + count;
			// The last header tile that should be filled; any others are not checked.
			final View last = list.findViewById(id("header_item_name0" + count));
			assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {
				public boolean done() {
					return text(last).equals(name) && rows(list) == 0;
				}
			}));
		}
	}

	@Test
	public void columnListsVideosAndPlaysTheTappedOne() {
		write(data(10, 3));
		VodDetailActivity detail = startDetail();
		assertEquals("周末欢乐谷", text(detail.findViewById(R.id.title_text)));
		assertTrue(ApiSupport.waitShown(detail, "第3期"));
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// Position 2 opens 第2期, the second video, one position past its index in the data.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("第2期", intent.getStringExtra("title"));

		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		VideoView video = (VideoView) player.get().findViewById(R.id.video);
		// The player is given the video's full URL on the API host.
		assertEquals(host() + "vod/2013/05/v2.mp4", shadowOf(video).getVideoPath());
		// The prepared callback is invoked by hand so that playback starts.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		ApiSupport.assertPauseToggles(player.get(), video);
		ApiSupport.assertResumesWherePlaybackWas(player, video);
		// Ends the player's lifecycle in order.
		player.pause().stop().destroy();
	}

	@Test
	public void columnLoadsMoreFromItemsHeldUntilAnEmptyPage() {
		// With 23 videos the first page holds 20 and loading more adds 3.
		write(data(10, 23));
		final ListView list = (ListView) startDetail().findViewById(R.id.listview);
		assertTrue(waitRows(list, 20));
		footer(list).performClick();
		assertTrue(waitRows(list, 23));
		// An empty page switches loading more off: the footer no longer offers it.
		footer(list).performClick();
		// The progress bar going away means the request for the empty page has finished.
		assertTrue(ApiSupport.waitGone(footer(list).findViewById(R.id.xlistview_footer_progressbar)));
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
		footer(list).performClick();
		ApiSupport.run(300);
		List<Map<String, String>> asked = server.requests("vodlist.php");
		assertEquals("20", asked.get(asked.size() - 2).get("offset"));
		// The last two requests used offsets 20 and 23; the click after the empty page sent
		// nothing.
		assertEquals("23", asked.get(asked.size() - 1).get("offset"));
		assertEquals(23, rows(list));
	}

	@Test
	public void columnShowsFailureOnlyWhenNothingIsListedRetriesOnTapAndGoesBack() {
		// "{" is invalid JSON, so the first load fails.
		write("{");
		VodDetailActivity first = startDetail();
		assertTrue(ApiSupport.waitGone(first.findViewById(R.id.request_layout)));
		View failure = first.findViewById(R.id.loading_failure_layout);
		assertEquals(View.VISIBLE, failure.getVisibility());
		write(data(10, 3));
		failure.performClick();
		assertTrue(ApiSupport.waitShown(first, "第1期"));
		assertEquals(View.GONE, failure.getVisibility());

		// The server failing again, a second start lists the saved copy, and no failure.
		write("{");
		// Cleared so that only a toast from the second start counts.
		ShadowToast.reset();
		VodDetailActivity second = startDetail();
		// The saved copy is listed as soon as the activity is set up, before the failing request
		// returns.
		assertEquals(3, rows((ListView) second.findViewById(R.id.listview)));
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				// The failed refresh still shows a toast.
				return ShadowToast.getLatestToast() != null;
			}
		}));
		assertEquals(View.GONE, second.findViewById(R.id.loading_failure_layout).getVisibility());
		assertTrue(ApiSupport.waitShown(second, "第3期"));
		second.findViewById(R.id.back_btn).performClick();
		assertTrue(second.isFinishing());
	}

	/**
	 * extras holds key/value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static <T extends Activity> ActivityController<T> start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static MainActivity startTab() {
		// module_id "vod" makes MainActivity open on the VOD tab.
		return start(MainActivity.class, "module_id", "vod").get();
	}

	/**
	 * Waits until the last tile row shows the last entry, 栏目count, so that the whole ranking is
	 * loaded.
	 */
	private static MainActivity openRanking(final int count) {
		MainActivity main = startTab();
		main.findViewById(R.id.demand_program_label).performClick();
		final ListView list = ranking(main);
		// The page slides in undrawn here, so its rows are read from its list.
		assertTrue(ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				List<View> rows = tileRows(list);
				return !rows.isEmpty() && texts(rows.get(rows.size() - 1)).contains("栏目" + count);
			}
		}));
		return main;
	}

	private static VodDetailActivity startDetail() {
		// Column 31, whose videos data() generates.
		return start(VodDetailActivity.class, "id", "31", "name", "周末欢乐谷").get();
	}

	private static void assertDetail(Activity main, String id, String name) {
		// Takes the next started activity from the queue; if none was started this throws.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VodDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
		assertEquals(name, intent.getStringExtra("name"));
	}

	/** Tiles 1..shown carry entries first.. in their colours; the rest are gone. */
	private static void assertRow(View row, int first, int shown) {
		for (int i = 1; i <= 4; i++) {
			View layout = row.findViewById(id("item_layout0" + i));
			// Tiles past shown are GONE, not INVISIBLE.
			assertEquals(i <= shown ? View.VISIBLE : View.GONE, layout.getVisibility());
			if (i <= shown) {
				assertEquals("栏目" + (first + i - 1), text(row.findViewById(id("item_name0" + i))));
				assertEquals(Color.parseColor(color(first + i - 1)), ((ColorDrawable) layout.getBackground()).getColor());
			}
		}
	}

	/** The ranking page's list: it has two headers. */
	private static ListView ranking(Activity main) {
		return page(main, 2);
	}

	/** The channel page's list has one header, the ranking page's two. */
	private static ListView page(Activity main, int headers) {
		// Only pages created by the pager are children here, so a page not yet built is not found.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.demand_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
			if (list.getHeaderViewsCount() == headers) {
				return list;
			}
		}
		// Fails the test when no page has that header count.
		throw new AssertionError("no such page");
	}

	private static List<View> tileRows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < rows(list); i++) {
			// Builds a fresh view for each data row, skipping the headers, so rows are read even
			// when nothing is drawn.
			rows.add(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list));
		}
		return rows;
	}

	private static List<String> texts(View view) {
		// Collects texts depth-first, a view's own text before its children's.
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static int rows(ListView list) {
		// Rows carrying data, without headers or footers.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View footer(ListView list) {
		// The footer is the adapter's last position; a fresh view is built each call.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static boolean waitRows(final ListView list, final int count) {
		return ApiSupport.waitFor(new ApiSupport.Condition() {
			public boolean done() {
				return rows(list) == count;
			}
		});
	}

	private static int id(String name) {
		// Resolves numbered tile ids such as item_name03 by name at run time.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", R.class.getPackage().getName());
	}

	private static String host() {
		return "http://" + Constants.API_HOST + "/";
	}

	private static String color(int i) {
		// Entry 3 gives 45, 103 and 220, or "#2D67DC".
		return String.format(Locale.US, "#%02X%02X%02X", 15 * i, 100 + i, 250 - 10 * i);
	}

	private static String pic(String dir, String file) {
		return "{'host':'" + host() + "','dir':'" + dir + "','filepath':'2013/05/','filename':'" + file + "'}";
	}

	/** Channels 21, 22 and their sub-columns, ranking entries 栏目i (id 10 + i), column 31's videos. */
	private static String data(int ranking, int videos) {
		StringBuilder s = new StringBuilder("{'vod_channels':[{'id':'21','name':'综艺频道','icon_1':{'default':");
		// Only channel 21 has a logo; channel 22 has no icon.
		s.append(pic("img/", "c21.png") + "}},{'id':'22','name':'纪录频道'}],");
		s.append("'sub_columns':[{'id':'31','fid':'21','name':'周末欢乐谷'},{'id':'32','fid':'21','name':'音乐风云榜'},");
		s.append("{'id':'34','fid':'22','name':'宝岛故事'}],'ranking':[");
		for (int i = 1; i <= ranking; i++) {
			// Entry i has id 10 + i and the name 栏目i.
			s.append(i > 1 ? "," : "").append("{'id':'" + (10 + i) + "','name':'栏目" + i + "','color':'" + color(i) + "'}");
		}
		s.append("],'videos':[");
		for (int i = 1; i <= videos; i++) {
			// Video i has id 200 + i, is in column 31 and is titled 第i期.
			s.append(i > 1 ? "," : "").append("{'id':'" + (200 + i) + "','column_id':'31','title':'第" + i + "期',");
			s.append(String.format(Locale.US, "'pubdate':'2013-05-%02d 10:00:00',", i));
			s.append("'video':" + pic("vod", "v" + i + ".mp4") + "}");
		}
		return s.append("]}").toString();
	}

	/** Writes the data file; single quotes stand for double ones. */
	private static void write(String json) {
		ApiSupport.write(data, json.replace('\'', '"'));
	}
}
