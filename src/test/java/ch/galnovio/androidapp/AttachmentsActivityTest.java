/*
 * Drives the Attachments tab, tab index 1, through AppDriver under Robolectric. walk() taps a path
 * of rows down the hierarchy and checks the pictures and toolbar text at each level. It then
 * presses back level by level and checks that the tab still shows the very same ListView, refilled
 * with that level's earlier first row. Other tests cover the Specialities branch, whose rows start
 * activities or show an HTML page inside the tab, the attachment detail's page, picture and links,
 * and AttachmentDetail started with no id or an unknown id.
 */
package ch.galnovio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import ch.galnovio.androidapp.attachmentstab.AttachmentDetail;
import ch.galnovio.androidapp.startuptab.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsActivityTest {

	private AppDriver app = new AppDriver();
	private ActivityGroup tab = (ActivityGroup) app.openTab(1);
	/**
	 * Found only once; the assertSame checks depend on the tab keeping this one ListView across
	 * every level.
	 */
	private ListView list = AppDriver.find(tab, ListView.class);

	/**
	 * Every row's image key must name an asset that has at least one readable byte.
	 */
	private void assertPictures() throws Exception {
		for (int r = 0; r < list.getCount(); r++) {
			assertTrue(tab.getAssets().open(AppDriver.itemText(list, r, "image")).available() > 0);
		}
	}

	/** Taps down the rows, checking each list's pictures, then backs up level by level. */
	private void walk(int[] rows, String... titles) throws Exception {
		// Remembers each level's first title on the way down, so each back can be checked against
		// the rows that level showed before.
		String[] firstRows = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			firstRows[i] = AppDriver.itemText(list, 0, "title");
			assertPictures();
			AppDriver.click(list, rows[i]);
			// titles[0] is the starting level and titles[i + 1] is the level reached by tapping
			// rows[i], so titles needs one more entry than rows.
			assertEquals(titles[i + 1], AppDriver.toolbar());
		}
		for (int i = rows.length - 1; i >= 0; i--) {
			app.back();
			assertEquals(titles[i], AppDriver.toolbar());
			assertSame(list, AppDriver.find(tab, ListView.class));
			assertEquals(firstRows[i], AppDriver.itemText(list, 0, "title"));
		}
	}

	@Test
	public void threeBranchesGoDownToTheirEndsAndBackUp() throws Exception {
		assertEquals("Attachments", AppDriver.toolbar());
		// Path 0, 0, 1 goes through Overview and Ball attachments to Ball anchor mini. The second
		// walk reaches the same title through Cases and Recommendations.
		walk(new int[] { 0, 0, 1 }, "Attachments", "Overview", "Ball attachments", "Ball anchor mini");
		walk(new int[] { 1, 1, 0 }, "Attachments", "Cases", "Recommendations", "Ball anchor mini");

		// Specialities rows behave differently: row 0 starts an activity with a filename extra,
		// row 1 starts VideoActivity, and row 2 opens a page inside the tab.
		AppDriver.click(list, 2);
		assertEquals("Specialities", AppDriver.toolbar());
		assertPictures();
		AppDriver.click(list, 0);
		assertEquals("sfi_bar_technique", AppDriver.nextStarted().getStringExtra("filename"));
		AppDriver.click(list, 1);
		Intent video = AppDriver.nextStarted();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("ball_attachment_clinical", video.getStringExtra("filename"));
		AppDriver.click(list, 2);
		assertEquals("CAM attachments", AppDriver.toolbar());
		WebView cam = AppDriver.find(tab.getCurrentActivity(), WebView.class);
		// The page is loaded by URL from the app's assets, and the asset behind it must exist and
		// not be empty.
		assertEquals("file:///android_asset/cam_attachment_en.html", shadowOf(cam).getLastLoadedUrl());
		assertTrue(tab.getAssets().open("cam_attachment_en.html").available() > 0);
		app.back();
		assertEquals("Specialities", AppDriver.toolbar());
		// Back from the CAM page must show the Specialities list in the same ListView.
		assertSame(list, AppDriver.find(tab, ListView.class));
		app.back();
		assertEquals("Attachments", AppDriver.toolbar());
	}

	@Test
	public void detailShowsPageAndPictureAndStartsItsLinks() throws Exception {
		AppDriver.click(list, 0);
		AppDriver.click(list, 0);
		AppDriver.click(list, 0);
		Activity detail = tab.getCurrentActivity();
		WebView web = detail.findViewById(R.id.attachment_detail_characteristics);
		String page = URLDecoder.decode(shadowOf(web).getLastLoadData().data, "UTF-8");
		assertTrue(page.contains("Ball attachment with retention insert"));
		// "#" of the description and of the template's colour
		assertTrue(page.contains("The retention insert #2 gives medium friction."));
		assertTrue(page.contains("color:#FFFFFF"));
		// The characteristics are rendered as an HTML list right after their bold heading.
		assertTrue(page.contains("<b>Characteristics</b></p><ul><li>Titanium</li><li>Friction adjustable</li></ul>"));
		assertNotNull(((ImageView) detail.findViewById(R.id.attachment_detail_image)).getDrawable());

		detail.findViewById(R.id.attachment_detail_btn_detail).performClick();
		assertEquals("http://www.company.example/en/attachments/ball-anchor", AppDriver.nextStarted().getDataString());
		detail.findViewById(R.id.attachment_detail_btn_order).performClick();
		assertEquals("http://www.company.example/en/order", AppDriver.nextStarted().getDataString());

		// Contact menu items 0, 1 and 2 give, in order, a mail intent with address and the
		// attachment title as subject, a dial intent, and a view intent for the contact page.
		Intent[] started = AppDriver.contactIntents(detail, R.id.attachment_detail_btn_contact);
		assertEquals(Intent.ACTION_SEND, started[0].getAction());
		assertEquals("info@company.example", started[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Ball anchor", started[0].getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Intent.ACTION_DIAL, started[1].getAction());
		assertEquals("tel:+41000000000", started[1].getDataString());
		assertEquals(Intent.ACTION_VIEW, started[2].getAction());
		assertEquals("http://www.company.example/en/contact", started[2].getDataString());
	}

	@Test
	public void detailClosesWithoutIdAndThrowsOnAnUnknownId() {
		// With no id extra, the detail finishes during setup. With id 99, setup must throw a
		// RuntimeException carrying exactly that message.
		assertTrue(Robolectric.buildActivity(AttachmentDetail.class).setup().get().isFinishing());
		try {
			Robolectric.buildActivity(AttachmentDetail.class, new Intent().putExtra("id", "99")).setup();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Could not find SQL column", e.getMessage());
		}
	}
}
