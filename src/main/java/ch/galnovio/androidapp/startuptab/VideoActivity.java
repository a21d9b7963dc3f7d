/*
 * Streams a localized video: the "filename" extra plus the app's language string form an .mp4
 * address on the remote app-data server, which a VideoView plays with a MediaController attached.
 * The activity closes itself when playback completes or on back, and any touch shows the controls
 * again.
 */
package ch.galnovio.androidapp.startuptab;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import ch.galnovio.androidapp.R;

public class VideoActivity extends Activity {
	private MediaController mMC;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		String filename = getIntent().getExtras().getString("filename");

		if (filename == null) {
			finish();
		}

		String lang = getString(R.string.lang_string);
		// For "movie_sfi_bar_2_implant" and language "en", the file requested is
		// movie_sfi_bar_2_implant_en.mp4.
		String videoSource = String.format("http://www.company.example/appdata/%s_%s.mp4", filename, lang);

		Toast.makeText(getApplicationContext(), "Loading ...", Toast.LENGTH_SHORT).show();
		
		VideoView vv = findViewById(R.id.video_area);
		vv.setVideoURI(Uri.parse(videoSource));
		
		mMC = new MediaController(this);
		vv.setMediaController(mMC);
		vv.requestFocus();
		vv.start();
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		
	}
	
	// show the media controls again on any touch
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
	    // mMC is created in onCreate, so it exists for every touch delivered afterwards.
	    mMC.show();
	    return true;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
