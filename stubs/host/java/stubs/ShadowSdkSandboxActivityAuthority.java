/*
 * HOST FIX for Robolectric on SDK 35: ActivityThread.performLaunchActivity asks
 * SdkSandboxActivityAuthority whether the intent starts an SDK-sandbox activity, and that check
 * fails under Robolectric, so LocalActivityManager.startActivity (ActivityGroup, TabActivity)
 * throws. No activity of this app runs in the SDK sandbox: the answer is always false.
 */
package stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
