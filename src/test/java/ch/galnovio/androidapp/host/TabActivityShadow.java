package ch.galnovio.androidapp.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host set-up: replaces Robolectric's fake getTabHost, so that the TabActivity uses the real
 * TabHost of its layout.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ActivityGroupShadow {
}
