/*
 * STAND-IN for the external payment (ISP) app, a billing service that can't be had here: it can be
 * made installed for every payment (ispmobile:) link, and its answer is the result intent the real
 * app sends back (draterio_rt_rcv://...?approval_key=<key><code>). It answers unpaid (user cancel, 3001)
 * unless the caller itself says paid.
 */
package stubs;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public final class PaymentApp {
	public static final String APPROVAL = "APPROVAL0001";

	private PaymentApp() {
	}

	/** Makes the payment app resolve every payment (ispmobile:) link and its market link. */
	public static void install(Context context) throws PackageManager.NameNotFoundException {
		ComponentName app = new ComponentName("kvp.jjy.MispAndroid320", "kvp.jjy.MispAndroid320.Main");
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = packages.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("ispmobile");
		packages.addIntentFilterForActivity(app, filter);
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")), info);
	}

	/** The app's answer to a payment request: paid only when the caller says so. */
	public static Intent answer(Intent request, boolean paid) {
		String code = paid ? "0000" : "3001";
		return new Intent(Intent.ACTION_VIEW, Uri.parse("draterio_rt_rcv://result?approval_key=" + APPROVAL + code));
	}
}
