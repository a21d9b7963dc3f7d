/*
 * Copies a language-specific database file bundled in the app assets into the app's database
 * folder the first time, then hands out read-only connections to it. createDatabase fills the
 * static name and path that getStaticDb reads, so it must run before any getStaticDb call.
 */
package ch.galnovio.androidapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLiteUtil {
    private static String sDbPath;
    private static String sDbName;
	
	public static void createDatabase(Context context) throws IOException {
        // The same name serves as both asset name and target file name; a language resource of
        // "en" gives "data_en.mp3".
        sDbName = String.format("data_%s.mp3", context.getString(R.string.lang_string));
        
        File dbFile = context.getDatabasePath(sDbName);
        sDbPath = dbFile.getCanonicalPath();
        
        // An existing file is never replaced, so a changed asset is not copied again.
        if (!dbFile.exists()) {
        	// load file from assets
        	InputStream is = context.getAssets().open(sDbName);
        	OutputStream os = null;

        	try {
            	// create database
            	SQLiteDatabase sqldb = context.openOrCreateDatabase(sDbName,Context.MODE_PRIVATE, null);
            	// The database is opened only so the platform creates the file; it is closed
            	// before the raw byte copy overwrites it.
            	sqldb.close();
        	  
                os = new FileOutputStream(dbFile);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
        	} catch (IOException e) {
        		// A file left empty or half copied would count as copied on the next start.
        		dbFile.delete();
        		// Rethrown after cleanup so the caller still sees the failure.
        		throw e;
        	} finally {
        		if (os != null) {
        			os.close();
        		}
        		is.close();
        	}
        }
	}
	
    /**
     * Needs createDatabase to have run first, since that sets sDbPath.
     */
    public static SQLiteDatabase getStaticDb() {
    	// Each call opens a new connection, which the caller has to close.
    	return SQLiteDatabase.openDatabase(sDbPath, null, SQLiteDatabase.OPEN_READONLY);
    }
}
