package ch.galnovio.androidapp.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host set-up: lets ActivityGroups, which embed activities, use ActivityShadow's getParent.
 */
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ActivityShadow {
}
