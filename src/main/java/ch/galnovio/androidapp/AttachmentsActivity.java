/*
 * Shows a browsable list of attachments, cases and specialities from the local SQLite database
 * inside a tab, with one ListView whose rows and click handler are swapped for each screen. Each
 * fill method runs a query through getAttachmentAdapter, records the new AttachmentState and
 * pushes the screen title to the shared toolbar. Detail screens are child activities hosted
 * through the local activity manager, and their decor view replaces the list as content. onKeyUp
 * reads the current state and the stack of tapped entries to rebuild the previous screen when the
 * user presses back.
 */
package ch.galnovio.androidapp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import ch.galnovio.androidapp.attachmentstab.AttachmentDetail;
import ch.galnovio.androidapp.attachmentstab.CAMDetail;
import ch.galnovio.androidapp.startuptab.VideoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class AttachmentsActivity extends ActivityGroup {

	/**
	 * Names the screen currently shown, and onKeyUp uses it to choose the screen to go back to.
	 * LOADING is held only until onCreate fills the main list.
	 */
	private enum AttachmentState {
		LOADING, 
		MAIN,
		OVERVIEW, 
		CATEGORY, 
		DETAIL, 
		CASE, 
		RECOMMENDATIONS, 
		CASE_DETAIL,
		SPECIALITIES,
		CAM_ATTACHMENTS
	}

	private AttachmentState mCurrentState;
	private SQLiteDatabase mDB;
	private ListView mListView;
	/**
	 * Holds the row maps tapped in the overview and case lists, so a detail screen can rebuild its
	 * parent list on back. An entry is pushed when entering a category or recommendation list,
	 * peeked when leaving its detail, and popped when returning above it.
	 */
	private Stack<Map<String, String>> mPreviousEntryStack;
	/**
	 * Kept so onResume can restore the toolbar text, which other tabs share and overwrite.
	 */
	private String mTitleString;

	public AttachmentsActivity() {
		super();
		mCurrentState = AttachmentState.LOADING;
		mPreviousEntryStack = new Stack<Map<String, String>>();
		mTitleString = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initList();
	}

	/**
	 * Runs the query and wraps every result row in a map keyed "id", "title", "image" and, only
	 * when non-empty, "data". The "title" and "image" values are bound to the row layout. The
	 * database is closed after each query, so the next call finds it closed and fetches it again.
	 */
	private ListAdapter getAttachmentAdapter(String sqlQuery, String[] arguments) {
		if ( mDB == null ) {
			mDB = SQLiteUtil.getStaticDb();
		}

		if ( !mDB.isOpen() ) {
			mDB = SQLiteUtil.getStaticDb();
			if ( !mDB.isOpen() ) {
				throw new RuntimeException("Could not open Database");
			}
		}

		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

		Cursor c = mDB.rawQuery(sqlQuery, arguments);

		c.moveToFirst();

		while ( !c.isAfterLast() ) {
			String id = c.getString(c.getColumnIndex("id"));
			String title = c.getString(c.getColumnIndex("title"));
			String image = "";
			// Columns "image" and "data" are optional, since some queried tables lack them; a
			// missing column gives an index of -1 and an empty value. For example, an image value
			// "a.png" becomes the asset path "attachment/a.png".
			if ( c.getColumnIndex("image") >= 0 ) {
				image = "attachment/" + c.getString(c.getColumnIndex("image"));
			}
			String data = "";
			if ( c.getColumnIndex("data") >= 0 ) {
				data = c.getString(c.getColumnIndex("data"));
			}

			Map<String, Object> entries = new HashMap<String, Object>();
			entries.put("id", id);
			entries.put("title", title);
			entries.put("image", image);
			if ( !data.equals("") ) {
				entries.put("data", data);
			}

			listData.add(entries);

			c.moveToNext();
		}

		c.close();
		mDB.close();

		// The view binder loads the "image" value as an asset bitmap, because SimpleAdapter cannot
		// show an asset path on its own.
		SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.attachment_list_item, new String[] { "title", "image" }, new int[] { R.id.attachment_list_item_text, R.id.attachment_list_item_icon });
		adapter.setViewBinder(new AttachmentsViewBinder());
		return adapter;
	}

	private void initList() {
		mListView = new ListView(this);
		mListView.setBackgroundResource(R.drawable.background);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		
		fillInitialList();

		setContentView(mListView);
	}

	/**
	 * The main list has fixed positions: row 0 opens the overview, row 1 the cases and row 2 the
	 * specialities. This relies on the row order in AttachmentsMain, and clicks on any other row
	 * do nothing.
	 */
	private void fillInitialList() {
		mListView.setAdapter(getAttachmentAdapter("SELECT * FROM AttachmentsMain", null));
		mCurrentState = AttachmentState.MAIN;
		setTitleString(getString(R.string.attachment_main_title));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch ( position ) {
				case 0:
					fillOverviewList();
					break;

				case 1:
					fillCaseList();
					break;

				case 2:
					fillSpecialities();
					break;
				}

			}
		});
	}

	private void fillOverviewList() {
		mListView.setAdapter(getAttachmentAdapter("SELECT * FROM AttachmentCategory", null));
		mCurrentState = AttachmentState.OVERVIEW;
		setTitleString(getString(R.string.attachment_overview_title));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's rows hold only String values, so reading the row as a map of
				// strings works.
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

				mPreviousEntryStack.push(map);

				fillCategoryList(map.get("id"), map.get("title"));
			}
		});
	}

	private void fillCategoryList(String id, String title) {
		mListView.setAdapter(getAttachmentAdapter("SELECT Attachment.id, Attachment.title, Attachment.image FROM AttachmentCategoryAttachment, Attachment WHERE AttachmentCategoryAttachment.AttachmentCategory_id = ? AND Attachment.id = AttachmentCategoryAttachment.Attachment_id", new String[] { id }));
		mCurrentState = AttachmentState.CATEGORY;
		setTitleString(title);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

				// The list's own click handler stays in place, but the screen is replaced by the
				// detail view. Back then restores mListView and refills the category from the
				// peeked stack entry.
				mCurrentState = AttachmentState.DETAIL;
				setTitleString(map.get("title"));
				showDetail(map.get("id"));
			}
		});
	}

	private void fillCaseList() {
		mListView.setAdapter(getAttachmentAdapter("SELECT * FROM `Case`", null));
		mCurrentState = AttachmentState.CASE;
		setTitleString(getString(R.string.attachment_case_title));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

				mPreviousEntryStack.push(map);

				fillRecommendations(map.get("id"));
			}
		});
	}

	private void fillRecommendations(String id) {
		mListView.setAdapter(getAttachmentAdapter("SELECT Attachment.id, Attachment.title, Attachment.image FROM CaseAttachment, Attachment WHERE CaseAttachment.Case_id = ? AND Attachment.id = CaseAttachment.Attachment_id", new String[] { id }));
		mCurrentState = AttachmentState.RECOMMENDATIONS;
		setTitleString(getString(R.string.attachment_recommendation_title));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

				mCurrentState = AttachmentState.CASE_DETAIL;
				setTitleString(map.get("title"));
				showDetail(map.get("id"));
			}
		});
	}

	private void fillSpecialities() {
		mListView.setAdapter(getAttachmentAdapter("SELECT * FROM Specialities", null));
		mCurrentState = AttachmentState.SPECIALITIES;
		setTitleString(getString(R.string.attachment_specialities_title));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

				// As in the main list, behaviour is tied to row position: rows 0 and 1 play a
				// video, and row 2 opens the CAM detail screen.
				switch ( position ) {
				case 0:
				case 1:
					// video name: lower-case file name without extension, dashes replaced by underscores
					String videoPath = "" + map.get("data");
					videoPath = videoPath.toLowerCase(Locale.ENGLISH);
					videoPath = videoPath.substring(0, videoPath.lastIndexOf("."));
					videoPath = videoPath.replace("-", "_");

					Intent i = new Intent(AttachmentsActivity.this, VideoActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("filename", videoPath);
					startActivity(i);
					break;

				case 2:
					mCurrentState = AttachmentState.CAM_ATTACHMENTS;
					setTitleString(map.get("title"));

					Intent intent = new Intent(AttachmentsActivity.this, CAMDetail.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The child activity is started under a fixed id, and its window's decor view
					// becomes this activity's content in place of the list.
					View detailView = getLocalActivityManager().startActivity("CAMDetail", intent).getDecorView();
					AttachmentsActivity.this.setContentView(detailView);
					break;
				}
			}
		});
	}

	/**
	 * The attachment id is passed as the "id" extra. FLAG_ACTIVITY_CLEAR_TOP lets the local
	 * activity manager start the activity under the same "AttachmentDetail" id again for a
	 * different id.
	 */
	private void showDetail(String id) {
		Intent i = new Intent(this, AttachmentDetail.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("id", id);

		View detailView = getLocalActivityManager().startActivity("AttachmentDetail", i).getDecorView();
		this.setContentView(detailView);
	}

	private void setTitleString(String newTitle) {
		mTitleString = newTitle;
		MainCMSA.setToolbarText(mTitleString);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first key-up of a back press is handled. Returning true consumes it. MAIN and
		// LOADING fall to the default case, so back from the main list is left to the superclass.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
			switch ( mCurrentState ) {
			case OVERVIEW:
				fillInitialList();
				break;

			case CATEGORY:
				fillOverviewList();
				// The category's entry is no longer needed once the overview is shown again, so it
				// is popped here to keep the stack balanced with the push in fillOverviewList.
				mPreviousEntryStack.pop();
				break;

			case DETAIL:
				// The detail's decor view replaced the list as content, so the list is put back
				// before it is refilled.
				setContentView(mListView);

				Map<String, String> map = mPreviousEntryStack.peek();
				fillCategoryList(map.get("id"), map.get("title"));
				break;

			case CASE:
				fillInitialList();
				break;

			case RECOMMENDATIONS:
				fillCaseList();
				mPreviousEntryStack.pop();
				break;

			case CASE_DETAIL:
				setContentView(mListView);
				map = mPreviousEntryStack.peek();
				fillRecommendations(map.get("id"));
				break;

			case SPECIALITIES:
				fillInitialList();
				break;
				
			case CAM_ATTACHMENTS:
				setContentView(mListView);
				fillSpecialities();
				break;

			default:
				return super.onKeyUp(keyCode, event);
			}
			return true;
		}
		else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MainCMSA.setToolbarText(mTitleString);
	}

	private class AttachmentsViewBinder implements SimpleAdapter.ViewBinder {
		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			boolean processed = false;

			// Returning true for the icon stops SimpleAdapter from binding the value itself. If
			// the asset cannot be opened, the image is left unchanged.
			if ( view.getId() == R.id.attachment_list_item_icon ) {
				ImageView im = (ImageView) view;
				String uri = (String) data;

				try {
					InputStream is = getAssets().open(uri);
					im.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
				} catch ( IOException e ) {
				}

				processed = true;
			}
			else if ( view.getId() == R.id.attachment_list_item_text ) {
				TextView txt = (TextView) view;
				// Selection lets a marquee-ellipsized title scroll. Returning false still lets
				// SimpleAdapter set the text.
				txt.setSelected(true);

				processed = false;
			}

			return processed;
		}
	}
}
