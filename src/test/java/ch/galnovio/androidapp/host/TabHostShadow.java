package ch.galnovio.androidapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up: replaces Robolectric's fake TabHost shadow, so that the real TabHost runs.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
