package ch.galnovio.androidapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.NewsServer;

/**
 * The app's start on its host: runs MainCMSA in Robolectric, opens each tab in turn and writes a
 * picture of each screen to target/screens. Kept out of the test run (its name is no test's);
 * README: mvn test -Dtest=ScreenPictures
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPictures {

	@Test
	public void writeAPictureOfEachTab() throws Exception {
		// the Updates tab reads its markets from the stand-in news server, through Java's proxy
		HttpServer server = NewsServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		AppDriver app = new AppDriver();
		String[] names = { "info", "attachments", "alloys", "updates" };
		File folder = new File("target/screens");
		folder.mkdirs();
		for (int i = 0; i < names.length; i++) {
			ListView list = AppDriver.find(app.openTab(i), ListView.class);
			if (list != null) {
				AppDriver.awaitLoaded(list);
			}
			View screen = app.main.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream(new File(folder, names[i] + ".png"))) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		server.stop(0);
	}
}
