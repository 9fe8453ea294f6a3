/*
 * STAND-IN for the external payment (ISP) app, a billing service that can't be had here: it can be
 * made installed for the payment scheme, and its answer is the result intent the real app sends
 * back (draterio_rt_rcv://...?approval_key=<key><code>). It answers unpaid (user cancel, 3001)
 * unless the caller itself says paid.
 */
package stubs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import static org.robolectric.Shadows.shadowOf;

public final class PaymentApp {
	public static final String APPROVAL = "APPROVAL0001";

	private PaymentApp() {
	}

	/** Makes the payment app resolve the payment links. */
	public static void install(Context context) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "kvp.jjy.MispAndroid320";
		info.activityInfo.name = "kvp.jjy.MispAndroid320.Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ispmobile://pay?x=1")), info);
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")), info);
	}

	/** The app's answer to a payment request: paid only when the caller says so. */
	public static Intent answer(Intent request, boolean paid) {
		String code = paid ? "0000" : "3001";
		return new Intent(Intent.ACTION_VIEW, Uri.parse("draterio_rt_rcv://result?approval_key=" + APPROVAL + code));
	}
}
