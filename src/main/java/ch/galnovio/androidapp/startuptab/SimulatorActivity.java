/*
 * Hosts the snap-to simulator: onCreate inflates the layout, wires the video button to open
 * VideoActivity with a fixed movie name, then fills the snap area with a SnapToView. The button is
 * kept in a static field so the static showButton can make it visible without a reference to the
 * activity instance.
 */
package ch.galnovio.androidapp.startuptab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ch.galnovio.androidapp.R;
import ch.galnovio.androidapp.simulator.SnapToView;

public class SimulatorActivity extends Activity {

	private static Button sVideoButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.snapto);
		
		// bind the video button of the current view
		sVideoButton = findViewById(R.id.simulator_btn_video);
		sVideoButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent i = new Intent(SimulatorActivity.this, VideoActivity.class);		
				// Clear-top reuses a VideoActivity already in the task instead of stacking another
				// copy on it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// VideoActivity appends the language and the .mp4 suffix to this name.
				i.putExtra("filename", "movie_sfi_bar_2_implant");
				SimulatorActivity.this.startActivity(i);	
						
			}
		});
		
		addBricks();
	}

	private void addBricks() {
		RelativeLayout rl = findViewById(R.id.snapto_area);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// The FILL_PARENT parameters make the simulator view cover the whole snap area.
		rl.addView(new SnapToView(this), lp);
	}

	
	public static void showButton() {
		// Before onCreate has bound the button, the call does nothing.
		if(sVideoButton != null) {
			sVideoButton.setVisibility(View.VISIBLE);	
		}
	}
	

}
