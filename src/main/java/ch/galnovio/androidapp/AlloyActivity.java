package ch.galnovio.androidapp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ch.galnovio.androidapp.alloys.AlloyDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * This is the category selection screen.
 * 
 * This Activity is called as a sub activity of the main activity.
 */
public class AlloyActivity extends ActivityGroup {
	/**
	 * Closed after each list is built and in onPause, so getListAdapter fetches it again when it
	 * is no longer open.
	 */
	private SQLiteDatabase mDB;

	// keeps track of the old views (ListViews), so we can go back
	private Stack<View> mViewStack = new Stack<View>();
	// keeps track of the old adapters (SQL queries), so we can go back
	private Stack<ListAdapter> mListAdapterStack = new Stack<ListAdapter>();
	/**
	 * Toolbar titles saved at each navigation step. This stack, mViewStack and mListAdapterStack
	 * are pushed and popped together, so all three must stay the same depth.
	 */
	private Stack<String> mTitleStack = new Stack<String>();
	private String mTitleString = "";

	/**
	 * Perspective of the first list, looked up in the Queries table.
	 */
	private String mQueryTableIndex = "Alloys";
	/**
	 * Set by a click in the Alloys list. Used by the Indication and RecommendedAlloys queries.
	 */
	private String mCategoryId = "";
	private String mIndicationId = "";
	/**
	 * True while AlloyDetail's window replaces the list layout.
	 */
	private boolean mInDetail = false;

	/**
	 * True while the toolbar button acts as the color picker.
	 */
	private boolean mShowColorPicker = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleString = getString(R.string.alloy_category_title);
		setContentView(R.layout.alloy_list);

