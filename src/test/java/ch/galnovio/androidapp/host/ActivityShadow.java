package ch.galnovio.androidapp.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: getParent returns the real parent that LocalActivityManager gives an embedded
 * activity; Robolectric's own shadow returns a field that LocalActivityManager never sets.
 */
@Implements(Activity.class)
public class ActivityShadow extends org.robolectric.shadows.ShadowActivity {
	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
