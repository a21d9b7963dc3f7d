/*
 * Shows a start screen whose buttons either embed a child activity inside this group (info,
 * testimonials) or launch a separate activity (simulator, video). Embedded children are started
 * under fixed ids, and the active one is found again by scanning those ids in order. Back press
 * destroys that child and rebuilds the start screen. The toolbar title lives in MainCMSA and is
 * saved before testimonials opens and restored on resume.
 */
package ch.galnovio.androidapp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.galnovio.androidapp.startuptab.InfoActivity;
import ch.galnovio.androidapp.startuptab.SimulatorActivity;
import ch.galnovio.androidapp.startuptab.TestimonialsActivity;
import ch.galnovio.androidapp.startuptab.VideoActivity;

public class StartupActivity extends ActivityGroup {
	
	private static final String INFO_ACTIVITY_ID = "info_activity";
	private static final String SIMULATOR_ACTIVITY_ID = "simulator_activity";
	private static final String TESTIMONIALS_ACTIVITY_ID = "testimonials_activity";
	private static final String VIDEO_ACTIVITY_ID = "video_activity";
	
	/**
	 * Scan order: the first id with a live child counts as the active one.
	 */
	private static final String[] ACTIVITY_IDS = new String[] {
		INFO_ACTIVITY_ID, SIMULATOR_ACTIVITY_ID, TESTIMONIALS_ACTIVITY_ID, VIDEO_ACTIVITY_ID
	};
	/**
	 * Written only as a side effect of getActiveSubActivity, and it keeps its old value when no
	 * child is found.
	 */
	private String mCurrentActiveActivityId = null;
	/**
	 * Empty means the default info title is shown.
	 */
	private String mPreviousTitleString = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	getLocalActivityManager().dispatchResume();
        // Empty saved title falls back to the info tab title.
        MainCMSA.setToolbarText(mPreviousTitleString.isEmpty() ? getString(R.string.tab_indicator_info) : mPreviousTitleString);
    	// A live embedded child gets its window view shown again; otherwise the start screen is
    	// rebuilt from scratch.
    	View v = getActiveSubview();
    	if (v != null) {
    		setContentView(v);
    	} else {
    		setupStartup();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// This call also refreshes mCurrentActiveActivityId, which the next check reads, so it has
    	// to come first.
    	if (getActiveSubActivity() != null) {
    		// In testimonial detail state the child handles back itself instead of being destroyed.
    		if (TESTIMONIALS_ACTIVITY_ID.equals(mCurrentActiveActivityId) &&
    		    ((TestimonialsActivity)getLocalActivityManager().getActivity(mCurrentActiveActivityId)).mCurrentState == TestimonialsActivity.State.Detail) {
    				getLocalActivityManager().getActivity(mCurrentActiveActivityId).onBackPressed();
    		} else {
    			// Passing true finishes the child, so the next getActiveSubActivity returns null
    			// and the start screen stays.
    			getLocalActivityManager().destroyActivity(mCurrentActiveActivityId, true);
    			MainCMSA.setToolbarText(getString(R.string.tab_indicator_info));
    			mPreviousTitleString = "";
    			setupStartup();
    		}
    	} else {
    		// With no embedded child, the default back handling applies.
    		super.onBackPressed();
    	}
    }
    
    private View getActiveSubview() {
    	Activity act = getActiveSubActivity();
    	return act == null ? null : act.getWindow().getDecorView();
    }
    
    private Activity getActiveSubActivity() {
    	Activity act = null;
    	for (String id : ACTIVITY_IDS) {
    		act = getLocalActivityManager().getActivity(id);
    		if (act != null) {
    			mCurrentActiveActivityId = id;
    			break;
    		}
    	}
    	return act;
    }
    
    private void setupStartup() {
        setContentView(R.layout.startup);
        Button infoButton = findViewById(R.id.btn_startup_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		Intent i = new Intent(StartupActivity.this, InfoActivity.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	// The child's window view replaces this group's content, so the child is drawn
	        	// inside this screen.
	        	View view = getLocalActivityManager().
	        			startActivity(INFO_ACTIVITY_ID, i).getDecorView();
	            setContentView(view);
	        }
        });
        Button simulatorButton = findViewById(R.id.btn_startup_simulator);
        simulatorButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		Intent i = new Intent(StartupActivity.this, SimulatorActivity.class);
	        	// Launched as a normal activity, so it never appears in ACTIVITY_IDS and back
	        	// returns here without reaching the branch above.
	        	startActivity(i);
	        }
        });
        Button testimonialsButton = findViewById(R.id.btn_startup_testimonials);
        testimonialsButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Saved before testimonials can change the toolbar, so onResume can put it back.
	        	mPreviousTitleString = MainCMSA.getToolbarText();
	    		Intent i = new Intent(StartupActivity.this, TestimonialsActivity.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	View view = getLocalActivityManager().
	        			startActivity(TESTIMONIALS_ACTIVITY_ID, i).getDecorView();
	            setContentView(view);
	        }
        });
        Button videoButton = findViewById(R.id.btn_startup_video);
        videoButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		Intent i = new Intent(StartupActivity.this, VideoActivity.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		// The video name travels under the "filename" extra key.
	    		i.putExtra("filename", "cm_clinical_video");
	        	startActivity(i);
	        }
        });
    }
}
