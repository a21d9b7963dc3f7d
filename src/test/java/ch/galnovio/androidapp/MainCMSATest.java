/*
 * Checks MainCMSA right after start under Robolectric: the toolbar reads Info, there are four tabs
 * with their titles at text size 11, and the database asset has been copied in full to the app's
 * database path. A second test presses the toolbar button, checks that it starts AboutDetail, and
 * checks that AboutDetail loads its HTML asset.
 */
package ch.galnovio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainCMSATest {

	@Test
	public void startShowsToolbarAndFourTabsAndCopiesTheDatabase() throws Exception {
		AppDriver app = new AppDriver();

		assertEquals("Info", AppDriver.toolbar());
		TabWidget tabs = app.main.getTabHost().getTabWidget();
		String[] titles = { "Info", "Attachments", "Alloys", "Updates" };
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			// Each tab indicator is a RelativeLayout whose second child is the title TextView.
			TextView title = (TextView) ((RelativeLayout) tabs.getChildTabViewAt(i)).getChildAt(1);
			assertEquals(titles[i], title.getText().toString());
			assertEquals(11f, title.getTextSize(), 0.01f);
		}
		File db = app.main.getDatabasePath("data_en.mp3");
		// Equal lengths for the asset and the copied file show that the copy is complete; the
		// contents are not compared.
		assertEquals(app.main.getAssets().openFd("data_en.mp3").getLength(), db.length());
	}

	@Test
	public void infoButtonOpensTheAboutPage() throws Exception {
		AppDriver app = new AppDriver();

		app.main.findViewById(R.id.tab_toolbar_btn).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(AboutDetail.class.getName(), intent.getComponent().getClassName());

		// The intent caught from the button is used to build AboutDetail, so the activity sees the
		// same extras.
		AboutDetail about = Robolectric.buildActivity(AboutDetail.class, intent).setup().get();
		assertEquals("file:///android_asset/info_en.html",
				shadowOf(about.<android.webkit.WebView>findViewById(R.id.info_webview)).getLastLoadedUrl());
		assertTrue(about.getAssets().open("info_en.html").available() > 0);
	}
}
