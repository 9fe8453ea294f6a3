/*
 * HOST FIX for Robolectric: its ShadowActivity.getParent() answers from a field of its own, which
 * stays null for activities that LocalActivityManager embeds (TabActivity, ActivityGroup), so an
 * embedded screen would not see its host. This shadow falls back to the real Activity.mParent.
 */
package stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	public Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
