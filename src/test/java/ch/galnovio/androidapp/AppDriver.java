package ch.galnovio.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: starts MainCMSA as the launcher does and works the app as a user does, through its
 * tabs, its lists and the back key on MainCMSA's window.
 */
public class AppDriver {
	public final MainCMSA main;

	public AppDriver() {
		main = Robolectric.setupActivity(MainCMSA.class);
		idle();
	}

	/** Taps the tab's indicator and returns the activity that the tab shows. */
	public Activity openTab(int index) {
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	public void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static String toolbar() {
		return MainCMSA.getToolbarText();
	}

	/** The activity that was last started outside the tabs, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the contact button and picks each item of its context menu in turn: the intents started. */
	public static Intent[] contactIntents(Activity detail, int button) {
		Intent[] started = new Intent[3];
		for (int i = 0; i < 3; i++) {
			detail.findViewById(button).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			started[i] = nextStarted();
		}
		return started;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of that type in the activity's window, as the user sees it. */
	public static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(ListView list, int position) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Idles until a background download has replaced the list's loading row, 5 s at most. */
	public static void awaitLoaded(ListView list) throws InterruptedException {
		String loading = list.getContext().getString(R.string.status_loading_entries);
		long end = System.currentTimeMillis() + 5000;
		while (loading.equals(itemText(list, 0, "title")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
	}

	public static String itemText(ListView list, int position, String key) {
		return (String) ((java.util.Map<?, ?>) list.getItemAtPosition(position)).get(key);
	}
}
