/*
 * Shows a localized info page: the layout's WebView loads a bundled HTML asset picked by the app's
 * language string, with scripting off and a transparent background.
 */
package ch.galnovio.androidapp.startuptab;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import ch.galnovio.androidapp.R;

public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);
		// With a language string of "en" this resolves to the asset sfi_info_en.html, so each
		// language needs its own file.
		String url = String.format("file:///android_asset/sfi_info_%s.html", getString(R.string.lang_string));

		WebView webview = findViewById(R.id.info_webview);
		webview.getSettings().setJavaScriptEnabled(false);
		webview.loadUrl(url);
		webview.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
