/*
 * Runs the Updates tab, tab index 3, against a local HTTP server from stubs.NewsServer. The server
 * starts before each test and is reached by setting Java's http.proxyHost and http.proxyPort,
 * which are cleared after the test. Lists fill from a background download, so titles() waits
 * through AppDriver.awaitLoaded before reading rows. One test walks from markets through
 * categories and news items to a detail page and back up, then checks that a late download leaves
 * the markets list alone. The other test checks the "No entries found" row for an empty feed and
 * for a stopped server.
 */
package ch.galnovio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import ch.galnovio.androidapp.updatestab.FeedDetail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import stubs.NewsServer;

/** The Updates tab against the stand-in news server, reached through Java's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesActivityTest {
	private HttpServer server;

	@Before
	public void startNewsServer() throws Exception {
		// start is given 0, and the port it actually uses is read back from the server's address.
		server = NewsServer.start(0);
		proxyTo(server.getAddress().getPort());
	}

	@After
	public void stopNewsServer() {
		server.stop(0);
		// Clearing the proxy properties keeps later tests in the same JVM from sending plain HTTP
		// to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Plain HTTP requests made with Java's URL connections go through this proxy, so feed URLs
	 * reach the local server whatever host they name.
	 */
	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** The rows' titles once the background download has filled the list. */
	private static List<String> titles(ListView list) throws InterruptedException {
		AppDriver.awaitLoaded(list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(AppDriver.itemText(list, i, "title"));
		}
		return titles;
	}

	private static void assertIconShown(ListView list) {
		// Builds row 0 through the adapter and requires its icon to have a drawable.
		ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.news_list_item_icon);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void marketsCategoriesItemsAndDetailWithBackAtEachLevel() throws Exception {
		AppDriver app = new AppDriver();
		Activity updates = app.openTab(3);
		ListView list = AppDriver.find(updates, ListView.class);

		// Austria is left out: the list names no courses feed for it
		assertEquals(Arrays.asList("Switzerland", "Germany"), titles(list));
		assertEquals("Updates", AppDriver.toolbar());
		assertIconShown(list);

		AppDriver.click(list, 0);
		assertEquals(Arrays.asList("News", "Events", "Courses"), titles(list));
		assertEquals("Switzerland", AppDriver.toolbar());
		assertIconShown(list);

		AppDriver.click(list, 0);
		List<String> news = Arrays.asList("New bar attachment", "Catalogue updated");
		assertEquals(news, titles(list));
		assertEquals("News", AppDriver.toolbar());

		AppDriver.click(list, 0);
		// The detail runs in UpdatesActivity's local activity manager. Its WebView is also the
		// first one found in the tab's window, which shows that the detail is displayed inside the
		// tab.
		Activity detail = ((UpdatesActivity) updates).getLocalActivityManager().getCurrentActivity();
		assertTrue(detail instanceof FeedDetail);
		WebView page = AppDriver.find(detail, WebView.class);
		assertSame(page, AppDriver.find(updates, WebView.class));
		// The page is loaded as data with a base URL. Passing html as the assertion message prints
		// the page if a check fails.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>Mon, 02 Mar 2026 09:00:00 +0100</p>"));
		assertTrue(html, html.contains("<h2>New bar attachment</h2>"));
		assertTrue(html, html.contains("<p>The new bar attachment is now <b>available</b>.</p>"));

		app.back();
		// Back must refill the same ListView rather than show a new one.
		assertSame(list, AppDriver.find(updates, ListView.class));
		assertEquals(news, titles(list));
		assertEquals("News", AppDriver.toolbar());
		app.back();
		assertEquals(Arrays.asList("News", "Events", "Courses"), titles(list));
		assertEquals("Switzerland", AppDriver.toolbar());
		app.back();
		assertEquals(Arrays.asList("Switzerland", "Germany"), titles(list));
		assertEquals("Updates", AppDriver.toolbar());

		// back while a feed still loads: the download, once done, leaves the markets alone
		AppDriver.click(list, 0);
		// A tap on News with no idle starts that feed's download, and back is pressed before the
		// download completes.
		list.performItemClick(null, 0, 0);
		app.back();
		FutureTask<Void> downloaded = new FutureTask<Void>(() -> null);
		// An empty task on AsyncTask's serial executor runs only after the tasks queued before it,
		// so get() waits for the feed download. Idling then delivers the download's result on the
		// main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(downloaded);
		downloaded.get();
		AppDriver.idle();
		// The late result must not replace the markets or change the toolbar.
		assertEquals(Arrays.asList("Switzerland", "Germany"), titles(list));
		assertEquals("Updates", AppDriver.toolbar());
	}

	@Test
	public void anEmptyFeedOrAnUnreachableServerShowsNoEntries() throws Exception {
		List<String> none = Arrays.asList("No entries found");
		ListView list = AppDriver.find(new AppDriver().openTab(3), ListView.class);
		titles(list);
		AppDriver.click(list, 0);
		AppDriver.click(list, 1);
		// Market 0's Events feed gives no items, so the list shows one placeholder row.
		assertEquals(none, titles(list));
		// the placeholder row has no item behind it
		AppDriver.click(list, 0);
		// Tapping the placeholder opens nothing, and the toolbar stays at Events.
		assertEquals(none, titles(list));
		assertEquals("Events", AppDriver.toolbar());

		// With the server stopped, a new driver's markets download fails and shows the same
		// placeholder. Tapping it stays at the Updates level.
		server.stop(0);
		list = AppDriver.find(new AppDriver().openTab(3), ListView.class);
		assertEquals(none, titles(list));
		AppDriver.click(list, 0);
		assertEquals(none, titles(list));
		assertEquals("Updates", AppDriver.toolbar());
	}
}
