/*
 * Builds the app's main tab screen with four tabs, each hosting its own activity, under a toolbar
 * made of a title text and an image button. The toolbar views are kept in static fields so any tab
 * activity can change the title, button image, click handler or visibility through the static
 * methods. Those methods dereference the fields and so work only after onCreate has run. The
 * database is created before the tabs are added.
 */
package ch.galnovio.androidapp;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.IOException;

public class MainCMSA extends TabActivity {

	/**
	 * Set in onCreate. Until then every static toolbar method would dereference null.
	 */
	private static TextView sToolbar = null;	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// set up toolbar
		sToolbar = findViewById(R.id.tab_toolbar_text);
		sToolbarButton = findViewById(R.id.tab_toolbar_btn);
				
		// Must follow the findViewById call for the button, since it uses sToolbarButton. It sets
		// the default button, which opens AboutDetail.
		resetToolbarButton();
		
		try {
			// Runs before the tabs are built, since tab activities read from it. On failure the
			// trace is printed and startup continues.
			SQLiteUtil.createDatabase(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab
		intent = new Intent().setClass(this, StartupActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("Info")
				.setIndicator(getString(R.string.tab_indicator_info), res.getDrawable(R.drawable.ic_tab_sfi_bar))
				.setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, AttachmentsActivity.class);
		spec = tabHost.newTabSpec("Attachments").setIndicator(getString(R.string.tab_indicator_attachments), res.getDrawable(R.drawable.ic_tab_attachments)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, AlloyActivity.class);
		spec = tabHost.newTabSpec("Alloys").setIndicator(getString(R.string.tab_indicator_alloys), res.getDrawable(R.drawable.ic_tab_alloys)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, UpdatesActivity.class);
		spec = tabHost.newTabSpec("Updates").setIndicator(getString(R.string.tab_indicator_updates), res.getDrawable(R.drawable.ic_tab_newscorner)).setContent(intent);
		tabHost.addTab(spec);

		// Tab indices 0 to 3 match the order the four tabs were added in. The size is in scaled
		// pixels.
		changeTabTextSize(0, 11);
		changeTabTextSize(1, 11);
		changeTabTextSize(2, 11);
		changeTabTextSize(3, 11);

		tabHost.setCurrentTab(0);
	}

	public static void setToolbarText(String text) {
		sToolbar.setText(text);
	}

	public static String getToolbarText() {
		return sToolbar.getText().toString();
	}

	private static ImageButton sToolbarButton = null;
	
	/**
	 * Other screens can replace the button's listener and image through the setters below, then
	 * call this method to restore the info button.
	 */
	public static void resetToolbarButton() {
		sToolbarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;

				intent = new Intent(v.getContext(), AboutDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				v.getContext().startActivity(intent);
			}
		});
		sToolbarButton.setImageResource(R.drawable.tab_info_btn);
	}
	
	public static void setToolbarButtonClickListener(View.OnClickListener cl) {
		sToolbarButton.setOnClickListener(cl);
	}
	
	public static void setToolbarButtonImageResource(int res) {
		sToolbarButton.setImageResource(res);
	}
	
	public static void hideToolbarButton() {
		sToolbarButton.setVisibility(View.GONE);
	}
	
	public static void showToolbarButton() {
		sToolbarButton.setVisibility(View.VISIBLE);
	}
	
	private void changeTabTextSize(int tabIndex, float size) {
		// Goes through the tab host's view tree: its first child is a LinearLayout whose first
		// child is the TabWidget.
		LinearLayout ll = (LinearLayout) getTabHost().getChildAt(0);
		TabWidget tw = (TabWidget) ll.getChildAt(0);

		// Indexes outside the widget's tab count are ignored rather than throwing.
		if ( (tabIndex >= 0) && (tabIndex < tw.getChildCount()) ) {
			// the tab indicator's title is its second child
			RelativeLayout rl = (RelativeLayout) tw.getChildAt(tabIndex);
			TextView tv = (TextView) rl.getChildAt(1);

			tv.setTextSize(size);
		}
	}

}
