/*
 * Shows one Attachment row as a detail screen. onCreate takes the row id from the "id" intent
 * extra and passes it to fillData. fillData reads the row and its linked characteristics from the
 * database, fills placeholders in the attachment.html asset and loads the result into a WebView.
 * It also shows the image from assets and wires four buttons. The contact button opens a context
 * menu whose items start email, dial or browser intents, and back key releases are forwarded to
 * the parent activity.
 */
package ch.galnovio.androidapp.attachmentstab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;

import ch.galnovio.androidapp.MainCMSA;
import ch.galnovio.androidapp.R;
import ch.galnovio.androidapp.SQLiteUtil;
import ch.galnovio.androidapp.jpct.ModelViewer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detail view for a tool
 * 
 * Expects from stored in intent extra:
 * id (String): id of the tool contained in the Attachment table 
 * 
 */
public class AttachmentDetail extends Activity {
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_detail);
		String id = this.getIntent().getStringExtra("id");
		// Without an id there is no row to show, so the screen closes before fillData runs.
		if(id==null) {
			this.finish();
			return;
		}
		fillData(id);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
	    // Only the first back release (repeat count 0) goes to the parent activity; returning true
	    // keeps this activity's own back handling from running.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	getParent().onKeyUp(keyCode, event);
	        // event has been handled
	        return true;
	    }
	    // event hasn't been handled
	    // let the system handle it (e.g. key events like KEYCODE_HOME)
	    return super.onKeyUp(keyCode,event);
	}

	/**
	 * Fill the view with data
	 * Will take the first entry of the selected table.
	 * 
	 * @param id The id of the database entry referenced
	 */
	private void fillData(String id) {
		
		// fillData throws rather than showing a half-filled screen when the database is not open
		// or, below, when no row matches the id.
		SQLiteDatabase db = SQLiteUtil.getStaticDb();
		if (!db.isOpen()) {
			throw new RuntimeException("Could not open Database");
		}
		String sql = "SELECT * FROM Attachment WHERE Attachment.id = ?";
		Cursor c = db.rawQuery(sql, new String[] {id});
		
		if (!c.moveToFirst()) {
			throw new RuntimeException("Could not find SQL column");
		}
		String title = c.getString(c.getColumnIndex("title"));
		String subtitle = c.getString(c.getColumnIndex("subtitle"));
		String description;
		try {
			// getString throws SQLiteException when the column holds a BLOB, and the catch then
			// decodes the bytes with the platform default charset. A NULL text value becomes an
			// empty string so the template replace never gets null.
			description = c.getString(c.getColumnIndex("description"));
			if(description == null) description = "";
		} catch (SQLiteException e) {
			byte[] bytes = c.getBlob(c.getColumnIndex("description"));
			description = new String(bytes);
		}
		// Asset path of the large image; a NULL image column yields the suffix "null", so the open
		// below fails and the view stays without a bitmap.
		String image = "attachment_big/165_" + c.getString(c.getColumnIndex("image"));
		final String detaillink = c.getString(c.getColumnIndex("detaillink"));
		sql = "SELECT AttachmentCharacteristics.* FROM AttachmentCharacteristics, AttachmentAttachmentCharacteristics WHERE AttachmentAttachmentCharacteristics.Attachment_id = ? AND AttachmentCharacteristics.id = AttachmentAttachmentCharacteristics.AttachmentCharacteristics_id";
		// The first cursor is closed before c is reused for the characteristics join; that second
		// cursor is closed at the end of fillData.
		c.close();
		c = db.rawQuery(sql, new String[] {id});
		String attachmentcharacteristics = "";
		// With no linked characteristics the string stays empty, so the ####CHARS#### placeholder
		// is removed with no heading.
		if (c.moveToFirst()) {
		    // The heading language follows the lang_string resource: German only for "de", English
		    // for every other value.
		    if (getString(R.string.lang_string).equals("de"))
			attachmentcharacteristics += "<p><b>Charakteristika</b></p>";
		    else 
			attachmentcharacteristics += "<p><b>Characteristics</b></p>";

		    attachmentcharacteristics += "<ul>";
		    while (!c.isAfterLast()) {
			attachmentcharacteristics += "<li>";
			attachmentcharacteristics += c.getString(c.getColumnIndex("title"));
			attachmentcharacteristics += "</li>";
			c.moveToNext();
		    }
		    attachmentcharacteristics += "</ul>";
		}
		
		// If reading the asset fails, readAsset returns an empty string and none of the replaces
		// below change anything.
		String template = readAsset("attachment.html");
		// set title
		template = template.replace("####TITLE####", "");
		// set subtitle 
		template = template.replace("####SUBTITLE####", subtitle);
		// set the description
		template = template.replace("####DESCRIPTION####", description);
		// set the characteristics
		template = template.replace("####CHARS####", attachmentcharacteristics);

        // escape characters before passing the html to loadData, "%" first so later escapes stay
        template = template.replace("%", "%25");
        // loadData reads its data as a URL, so '#' and '?' would otherwise start a fragment or
        // query. Example: "50% #1" becomes "50%25 %231".
        template = template.replace("#", "%23");
        template = template.replace("\\", "%5C");
        template = template.replace("?", "%3f");

		WebView webView = this.findViewById(R.id.attachment_detail_characteristics);
		webView.loadData(template, "text/html", "utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// set the image
		ImageView imageview = this.findViewById(R.id.attachment_detail_image);
		// A missing or unreadable image is ignored, leaving the ImageView empty.
		try {
			InputStream is = this.getAssets().open(image);
			imageview.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch(IOException e) { 
		}

		Button view3d = this.findViewById(R.id.attachment_detail_view3d);
		view3d.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AttachmentDetail.this, ModelViewer.class);
                // NO_HISTORY drops the viewer from the back stack once the user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
			}
		});

		Button detail = this.findViewById(R.id.attachment_detail_btn_detail);
		detail.setText(getString(R.string.button_detail));
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the detaillink value read from the first query; the cursor is already
				// closed when the click happens.
				Uri uri = Uri.parse(detaillink);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		
		Button order = this.findViewById(R.id.attachment_detail_btn_order);
		order.setText(getString(R.string.button_order));
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.detail_link_order));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

		Button contact = this.findViewById(R.id.attachment_detail_btn_contact);
		contact.setText(getString(R.string.button_contact));
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is registered right before openContextMenu, which then calls
				// onCreateContextMenu with this view.
				AttachmentDetail.this.registerForContextMenu(v);
				AttachmentDetail.this.openContextMenu(v);
			}
		});

		c.close();
		// The listeners above only use values already read, so the database can be closed before
		// any click.
		db.close();
	}

	@Override 
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each handled item returns true; any other item falls through to the default handling.
		switch (item.getItemId()) {
		case R.id.context_menu_email:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.contact_mail)});
			// The email subject is the current toolbar text taken from MainCMSA.
			i.putExtra(Intent.EXTRA_SUBJECT, MainCMSA.getToolbarText());
			startActivity(i);
			return true;
		case R.id.context_menu_call:
			Uri uri = Uri.parse(getString(R.string.contact_phone));
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
			return true;
		case R.id.context_menu_web:
			uri = Uri.parse(getString(R.string.contact_url_cmsa));
            intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Read a Textfile from the assets to a string.
	 * @param filename
	 * @return string containing the files content
	 */
	private String readAsset(String filename) {
		// Reads the whole asset into a String with the platform default charset, sizing the buffer
		// by available(). On IOException the empty initial value is returned.
		String text = "";
		try {
			InputStream is = this.getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			// one read may return fewer bytes, so it reads until the buffer is full
			int length = 0, read;
			// The loop also stops when read returns -1 or 0, and the String is built only from the
			// bytes actually read.
			while (length < size && (read = is.read(buffer, length, size - length)) > 0) {
				length += read;
			}
			is.close();
			text = new String(buffer, 0, length);
		} catch (IOException e) {
			return text;
		}
		return text;
	} 

	

}
