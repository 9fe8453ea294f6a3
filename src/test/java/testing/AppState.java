package testing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Host;

import static org.robolectric.Shadows.shadowOf;

/** Resets the app's static state between tests (each test has a fresh Android host, with storage mounted) and sets the network. */
public final class AppState {
	private AppState() {
	}

	/** The host's stand-ins installed, the app's state reset and the network on wifi. */
	public static void online() throws Exception {
		Host.install();
		reset();
		network(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * G's static fields are cleared by name through reflection, so renaming one of them in G makes
	 * every test fail in setUp.
	 */
	public static void reset() throws Exception {
		Class<?> g = Class.forName("draterio.inka.co.kr.G");
		for (String f : new String[] { "g_myFolderDBi", "g_myFolderDBo", "g_appMainAct", "mHttpClient", "m_uriMISPResult", "g_progressDlg" })
			set(g, f, null);
		set(g, "m_bLogged", false);
		set(g, "g_bUseExternalMemoryArea", true);
		set(g, "g_bContinuePlay", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void set(Class<?> c, String field, Object value) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** -1: no connection, else ConnectivityManager.TYPE_MOBILE or TYPE_WIFI. */
	public static void network(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how no connection shows; any other type is connected and
		// available.
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}
}
