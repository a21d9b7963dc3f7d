/*
 * Shows the testimonials as a list and a detail page inside one ActivityGroup, switching between
 * them by replacing the content view rather than starting activities. loadList rebuilds the
 * adapter data and sets the List state; an item click passes the row's id to showDetail, which
 * sets the Detail state and loads a localized HTML asset. Back from Detail returns to the list,
 * and the toolbar title is set on create and on every resume.
 */
package ch.galnovio.androidapp.startuptab;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ch.galnovio.androidapp.MainCMSA;
import ch.galnovio.androidapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestimonialsActivity extends ActivityGroup {

	/**
	 * Reapplied in onResume so the shared toolbar shows it again whenever this activity comes back
	 * to the front.
	 */
	private String mTitleString = "Testimonials";
	/**
	 * Backing list of the adapter; item clicks index it by position, so its order must match the
	 * displayed rows.
	 */
	private List<Map<String, String>> mListData = new ArrayList<Map<String,String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainCMSA.setToolbarText(mTitleString);
		
		loadList();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MainCMSA.setToolbarText(mTitleString);
	}

	@Override
	public void onBackPressed() {
		// Back only leads from the detail page to the list; in the List state the press is
		// consumed and not passed to the superclass.
		if(mCurrentState == State.Detail){
			loadList();
		}
	}
	
	private void loadList() {
		// Replacing the content view is how this activity moves between list and detail.
		setContentView(R.layout.testimonial_list);

        // get layout widgets
        ListView lv = findViewById(R.id.testimonials_listview);
        
        lv.setAdapter(getListAdapter());
        mCurrentState = State.List;
        
        // bind item click listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "id" string picks both the detail page and, through the binder, the row
				// icon.
				showDetail(mListData.get(position).get("id"));
			}
		});
	}
	
	private void showDetail(String id){
		mCurrentState = State.Detail;
		setContentView(R.layout.testimonial);
		// For id "1" and a language string "de" this gives testimonials_1_iphone_de.html.
		String url = String.format("file:///android_asset/testimonials_%s_iphone_%s.html", id, getString(R.string.lang_string));
        
        WebView webview = findViewById(R.id.testemonial_webview);
        webview.getSettings().setJavaScriptEnabled(false);
    	webview.loadUrl(url);
    	webview.setBackgroundColor(Color.TRANSPARENT);
	}
	
	private ListAdapter getListAdapter(){
		Map<String, String> entries = new HashMap<String, String>();
		
		// Clearing first keeps repeated loadList calls from appending duplicate rows.
		mListData.clear();
		
		entries.put("id", "0");
		entries.put("name", "muster");
		entries.put("title", "Dr. Dr. med. dent. Anna Muster");
		entries.put("institute", "University of Berne");
		// A copy is added because the same entries map is cleared and refilled for the next
		// person.
		mListData.add(new HashMap<String, String>(entries));
		
		entries.clear();
		entries.put("id", "1");
		entries.put("name", "beispiel");
		entries.put("title", "Dr. Max Beispiel");
		entries.put("institute", "University of Bonn");
		mListData.add(new HashMap<String, String>(entries));
		
		entries.clear();
		entries.put("id", "2");
		entries.put("name", "sample");
		entries.put("title", "Dr. John Sample");
		entries.put("institute", "Washington Hospital Center");
		mListData.add(new HashMap<String, String>(entries));
		
		entries.clear();
		entries.put("id", "3");
		entries.put("name", "example");
		entries.put("title", "Prof. Dr. Jane Example");
		entries.put("institute", "University of Bonn");
		mListData.add(new HashMap<String, String>(entries));
		
		
		// Keys and view ids pair by position: title to the title text, id to the icon, institute
		// to the institute text; the "name" key is not displayed.
		SimpleAdapter ret = new SimpleAdapter(this, mListData, R.layout.testimonial_list_item, new String[] {"title", "id", "institute"}, new int[] { R.id.testimonial_list_item_title,
				R.id.testimonial_list_item_icon, R.id.testimonial_list_item_institute });

		// set binder to inject icon bitmaps
		ret.setViewBinder(new TestimonialsViewBinder());

		return ret;
	}
	
	
	
	/**
	 * simple view binder to inject the testimonial icons into the image view
	 */
	private class TestimonialsViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			boolean ret = false;
			// The icon view receives the id, so "3" loads the asset dr_3.png.
			if (view.getId() == R.id.testimonial_list_item_icon) {
				ImageView im = (ImageView) view;

				String filename = String.format("dr_%s.png", data);

				Bitmap contactPic;
				try {
					InputStream is = getAssets().open(filename);
					contactPic = BitmapFactory.decodeStream(is);
					is.close();
					im.setImageBitmap(contactPic);

				} catch (IOException e) {
					// nothing to do than default
				}

				// Returning true tells SimpleAdapter the icon is handled, even when the asset
				// failed to open and the layout's default image stays.
				ret = true;
			} else if(view.getId() == R.id.testimonial_list_item_title || view.getId() == R.id.testimonial_list_item_institute) {
				// if text view, set selected for scrolling the text
				TextView txt = (TextView)view;
				// Selected state lets a marquee-ellipsized TextView scroll; false is still
				// returned, so SimpleAdapter sets the text itself.
				txt.setSelected(true);
			}
			return ret;
		}
	}


	
	/**
	 * Null until the first loadList, List while the list shows, Detail after an item was opened.
	 */
	public State mCurrentState;
	public enum State { List, Detail, };
	
	
}
