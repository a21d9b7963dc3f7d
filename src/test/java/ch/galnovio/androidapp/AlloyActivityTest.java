/*
 * Drives the Alloys tab, tab index 2, through AppDriver under Robolectric. Each test starts a
 * fresh MainCMSA, taps list rows and the toolbar button, presses back, and then checks the toolbar
 * text, the rows shown, the colour menu's visibility and the intents started. rows() builds every
 * row through the adapter, so headers and titles match what the user sees, and it also checks each
 * row's picture asset. Further tests cover AlloyDetail's page and links, indications that depend
 * on the category, the tab's state after a tab switch, and AlloyDetail started with no id or an
 * unknown id.
 */
package ch.galnovio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ch.galnovio.androidapp.alloys.AlloyDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class AlloyActivityTest {

	private AppDriver app = new AppDriver();
	/**
	 * Field initialisers run for each test instance, so every test gets its own MainCMSA with the
	 * Alloys tab already open; one test replaces tab after starting a new driver.
	 */
	private ActivityGroup tab = (ActivityGroup) app.openTab(2);

	/**
	 * Looked up again on each call, so it follows whatever activity the tab shows now, even after
	 * tab has been replaced.
	 */
	private ListView list() {
		return AppDriver.find(tab, ListView.class);
	}

	/** Each row's title and alloytype header as the list shows them, and its picture. */
	private String rows() throws Exception {
		String rows = "";
		for (int i = 0; i < list().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so the header visibility and
			// the texts are the ones the adapter sets for position i.
			View row = list().getAdapter().getView(i, null, list());
			TextView header = row.findViewById(R.id.alloytype_header);
			// A visible alloytype header is written in brackets before the title, e.g. "[High
			// gold]Aurum 85;" for the first row of a group. A row without a header gives just
			// "Aurum 75;".
			rows += (header.getVisibility() == View.VISIBLE ? "[" + header.getText() + "]" : "")
					+ ((TextView) row.findViewById(R.id.alloy_list_item_text)).getText() + ";";
			String image = AppDriver.itemText(list(), i, "image");
			// An empty image key passes. A non-empty key must name an asset that has at least one
			// readable byte.
			assertTrue(image.isEmpty() || tab.getAssets().open(image).available() > 0);
		}
		return rows;
	}

	private void pressToolbarButton() {
		// The toolbar button sits in MainCMSA's window, not in the tab's, so it is found through
		// app.main. What it does depends on the level being shown.
		app.main.findViewById(R.id.tab_toolbar_btn).performClick();
	}

	private int colourMenu() {
		return tab.findViewById(R.id.alloy_colormenu).getVisibility();
	}

	@Test
	public void categoriesIndicationsRecommendedAlloysDetailAndBack() throws Exception {
		// At Recommended alloys the toolbar button opens and closes the colour menu, and at
		// Indications it starts AboutDetail instead.
		assertEquals("Alloy categories", AppDriver.toolbar());
		assertEquals("Precious alloys;Non-precious alloys;", rows());
		AppDriver.click(list(), 0);
		assertEquals("Indications", AppDriver.toolbar());
		assertEquals("Crowns and bridges;Implant bars;", rows());
		AppDriver.click(list(), 0);
		assertEquals("Recommended alloys", AppDriver.toolbar());
		assertEquals("[High gold]Aurum 85;Aurum 75;[Palladium based]Palladium 60;", rows());
		pressToolbarButton();
		assertEquals(View.VISIBLE, colourMenu());
		pressToolbarButton();
		assertEquals(View.GONE, colourMenu());

		AppDriver.click(list(), 1);
		// Row 1 is the second alloy, so the detail's toolbar shows its title.
		assertTrue(tab.getCurrentActivity() instanceof AlloyDetail);
		assertEquals("Aurum 75", AppDriver.toolbar());

		// Back from the detail must return to the same level with its rows and group headers
		// intact.
		app.back();
		assertEquals("Recommended alloys", AppDriver.toolbar());
		assertEquals("[High gold]Aurum 85;Aurum 75;[Palladium based]Palladium 60;", rows());
		pressToolbarButton();
		assertEquals(View.VISIBLE, colourMenu());
		app.back();
		assertEquals("Indications", AppDriver.toolbar());
		assertEquals("Crowns and bridges;Implant bars;", rows());
		// The colour menu was open just before back, and leaving Recommended alloys must hide it.
		assertEquals(View.GONE, colourMenu());
		pressToolbarButton();
		assertEquals(AboutDetail.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		app.back();
		assertEquals("Alloy categories", AppDriver.toolbar());
		assertEquals("Precious alloys;Non-precious alloys;", rows());
	}

	@Test
	public void detailShowsPageAndStartsItsLinks() throws Exception {
		AppDriver.click(list(), 0);
		AppDriver.click(list(), 0);
		AppDriver.click(list(), 0);
		Activity detail = tab.getCurrentActivity();
		assertEquals("Aurum 85", ((TextView) detail.findViewById(R.id.alloy_detail_title)).getText().toString());
		WebView web = detail.findViewById(R.id.alloy_detail_compositionsdetails);
		// The WebView was loaded with data, not a URL, so the data is URL-decoded before its text
		// is matched.
		String page = URLDecoder.decode(shadowOf(web).getLastLoadData().data, "UTF-8");
		assertTrue(page.contains("High-gold alloy for ceramic veneering"));
		assertTrue(page.contains("100-085"));
		assertTrue(page.contains("<ul><li>Biocompatible</li><li>Suitable for ceramic veneering</li></ul>"));
		assertTrue(page.contains("<p>Au 85 %, Pt 10 %, Pd 4.5 %, In 0.5 %</p>"));

		detail.findViewById(R.id.alloy_detail_btn_detail).performClick();
		assertEquals("http://www.company.example/en/alloys/aurum-85", AppDriver.nextStarted().getDataString());
		detail.findViewById(R.id.alloy_detail_btn_order).performClick();
		assertEquals("http://www.company.example/en/order", AppDriver.nextStarted().getDataString());
		String[] started = new String[3];
		Intent[] intents = AppDriver.contactIntents(detail, R.id.alloy_detail_btn_contact);
		for (int i = 0; i < 3; i++) {
			// Each intent is reduced to action, data and subject, and absent values print as null.
			// For example, "SEND null Aurum 85" is a mail intent with no data URI that carries the
			// alloy title as its subject.
			started[i] = intents[i].getAction() + " " + intents[i].getDataString() + " " + intents[i].getStringExtra(Intent.EXTRA_SUBJECT);
		}
		assertEquals("android.intent.action.SEND null Aurum 85", started[0]);
		assertEquals("android.intent.action.DIAL tel:+41000000000 null", started[1]);
		assertEquals("android.intent.action.VIEW http://www.company.example/en/contact null", started[2]);
	}

	@Test
	public void indicationsFollowTheCategoryAndThePickerSurvivesATabSwitch() throws Exception {
		AppDriver.click(list(), 1);
		// The second category lists other indications than the first, which shows that the
		// indications follow the picked category.
		assertEquals("Crowns and bridges;Model casting;", rows());
		AppDriver.click(list(), 1);
		assertEquals("[Cobalt-chromium]Cobalt C;Cobalt M;", rows());

		// Switching to Attachments and back must leave the Alloys tab at Recommended alloys, with
		// the toolbar text and the colour-menu button working as before.
		app.openTab(1);
		assertEquals("Attachments", AppDriver.toolbar());
		pressToolbarButton();
		assertEquals(AboutDetail.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		app.openTab(2);
		assertEquals("Recommended alloys", AppDriver.toolbar());
		pressToolbarButton();
		assertEquals(View.VISIBLE, colourMenu());

		// a category that has no alloy yet lists no indications
		SQLiteDatabase db = SQLiteDatabase.openDatabase(tab.getDatabasePath("data_en.mp3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Adds a category row directly to the database file that the app copied at start; the
		// category has no alloys.
		db.execSQL("INSERT INTO AlloyCategory (id, title) VALUES (3, 'Titanium alloys')");
		db.close();
		// A new driver starts a new MainCMSA, so the category list is read again and shows the
		// added row at position 2.
		tab = (ActivityGroup) new AppDriver().openTab(2);
		AppDriver.click(list(), 2);
		assertEquals("Indications", AppDriver.toolbar());
		// For an empty list the loop in rows() never runs, so it returns the empty string.
		assertEquals("", rows());
	}

	@Test
	public void detailClosesWithoutIdAndThrowsOnAnUnknownId() {
		// With no id extra, the detail finishes during setup. With id 99, setup must throw a
		// RuntimeException carrying exactly that message.
		assertTrue(Robolectric.buildActivity(AlloyDetail.class).setup().get().isFinishing());
		try {
			Robolectric.buildActivity(AlloyDetail.class, new Intent().putExtra("id", "99")).setup();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Could not find SQL column", e.getMessage());
		}
	}
}