		// set the list screen to the first category view
		updateView(new String[] { mQueryTableIndex }, null);
	}

	/**
	 * Updates the list screen with new data.
	 * 
	 * @param perspectiveArguments
	 *            the query will be selected by the perspective field. This
	 *            selection query will return the real query for the content
	 *            selection as well as the title for it.
	 * @param arguments
	 *            the arguments for the content query; may be null.
	 */
	private void updateView(String[] perspectiveArguments, String[] arguments) {
		ListView lv = this.findViewById(R.id.alloy_listview);
		lv.setBackgroundResource(R.drawable.background);
		// A transparent cache color hint keeps the background drawable visible while the list
		// scrolls.
		lv.setCacheColorHint(Color.TRANSPARENT);

		// get the cursor from the perspective query and build a ListAdapter
		ListAdapter adapter = getListAdapter(perspectiveArguments, arguments);
		lv.setAdapter(adapter);

		// set an event handler to the list view
		ListClickListener listener = new ListClickListener();
		lv.setOnItemClickListener(listener);
	}

	/**
	 * create and return a ListAdapter for the perspectiveQuery and arguments.
	 * 
	 * @param perspectiveArguments
	 *            the query will be selected by the perspective field. This
	 *            selection query will return the real query for the content
	 *            selection as well as the title for it.
	 * @param arguments
	 *            the arguments for the content query; may be null.
	 * @return the requested ListAdapter
	 */
	private ListAdapter getListAdapter(String[] perspectiveArguments,
			String[] arguments) {

		// a list of maps that contain one row each
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

		// The database is closed at the end of every call and on pause, so it is fetched again
		// here before use.
		if (mDB == null) {
			mDB = SQLiteUtil.getStaticDb();
		}
		if (!mDB.isOpen()) {
			mDB = SQLiteUtil.getStaticDb();
			if (!mDB.isOpen()) {
				throw new RuntimeException("Could not open Database");
			}
		}

		// A Queries row maps a perspective to the SQL for its list, the list's title, and the
		// perspective that a click on an entry leads to.
		Cursor cursor = mDB.rawQuery(
				"SELECT * FROM Queries WHERE perspective = ?",
				perspectiveArguments);

		if (cursor.moveToFirst()) {
			String sql = cursor.getString(cursor.getColumnIndex("query"));
			String queryTitle = cursor.getString(cursor.getColumnIndex("title"));
			String perspective = cursor.getString(cursor
					.getColumnIndex("perspective"));
			String next = cursor.getString(cursor.getColumnIndex("next"));

			// For Indication, the stored query is replaced so that only indications with at least
			// one alloy in the chosen category are listed.
			if (perspectiveArguments[0].equals("Indication")) {
				// First we have to retrieve all AlloyIndications for the given
				// category. We do that by joining AlloyCategoryIndication and
				// Alloy on the "Alloy" field.
				String subsql = "SELECT AlloyCategoryIndication.AlloyIndication_id " +
						"FROM AlloyCategoryIndication, Alloy " +
						"WHERE AlloyCategoryIndication.Alloy_id = Alloy.id " +
						"AND AlloyCategoryIndication.AlloyCategory_id = " +
						mCategoryId +
						" GROUP BY AlloyCategoryIndication.AlloyIndication_id";

				// After that we select the indications on these ids
				cursor.close();
				cursor = mDB.rawQuery(subsql, null);
				cursor.moveToFirst();
				String indicationSubset = "(";
				while (!cursor.isAfterLast()) {
					indicationSubset = indicationSubset + cursor.getString(0) + ",";
					cursor.moveToNext();
				}
				// The trailing comma is cut: ids 3 and 7 build "(3,7," and become "(3,7)". With no
				// ids "(" becomes "()", which lists no indications.
				if (indicationSubset.endsWith(",")) {
					indicationSubset = indicationSubset.substring(0, indicationSubset.length()-1);
				}
				indicationSubset = indicationSubset + ")";
				sql = "SELECT * FROM AlloyIndication WHERE AlloyIndication.id IN " + indicationSubset;
			}

			// The chosen category and indication are the two bind arguments. This list also turns
			// the toolbar button into the color picker.
			if (perspectiveArguments[0].equals("RecommendedAlloys")) {
				arguments = new String[] { mCategoryId, mIndicationId };
				mShowColorPicker = true;
				MainCMSA.setToolbarButtonImageResource(R.drawable.btn_colorspin);
				MainCMSA.setToolbarButtonClickListener(new ColorPickerListener());
			}

			cursor.close();

			cursor = mDB.rawQuery(sql, arguments);

			cursor.moveToFirst();

			// A header shows only when the type differs from the row before. Types A, A, B give
			// headers "A", "", "B", so rows must come grouped by type.
			String previousType = "";
			while (!cursor.isAfterLast()) {
				// collect the values of each row in a map
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String image = "";
				// colorimage wins over image. Its value is lowercased and gets .png appended, so
				// "Gold" becomes alloy/gold.png.
				if(cursor.getColumnIndex("colorimage") >= 0) {
					image = cursor.getString(cursor.getColumnIndex("colorimage"));
					image = "alloy/"+image.toLowerCase(Locale.ENGLISH)+".png";
				} else if (cursor.getColumnIndex("image") >= 0) {
					image = "alloy/"+cursor.getString(cursor.getColumnIndex("image"));
				}
				// only the first entry of each alloy type shows the type header
				String alloytype = "";
				if (cursor.getColumnIndex("alloytype") >= 0) {
					alloytype = cursor.getString(cursor.getColumnIndex("alloytype"));
					if(alloytype != null && !alloytype.equals(previousType)) {
						previousType = alloytype;
					} else {
						alloytype = "";
					}
				}

				Map<String, Object> entries = new HashMap<String, Object>();
				entries.put("id", id);
				entries.put("title", title);
				entries.put("alloytype", alloytype);
				entries.put("query_title", queryTitle);
				entries.put("image", image);
				entries.put("next", next);
				entries.put("perspective", perspective);
				// Only a next of "Detail" (any case) opens AlloyDetail. A null next counts as
				// false.
				entries.put("detail", next != null ? next.equalsIgnoreCase("Detail") : false);

				listData.add(entries);

				cursor.moveToNext();
			}
		} else {
			// No Queries row exists for the requested perspective.
			throw new RuntimeException("Could not find SQL column");
		}

		cursor.close();
		mDB.close();

		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, 
				listData,
				R.layout.alloy_list_item,
				new String[] { "title", "image", "alloytype"},
				new int[] {R.id.alloy_list_item_text,R.id.alloy_list_item_icon, R.id.alloytype_header});

		simpleAdapter.setViewBinder(new AlloysViewBinder());

		return simpleAdapter;
	}

	/**
	 * an event listener to react on clicks in the category list. If the
	 * clicked entry leads to the detail perspective, open up a detail view. In
	 * any other case run an SQL query and draw the result in the list again.
	 */
	private class ListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// read in the map from the SimpleAdapter
			@SuppressWarnings("unchecked")
			final Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);

			// Leaving the RecommendedAlloys list gives the toolbar button back.
			if (mShowColorPicker) {
				mShowColorPicker = false;
				MainCMSA.resetToolbarButton();
			}

			if (map.get("perspective").equals("Alloys")) {
				// only save the id from the alloys when a category is currently
				// selected
				mCategoryId = (String) map.get("id");
			}

			if (map.get("perspective").equals("Indication")) {
				// only save the id from the indication when an indication is
				// currently selected
				mIndicationId = (String) map.get("id");
			}

			// store old data for navigating back
			mListAdapterStack.push((ListAdapter) parent.getAdapter());
			mViewStack.push(parent);
			mTitleStack.push(MainCMSA.getToolbarText());
			// Falls back to the entry's own title when its list has no query title.
			if (map.get("query_title") != null) {
				mTitleString = (String) map.get("query_title");
			} else {
				mTitleString = (String) map.get("title");
			}
			MainCMSA.setToolbarText(mTitleString);

			if ((Boolean) map.get("detail")) {
				// set the ListView to a new view that will display the alloy
				// detail

				Intent intent = new Intent(AlloyActivity.this,
						AlloyDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id", (String) map.get("id"));

				// The detail Activity runs inside this group. Its decor view replaces the whole
				// content, so the list layout is gone until back restores it.
				View detailView = getLocalActivityManager().startActivity("AlloyDetail",
						intent).getDecorView();
				AlloyActivity.this.setContentView(detailView);
				mInDetail = true;
			} else {
				// update the ListView with a new cursor
				String nextView = (String) map.get("next");

				// no next perspective: the title selects the perspective
				if (nextView == null) {
					updateView(new String[] { (String) map.get("title") },
							new String[] {});
				} else {
					updateView(
							new String[] { (String) map.get("next") },
							null);
				}
			}
		}
	}

	/**
	 * draw images in the ListView
	 */
	@SuppressWarnings("unchecked")
	private class AlloysViewBinder implements SimpleAdapter.ViewBinder {
		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {

			boolean isDone = false;

			// Never null here, because getListAdapter stores "" for rows without a header.
			if (view.getId() == R.id.alloytype_header) {
				String alloytype = (String)data;
				if(!alloytype.equals("")) {
					view.setVisibility(View.VISIBLE);
					((TextView)view).setText(alloytype);
				} else {
					view.setVisibility(View.GONE);
				}
				isDone = true;
				
			} else if (view.getId() == R.id.alloy_list_item_icon) {
				// this is the image in the alloy list view
				ImageView iv = (ImageView) view;
				String path = (String) data;

				try {
					InputStream is = getAssets().open(path);
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					iv.setImageBitmap(bm);
				} catch (IOException e) {
				}

				isDone = true;
				
			} else if (view.getId() == R.id.alloy_list_item_text) {
				TextView tv = (TextView)view;
				tv.setSelected(true);
				// false lets SimpleAdapter still bind the title text.
				isDone = false;
			}

			return isDone;
		}
	}

	/**
	 * use the "back" key to navigate. when there is no view on the
	 * screen stack, don't handle the event any further, so that the Activity is
	 * closed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed;
		// Repeats are ignored so that one press goes back exactly one step. An empty stack falls
		// through and closes the Activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0
				&& mViewStack.size() > 0) {
			if (mShowColorPicker && !mInDetail) {
				mShowColorPicker = false;
				MainCMSA.resetToolbarButton();
				findViewById(R.id.alloy_colormenu).setVisibility(View.GONE);
			}
			// Leaving detail recreates alloy_list and restores the color picker button of the list
			// it came from.
			if (mInDetail) {
				setContentView(R.layout.alloy_list);
				mInDetail = false;
				mShowColorPicker = true;
				MainCMSA.setToolbarButtonImageResource(R.drawable.btn_colorspin);
				MainCMSA.setToolbarButtonClickListener(new ColorPickerListener());
			}
			mTitleString = mTitleStack.pop();
			MainCMSA.setToolbarText(mTitleString);
			ListView lv = findViewById(R.id.alloy_listview);
			lv.setBackgroundResource(R.drawable.background);
			lv.setCacheColorHint(Color.TRANSPARENT);
			// A fresh layout after detail has no adapter or listener, so both are set on every
			// back.
			lv.setAdapter(mListAdapterStack.pop());

			// set an event handler to the list view
			ListClickListener listener = new ListClickListener();
			lv.setOnItemClickListener(listener);

			mViewStack.pop();
			consumed = true;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}

		return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onPause reset the toolbar button, so it is restored here.
		if (mShowColorPicker) {
			MainCMSA.setToolbarButtonImageResource(R.drawable.btn_colorspin);
			MainCMSA.setToolbarButtonClickListener(new ColorPickerListener());
		}
		MainCMSA.setToolbarText(mTitleString);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MainCMSA.resetToolbarButton();
		mDB.close();
	}

	private class ColorPickerListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ImageView colorMenu = findViewById(R.id.alloy_colormenu);
			if (colorMenu.getVisibility() == View.VISIBLE) {
				colorMenu.setVisibility(View.GONE);
			} else {
				colorMenu.setVisibility(View.VISIBLE);
			}
		}
	}
}
