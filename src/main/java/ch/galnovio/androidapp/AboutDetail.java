/*
 * Shows a local HTML info page from the app assets in a WebView, picking the file by the language
 * string resource, with JavaScript off and a transparent background.
 */
package ch.galnovio.androidapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AboutDetail extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		String url = String.format(
			"file:///android_asset/info_%s.html",
			getString(R.string.lang_string));
		WebView wv = findViewById(R.id.info_webview);
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(false);
		wv.loadUrl(url);
		wv.setBackgroundColor(Color.TRANSPARENT);
	}
}
