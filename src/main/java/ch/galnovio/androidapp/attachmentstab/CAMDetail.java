package ch.galnovio.androidapp.attachmentstab;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import ch.galnovio.androidapp.R;

/**
 * Detail view for any cmsa cam
 * expects nothing from intent
 * 
 * 
 */
public class CAMDetail extends Activity {
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		// The page is chosen by language code, e.g. "de" gives cam_attachment_de.html, so each
		// language needs a matching asset.
		String url = String.format("file:///android_asset/cam_attachment_%s.html", getString(R.string.lang_string));
		WebView webview = this.findViewById(R.id.info_webview);
		webview.getSettings().setJavaScriptEnabled(false);
		webview.loadUrl(url);
		webview.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
	    // Like AttachmentDetail, the first Back release goes to the embedding parent.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	getParent().onKeyUp(keyCode, event);
	        // event has been handled
	        return true;
	    }
	    // event hasn't been handled
	    // let the system handle it (e.g. key events like KEYCODE_HOME)
	    return super.onKeyUp(keyCode,event);
	}

}
