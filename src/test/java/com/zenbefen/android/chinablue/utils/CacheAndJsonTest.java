/*
 * Checks two things the app's lists rely on. The first is the SQLite answer cache reached through
 * Util.save and Util.find, keyed by request url. The second is JsonUtil's parsing of a list answer
 * into DataBean objects. A ContentApiServer serving an empty JSON object is started once before
 * the tests and stopped after them, and Robolectric supplies the Android context that FinalDb
 * needs.
 */
package com.zenbefen.android.chinablue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenbefen.android.chinablue.ApiSupport;
import com.zenbefen.android.chinablue.bean.DBListBean;
import com.zenbefen.android.chinablue.bean.DataBean;

import apiserver.ContentApiServer;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The answer cache the lists fall back on, and the parsing of list answers. */
@RunWith(RobolectricTestRunner.class)
public class CacheAndJsonTest {

	private static ContentApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiSupport.start("{}");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void cacheKeepsTheLatestAnswerOfEachUrl() {
		FinalDb fdb = FinalDb.create(RuntimeEnvironment.getApplication(), Variable.DATABASE_NAME, Variable.IS_DEBUG,
				Variable.DATABASE_VERSION, null);
		String columns = "http://h/newscolumn.php";
		String articles = "http://h/newsarticle.php?column_id=1";
		// No row exists yet for this url, so Util.find must give null rather than throw.
		assertNull(Util.find(fdb, DBListBean.class, columns));

		Util.save(fdb, DBListBean.class, "[1]", columns);
		Util.save(fdb, DBListBean.class, "[a]", articles);
		Util.save(fdb, DBListBean.class, "[2]", columns);

		// Queries the table directly: exactly one row for the url proves a save replaces the
		// earlier row rather than adding one that find merely skips.
		assertEquals(1, fdb.findAllByWhere(DBListBean.class, "url = ?", columns).size());
		DBListBean cached = (DBListBean) Util.find(fdb, DBListBean.class, columns);
		assertEquals("[2]", cached.getData());
		// save_time is milliseconds since the epoch, stored as text, and must lie within 60000 ms
		// (one minute) of now.
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(cached.getSave_time())) < 60000);
		// Re-saving the columns url must leave the other url's row untouched.
		assertEquals("[a]", ((DBListBean) Util.find(fdb, DBListBean.class, articles)).getData());
	}

	@Test
	public void listAnswersParseIntoDataBeans() throws JSONException {
		List<Serializable> list = JsonUtil.getDataJsonArrayList("["
				+ "{\"id\":\"101\",\"title\":\"海峡论坛\",\"update_time\":\"2013-05-01 10:00:00\",\"is_have_video\":\"1\","
				+ "\"indexpic\":{\"host\":\"http://h/\",\"dir\":\"img/\",\"filepath\":\"2013/05/\",\"filename\":\"n.jpg\"},"
				+ "\"brief\":null},"
				+ "{\"id\":2,\"name\":\"海峡卫视\",\"brief\":\"两岸资讯\",\"snap\":\"http://h/snap2.jpg\","
				+ "\"m3u8\":\"http://h/live/2.m3u8\"}]");
		assertEquals(2, list.size());
		DataBean article = (DataBean) list.get(0);
		assertEquals("101", article.getDataId());
		assertEquals("海峡论坛", article.getTitle());
		assertEquals("2013-05-01 10:00:00", article.getUpdate_time());
		assertEquals("1", article.getIs_have_video());
		assertEquals("http://h/img/2013/05/n.jpg", article.getIndexpic());
		assertEquals("a JSON null is empty", "", article.getBrief());
		// An item with neither video nor m3u8 gets an empty video, not null.
		assertEquals("", article.getVideo());
		DataBean channel = (DataBean) list.get(1);
		// The JSON number 2 comes back as the text "2".
		assertEquals("2", channel.getDataId());
		assertEquals("海峡卫视", channel.getName());
		assertEquals("两岸资讯", channel.getBrief());
		assertEquals("http://h/snap2.jpg", channel.getSnap());
		assertEquals("http://h/live/2.m3u8", channel.getVideo());

		assertTrue(JsonUtil.getDataJsonArrayList("[]").isEmpty());
		// Each must throw JSONException: an empty string, an object instead of an array, an
		// unclosed array, and an array whose item is not an object.
		String[] malformed = { "", "{\"id\":\"1\"}", "[{\"id\":\"1\"", "[\"text\"]" };
		for (int i = 0; i < malformed.length; i++) {
			try {
				JsonUtil.getDataJsonArrayList(malformed[i]);
				fail("accepted " + malformed[i]);
			} catch (JSONException expected) {
			}
		}
	}
}
