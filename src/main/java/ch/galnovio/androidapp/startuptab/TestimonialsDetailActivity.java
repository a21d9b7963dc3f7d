/*
 * Shows one testimonial page from the bundled assets, picked by the "id" extra and the app's
 * language string, in a WebView with scripting off and a transparent background.
 */
package ch.galnovio.androidapp.startuptab;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import ch.galnovio.androidapp.R;

public class TestimonialsDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testimonial);
		
		
		String id = getIntent().getExtras().getString("id");
		
		if(id == null){
			finish();
		}
		
		// Same naming as the detail view of TestimonialsActivity, e.g. id "0" gives
		// testimonials_0_iphone_ followed by the language and .html.
		String url = String.format("file:///android_asset/testimonials_%s_iphone_%s.html", id, getString(R.string.lang_string));
        
        WebView webview = findViewById(R.id.testemonial_webview);
        webview.getSettings().setJavaScriptEnabled(false);
    	webview.loadUrl(url);
    	webview.setBackgroundColor(Color.TRANSPARENT);
	}
}
