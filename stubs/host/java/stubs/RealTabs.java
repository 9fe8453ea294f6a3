/*
 * HOST FIX for Robolectric: its shadows of TabActivity, TabHost and TabHost.TabSpec keep a list of
 * tab specs of their own and never start the tabs' activities, so a TabActivity's tabs stay empty,
 * and its ActivityGroup shadow answers getCurrentActivity from a field of its own. These shadows
 * implement nothing, which puts the platform's own code back in charge; the activity ones extend
 * ShadowEmbeddedActivity so embedded groups see their parent too.
 */
package stubs;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public final class RealTabs {
	private RealTabs() {
	}

	@Implements(ActivityGroup.class)
	public static class ShadowRealActivityGroup extends ShadowEmbeddedActivity {
	}

	@Implements(TabActivity.class)
	public static class ShadowRealTabActivity extends ShadowRealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
