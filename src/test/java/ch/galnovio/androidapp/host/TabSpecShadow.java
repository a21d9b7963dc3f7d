package ch.galnovio.androidapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host set-up: replaces Robolectric's fake TabSpec shadow, so that the real TabSpec starts its
 * tab's activity.
 */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
