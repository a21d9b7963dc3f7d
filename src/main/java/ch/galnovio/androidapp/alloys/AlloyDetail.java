/*
 * Shows one alloy, chosen by the id string extra, by reading its row from the Alloy table and its
 * characteristics through the AlloyAlloyCharacteristics join table. It fills an HTML template from
 * the assets with these values and shows it in a WebView. fillData runs once from onCreate and
 * also wires three buttons: the first opens the alloy's detail link, the second a fixed order
 * link, and the third a context menu whose items start mail, dial or browser intents. Back key
 * releases are handed to the parent activity.
 */
package ch.galnovio.androidapp.alloys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import ch.galnovio.androidapp.MainCMSA;
import ch.galnovio.androidapp.R;
import ch.galnovio.androidapp.SQLiteUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Displays alloy information.<br>
 * <br>
 * Information is retrieved from the Alloy and AlloyCharacteristics tables.
 *
 */
public class AlloyDetail extends Activity
{

	/** (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alloy_detail);

		String id = getIntent().getStringExtra("id");

		// Without an id there is nothing to show, so the activity closes before fillData runs.
		if (id == null)
		{
			finish();
			return;
		}

		fillData(id);
	}

	/** (non-Javadoc)
	 *
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;

		// Only the first back release, not auto-repeats, is forwarded to the parent activity, and
		// the event then counts as consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			getParent().onKeyUp(keyCode, event);
			result = true;
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	private void fillData(String id)
	{
		SQLiteDatabase db = SQLiteUtil.getStaticDb();

		// The database comes from SQLiteUtil and is closed at the end of this method.
		if (!db.isOpen())
		{
			throw new RuntimeException("Could not open Database");
		}

		String sql = "SELECT * FROM Alloy WHERE Alloy.id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });

		// An id with no Alloy row is treated as an error rather than shown empty.
		if (!cursor.moveToFirst())
		{
			throw new RuntimeException("Could not find SQL column");
		}

		String title = cursor.getString(cursor.getColumnIndex("title"));
		String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
		String orderno = cursor.getString(cursor.getColumnIndex("orderno"));
		String compositiondetail = null;

		try
		{
			// The column may hold text or a blob; reading a blob as a string raises
			// SQLiteException, so the catch decodes its bytes with the platform default charset
			// instead, and a null text value becomes empty so the template replacement gets a
			// string.
			compositiondetail = cursor.getString(cursor.getColumnIndex("compositiondetail"));

			if (null == compositiondetail)
			{
				compositiondetail = "";
			}

		}
		catch (SQLiteException e)
		{
			byte[] blobColumn = cursor.getBlob(cursor.getColumnIndex("compositiondetail"));
			compositiondetail = new String(blobColumn);
		}

		// Final because the detail button's listener reads it after the cursor is closed.
		final String detaillink = cursor.getString(cursor.getColumnIndex("detaillink"));

		// Set title for alloy
		TextView tv = findViewById(R.id.alloy_detail_title);
		tv.setText(title);

		// Retrieve characteristics
		sql = "SELECT AlloyCharacteristics.* FROM AlloyCharacteristics, AlloyAlloyCharacteristics WHERE AlloyAlloyCharacteristics.Alloy_id = ? AND AlloyCharacteristics.id = AlloyAlloyCharacteristics.AlloCharacteristics_id"; 
		
		// The first cursor is closed before the variable is reused for the characteristics query.
		cursor.close();
		cursor = db.rawQuery(sql, new String[] { id });

		String chars = "";

		// With no characteristics, chars stays empty and the template's characteristics
		// placeholder is simply removed.
		if (cursor.moveToFirst())
		{
			// The heading language follows the lang_string resource; any value other than de gets
			// the English heading.
			if (getString(R.string.lang_string).equals("de"))
			{
				chars = "<p><b>Charakteristika</b></p><ul>";
			}
			else
			{
				chars = "<p><b>Characteristics</b></p><ul>";
			}

			while (!cursor.isAfterLast())
			{
				chars += "<li>" + cursor.getString(cursor.getColumnIndex("title")) +
						 "</li>";

				cursor.moveToNext();
			}

			chars += "</ul>";
		}

		// Load HTML template
		String html = readAsset("alloy.html");
		// Each placeholder is replaced as plain text, so the values go into the HTML as they are
		// stored.
		html = html.replace("####TITLE####", subtitle);
		html = html.replace("####ORDER####", orderno);
		html = html.replace("####CHARS####", chars);
		html = html.replace("####BODY####", compositiondetail);

		// Escape "%" first so the escapes added below are not escaped again
		html = html.replace("%", "%25");
		// loadData reads its data like a URL, where #, \ and ? would cut or alter the content; for
		// example 5%# becomes 5%25%23, whereas encoding # first would let the % step turn %23 into
		// %2523.
		html = html.replace("#", "%23");
		html = html.replace("\\", "%5C");
		html = html.replace("?", "%3f");

		WebView wv = findViewById(R.id.alloy_detail_compositionsdetails);
		wv.loadData(html, "text/html", "utf-8");
		wv.setBackgroundColor(Color.TRANSPARENT);

		// Change Toolbar text
		MainCMSA.setToolbarText(title);

		Button button = findViewById(R.id.alloy_detail_btn_detail);

		button.setText(getString(R.string.button_detail));

		button.setOnClickListener(new View.OnClickListener() {

			/** (non-Javadoc)
			 *
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v)
			{
				Uri uri = Uri.parse(detaillink);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		});

		button = findViewById(R.id.alloy_detail_btn_order);

		button.setText(getString(R.string.button_order));

		button.setOnClickListener(new View.OnClickListener() {

			/** (non-Javadoc)
			 *
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v)
			{
				Uri uri = Uri.parse(getString(R.string.detail_link_order));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		});

		button = findViewById(R.id.alloy_detail_btn_contact);

		button.setText(getString(R.string.button_contact));

		button.setOnClickListener(new View.OnClickListener() {
			// When button is clicked, show the contact options as a context menu.

			public void onClick(View view)
			{
				// The view is registered on each click, and then the menu built in
				// onCreateContextMenu opens at once.
				registerForContextMenu(view);
				openContextMenu(view);
			}
		});

		// The listeners above use only captured strings and resources, not the cursor or database
		// closed here.
		cursor.close();
		db.close();
	}

	/**
	 * Creates a context menu for the contact button.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	/**
	 * Listener for context menu item clicks.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean retValue;

		switch (item.getItemId())
		{
			case R.id.context_menu_email:
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(
									 Intent.EXTRA_EMAIL,
									 new String[] { getString(R.string.contact_mail) });
				// The subject is the toolbar text, which fillData set to the alloy title.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, MainCMSA.getToolbarText());

				startActivity(emailIntent);

				retValue = true;
				break;

			case R.id.context_menu_call:
				// The contact_phone resource is parsed as the dial URI as it stands.
				Uri uri = Uri.parse(getString(R.string.contact_phone));
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);

				retValue = true;
				break;

			case R.id.context_menu_web:
				uri = Uri.parse(getString(R.string.contact_url_cmsa));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				retValue = true;
				break;
			default:
				retValue = super.onContextItemSelected(item);
				break;
		}

		return retValue;
	}

	/**
	 * Returns the whole asset as a string, or an empty string if it cannot be opened or read, in
	 * which case fillData works on an empty template.
	 */
	private String readAsset(String filename)
	{
		String content = "";

		try
		{
			InputStream is = getAssets().open(filename);

			// Assumes that available() returns the total size of the asset
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			// One read may return fewer bytes, so it reads until the buffer is full; the bytes use
			// the platform default charset.
			int length = 0, read;
			while (length < size && (read = is.read(buffer, length, size - length)) > 0) {
				length += read;
			}
			is.close();

			// Convert the buffer into a string.
			content = new String(buffer, 0, length);
		}
		catch (IOException ex)
		{
		}

		return content;
	}
}
