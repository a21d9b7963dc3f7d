/*
 * Drives the Info tab, tab index 0, and the activities it opens. Info and Testimonials run inside
 * the tab's ActivityGroup, so the tests read the group's current activity and check that back
 * returns to the start buttons. The video and the testimonial detail start outside the tab and are
 * built directly with Robolectric from an intent. Pages are checked by the URL last loaded into
 * the activity's first WebView and by the asset behind that URL having content.
 */
package ch.galnovio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import ch.galnovio.androidapp.startuptab.InfoActivity;
import ch.galnovio.androidapp.startuptab.TestimonialsActivity;
import ch.galnovio.androidapp.startuptab.TestimonialsDetailActivity;
import ch.galnovio.androidapp.startuptab.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	/**
	 * Reads the first WebView in the activity's window, which only works for pages loaded by URL
	 * rather than by data.
	 */
	private static String url(Activity activity) {
		return shadowOf(AppDriver.find(activity, WebView.class)).getLastLoadedUrl();
	}

	@Test
	public void infoShowsItsPageInsideTheTabAndBackShowsTheButtons() throws Exception {
		AppDriver app = new AppDriver();
		Activity start = app.openTab(0);
		for (int id : new int[] { R.id.btn_startup_info, R.id.btn_startup_simulator,
				R.id.btn_startup_testimonials, R.id.btn_startup_video }) {
			assertNotNull(start.findViewById(id));
		}

		start.findViewById(R.id.btn_startup_info).performClick();
		// Idling lets the ActivityGroup finish starting its child before getCurrentActivity is
		// read.
		AppDriver.idle();
		Activity info = ((ActivityGroup) start).getCurrentActivity();
		assertTrue(info instanceof InfoActivity);
		assertEquals("file:///android_asset/sfi_info_en.html", url(info));
		assertTrue(info.getAssets().open("sfi_info_en.html").available() > 0);

		app.back();
		assertNotNull(start.findViewById(R.id.btn_startup_info));
		assertEquals("Info", AppDriver.toolbar());
	}

	@Test
	public void testimonialsListTheFourAndShowTheTappedPage() throws Exception {
		AppDriver app = new AppDriver();
		Activity start = app.openTab(0);
		start.findViewById(R.id.btn_startup_testimonials).performClick();
		AppDriver.idle();
		Activity testimonials = ((ActivityGroup) start).getCurrentActivity();
		assertTrue(testimonials instanceof TestimonialsActivity);
		assertEquals("Testimonials", AppDriver.toolbar());

		ListView list = AppDriver.find(testimonials, ListView.class);
		assertEquals(4, list.getCount());
		// Position 2 is the third testimonial, and the row the adapter builds for it must carry a
		// bitmap icon.
		assertEquals("Dr. John Sample", AppDriver.itemText(list, 2, "title"));
		assertEquals("Washington Hospital Center", AppDriver.itemText(list, 2, "institute"));
		View row = list.getAdapter().getView(2, null, list);
		ImageView icon = row.findViewById(R.id.testimonial_list_item_icon);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);

		AppDriver.click(list, 2);
		// Tapping a row loads its page into the testimonials activity's own WebView. So the first
		// back restores the list of four, and the second back shows the start buttons.
		assertEquals("file:///android_asset/testimonials_2_iphone_en.html", url(testimonials));
		assertTrue(testimonials.getAssets().open("testimonials_2_iphone_en.html").available() > 0);

		app.back();
		assertEquals(4, AppDriver.find(testimonials, ListView.class).getCount());
		app.back();
		assertNotNull(start.findViewById(R.id.btn_startup_testimonials));
		assertEquals("Info", AppDriver.toolbar());
	}

	@Test
	public void testimonialDetailShowsThePageOfItsId() throws Exception {
		// The id extra is a string; "3" selects testimonials_3_iphone_en.html.
		Intent intent = new Intent().putExtra("id", "3");
		Activity detail = Robolectric.buildActivity(TestimonialsDetailActivity.class, intent).setup().get();
		assertEquals("file:///android_asset/testimonials_3_iphone_en.html", url(detail));
		assertTrue(detail.getAssets().open("testimonials_3_iphone_en.html").available() > 0);
	}

	@Test
	public void videoButtonPlaysTheClinicalVideoUntilBackOrCompletion() {
		AppDriver app = new AppDriver();
		// The video starts outside the tab, so its intent is caught through nextStarted and the
		// activity is built from it.
		app.openTab(0).findViewById(R.id.btn_startup_video).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		ShadowVideoView view = shadowOf(AppDriver.find(video, VideoView.class));
		assertEquals("http://www.company.example/appdata/cm_clinical_video_en.mp4", view.getVideoURIString());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		video.onBackPressed();
		assertTrue(video.isFinishing());

		// The first activity is already finishing, so a fresh one is built to check that the
		// completion callback also ends the activity.
		video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		shadowOf(AppDriver.find(video, VideoView.class)).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}
}
