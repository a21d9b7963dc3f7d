/*
 * Displays the message selected in UpdatesActivity: a bundled HTML template is read from the
 * assets, its date, title and body placeholders are replaced with the message fields, and the
 * result is loaded into a WebView. The screen runs inside a parent activity and hands back presses
 * to it.
 */
package ch.galnovio.androidapp.updatestab;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import ch.galnovio.androidapp.R;
import ch.galnovio.androidapp.UpdatesActivity;
import ch.galnovio.androidapp.updatestab.rssparser.Message;

import java.io.IOException;
import java.io.InputStream;

public class FeedDetail extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		Message m = UpdatesActivity.getSelectedMessage();

		String displayHtml = readAsset("news/news.html");

		// Date and title are HTML-escaped, while the description goes in unescaped as markup; a
		// null field leaves its slot empty.
		displayHtml = displayHtml.replace("####DATE####", m.getDate() == null ? "" : TextUtils.htmlEncode(m.getDate()));
		displayHtml = displayHtml.replace("####TITLE####", m.getTitle() == null ? "" : TextUtils.htmlEncode(m.getTitle()));
		displayHtml = displayHtml.replace("####BODY####", m.getDescription() == null ? "" : m.getDescription());

		WebView wv = findViewById(R.id.news_webview);
		// The base URL makes relative links and images in the body resolve against the website.
		wv.loadDataWithBaseURL("http://www.company.example", displayHtml, "text/html", "utf-8", null);
		wv.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onBackPressed() {
		// getParent is only set when this activity is embedded in another, so it must be hosted
		// that way.
		getParent().onBackPressed();
	}

	private String readAsset(String asset) {
		String content = "";
		try {
			InputStream stream = getAssets().open(asset);

			int size = stream.available();
			byte[] buffer = new byte[size];

			// one read may return fewer bytes, so it reads until the buffer is full
			int length = 0, read;
			while (length < size && (read = stream.read(buffer, length, size - length)) > 0) {
				length += read;
			}
			stream.close();

			content = new String(buffer, 0, length);
		} catch (IOException e) {
			// nothing to do
		}

		// On IOException this is still the empty string, so no placeholder is replaced and a blank
		// page loads.
		return content;
	}

}
