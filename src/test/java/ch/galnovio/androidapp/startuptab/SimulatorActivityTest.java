/*
 * Drives SimulatorActivity's SnapToView with made-up touches and reads its state from pixel
 * colours of the picture drawn behind it. start builds the activity and keeps the view and the
 * display's scale against the 320x480 design, so it must run before touch, tap or drag. picture
 * draws the view into a throwaway bitmap, which sets the parent's background, then samples that
 * background. The first test goes from the startup tab through choosing implants and placing parts
 * to both step videos; the second covers a choice that cannot be confirmed yet and parts that snap
 * only where they fit.
 */
package ch.galnovio.androidapp.startuptab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import ch.galnovio.androidapp.AppDriver;
import ch.galnovio.androidapp.R;
import ch.galnovio.androidapp.simulator.SnapToView;

/** Points are on SnapToView's 320x480 design and scaled to the display as it scales them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimulatorActivityTest {
	/**
	 * Implants 0 and 2 alone are no run of neighbours; implant 1 between them makes one.
	 */
	private static final int[] IMPLANT0 = { 135, 105 }, IMPLANT1 = { 115, 127 }, IMPLANT2 = { 110, 176 };
	private static final int[] CORNER = { 220, 410 }, MIDDLE = { 165, 410 }, BAR = { 110, 410 };
	/**
	 * BAR01 is the midpoint of implants 0 and 1: (135+115)/2 = 125 and (105+127)/2 = 116.
	 */
	private static final int[] TOOLS = { 95, 360 }, BAR01 = { 125, 116 };
	private static final int HELP = Color.rgb(255, 245, 157), IMPLANTS = Color.rgb(248, 187, 208);

	private SnapToView mView;
	private float mW, mH;

	private SimulatorActivity start(Intent intent) {
		SimulatorActivity sim = Robolectric.buildActivity(SimulatorActivity.class, intent).setup().get();
		mView = AppDriver.find(sim, SnapToView.class);
		DisplayMetrics dm = new DisplayMetrics();
		sim.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example a 480x800 display gives 1.5 and about 1.667.
		mW = dm.widthPixels * 1.0f / 320;
		mH = dm.heightPixels * 1.0f / 480;
		return sim;
	}

	private void touch(int action, int[] p) {
		// The cast truncates, so design x 135 at scale 1.5 lands on pixel 202, not 202.5.
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (int) (p[0] * mW), (int) (p[1] * mH), 0));
	}

	private void tap(int[] p) {
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
	}

	/** The first move carries the part there, the second finds it near its target. */
	private void drag(int[] from, int[] to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	/** Draws the view, which sets the picture behind it, and reads that picture at (x, y). */
	private int picture(int x, int y) {
		mView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// The cast expects a BitmapDrawable background; any other drawable would throw
		// ClassCastException.
		return ((BitmapDrawable) ((View) mView.getParent()).getBackground()).getBitmap().getPixel(x, y);
	}

	/** A point inside every state picture's bar. */
	private int state() {
		return picture(127, 116);
	}

	private static void assertVideoStarts(String filename) {
		// Runs main-looper work due within 500 ms, so a delayed video start has happened before
		// the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent intent = AppDriver.nextStarted();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(filename, intent.getStringExtra("filename"));
	}

	@Test
	public void buildsABarOnTwoNeighbouringImplants() {
		AppDriver app = new AppDriver();
		app.openTab(0).findViewById(R.id.btn_startup_simulator).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(SimulatorActivity.class.getName(), intent.getComponent().getClassName());
		View video = start(intent).findViewById(R.id.simulator_btn_video);
		assertEquals(HELP, state());
		assertEquals(View.GONE, video.getVisibility());

		tap(IMPLANT0);
		tap(IMPLANT1);
		assertEquals(IMPLANTS, state());
		// Two neighbouring implants are enough to show the video button.
		assertEquals(View.VISIBLE, video.getVisibility());
		tap(TOOLS);
		// Each corner placed on an implant changes the bar colour; the second one also starts the
		// step-1 video.
		drag(CORNER, IMPLANT0);
		assertEquals(Color.rgb(140, 90, 40), state());
		drag(CORNER, IMPLANT1);
		assertEquals(Color.rgb(140, 140, 40), state());
		assertVideoStarts("simulator_step1");

		// The bar dropped between the two implants gives the next colour and the step-2 video.
		drag(BAR, BAR01);
		assertEquals(Color.rgb(190, 190, 40), state());
		assertVideoStarts("simulator_step2");

		video.performClick();
		assertEquals("movie_sfi_bar_2_implant", AppDriver.nextStarted().getStringExtra("filename"));
	}

	@Test
	public void onlyARunOfNeighboursIsConfirmedAndPartsSnapOnlyWhereTheyBelong() {
		start(new Intent());
		// Draws once before any touch, as the first test does through its opening state check.
		state();
		tap(IMPLANT0);
		tap(IMPLANT2);
		tap(TOOLS);
		// not confirmed: the choice is still open
		tap(IMPLANT1);
		// The picture at the implant's scaled point shows that the tap after TOOLS still changed
		// the choice.
		assertEquals(Color.rgb(84, 110, 122), picture((int) (IMPLANT1[0] * mW), (int) (IMPLANT1[1] * mH)));
		tap(TOOLS);
		assertEquals(IMPLANTS, state());

		// the bar waits for the corners and the middle; a corner takes no inner implant
		drag(BAR, BAR01);
		// In the run 0, 1, 2 implant 1 is inner, so the corner does not snap and the state stays.
		drag(CORNER, IMPLANT1);
		assertEquals(IMPLANTS, state());
		drag(MIDDLE, IMPLANT1);
		assertEquals(Color.rgb(90, 140, 65), state());
	}
}
