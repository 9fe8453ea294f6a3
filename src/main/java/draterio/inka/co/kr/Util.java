/*
 * Static helpers added on top of InkaUtil. Settings are strings kept in one private
 * SharedPreferences file, reached through the application context so any Context sees the same
 * values. Network helpers either read a URL body into memory with HttpURLConnection, or run Apache
 * HttpClient requests through execute, which returns the body only on a 2xx status and null
 * otherwise.
 */
package draterio.inka.co.kr;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import util.inka.co.kr.InkaUtil;

/**
 * The app's shared helpers: settings, messages, sizes and times, files, network and JSON.
 */
public class Util extends InkaUtil
{
	/**
	 * The name of the SharedPreferences file that holds every setting.
	 */
	private static final String SETTINGS = "draterio_settings";

	private static SharedPreferences settings(Context context)
	{
		// Using the application context means an activity and a service read the same file.
		return context.getApplicationContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	public static String getSettingValue(Context context, String key)
	{
		// A missing key gives "" rather than null, so callers can test length() directly.
		return getSettingValue(context, key, "");
	}

	public static String getSettingValue(Context context, String key, String defValue)
	{
		return settings(context).getString(key, defValue);
	}

	public static String[] getSettingValue(Context context, String[] keys)
	{
		String[] values = new String[keys.length];
		for(int i=0; i<keys.length; i++)
			values[i] = getSettingValue(context, keys[i]);
		return values;
	}

	public static void setSettingValue(Context context, String key, String value)
	{
		// commit writes synchronously; its success flag is not passed on.
		settings(context).edit().putString(key, value).commit();
	}

	public static void setSettingValue(Context context, String[] keys, String[] values)
	{
		// All pairs go into one commit; values must have at least as many entries as keys.
		SharedPreferences.Editor editor = settings(context).edit();
		for(int i=0; i<keys.length; i++)
			editor.putString(keys[i], values[i]);
		editor.commit();
	}

	public static void showSimpleMsg(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showSimpleMsg(Context context, int resId)
	{
		showSimpleMsg(context, context.getString(resId));
	}

	public static View GetExternalView(Context context, int layout)
	{
		// Inflated without a parent, so the root's layout params from the XML are dropped.
		return LayoutInflater.from(context).inflate(layout, null);
	}

	/**
	 * 12345000 ms gives "03:25:45".
	 */
	public static String msecInt2timeValue(int msec)
	{
		// Negative input becomes 0. For example 12345000 ms gives 12345 s, which is 3 h, 25 min
		// and 45 s. Hours do not wrap, and %02d is only a minimum width, so 100 hours prints as
		// "100:…".
		int sec = Math.max(msec, 0) / 1000;
		return String.format("%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
	}

	public static String getFileSizeString(long size)
	{
		// Boundaries: 1023 prints "1023B", 1024 prints "1.0KB" and 1536 prints "1.5KB"; each unit
		// starts at 1024 of the one below it.
		if(size < 1024)
			return String.format("%dB", size);
		if(size < 1024 * 1024)
			return String.format("%.1fKB", size / 1024.0);
		if(size < 1024L * 1024 * 1024)
			return String.format("%.1fMB", size / (1024.0 * 1024));
		return String.format("%.1fGB", size / (1024.0 * 1024 * 1024));
	}

	public static long GetTotalInternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The long-typed StatFs getters keep blocks times block size from overflowing an int on
		// large volumes.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long GetAvailableInternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long GetTotalExternalMemorySize()
	{
		// Returns 0 instead of failing when external storage is not mounted.
		if(!isExternalStorageAvailable())
			return 0;
		StatFs stat = new StatFs(getExternalPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long GetAvailableExternalMemorySize()
	{
		if(!isExternalStorageAvailable())
			return 0;
		StatFs stat = new StatFs(getExternalPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static boolean isExternalStorageAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean mkdir(String path)
	{
		// mkdirs also returns false when the directory already exists.
		return new File(path).mkdirs();
	}

	public static void file_copy(String src, String dst) throws IOException
	{
		// The parent directories of the destination are created first, so the copy can go into a
		// new folder.
		new File(dst).getParentFile().mkdirs();
		InputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dst);
		byte[] buff = new byte[8192];
		int n;
		// read returns -1 at end of stream, so the loop stops there; data is copied in 8 KB
		// chunks.
		while((n = in.read(buff)) > 0)
			out.write(buff, 0, n);
		out.close();
		in.close();
	}

	public static String getFilenameFromFilePath(String path)
	{
		// With no '/', lastIndexOf gives -1 and the whole string comes back. For example
		// "a/b/c.mp4" gives "c.mp4".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getExtension(String path)
	{
		// With no '.', the whole path comes back. For example "x.tar.gz" gives "gz".
		return path.substring(path.lastIndexOf('.') + 1);
	}

	/**
	 * @return -1 with no connection, otherwise the connection's type (0 mobile, 1 wifi, ...)
	 */
	public static int getConnectedNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected())
			return -1;
		// The ConnectivityManager type constant, for example 0 for mobile and 1 for wifi.
		return info.getType();
	}

	/**
	 * The body of a URL, or null when it can't be read.
	 */
	public static byte[] loadHttpFileBytes(String url)
	{
		try {
			// The URL is passed through safeUrlEncoder first, so spaces and non-ASCII characters
			// are encoded. The whole body is then buffered in memory.
			HttpURLConnection conn = (HttpURLConnection)new URL(safeUrlEncoder(url)).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			int n;
			while((n = in.read(buff)) > 0)
				out.write(buff, 0, n);
			in.close();
			conn.disconnect();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String execute(HttpClient client, HttpUriRequest request)
	{
		try {
			HttpResponse response = client.execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// The body is read before the status is checked. Integer division groups the codes, so
			// 404 / 100 = 4 gives null.
			return response.getStatusLine().getStatusCode() / 100 == 2 ? body : null;
		} catch (Exception e) {
			e.printStackTrace();
			// Aborting releases the request's connection after a failure.
			request.abort();
			return null;
		}
	}

	public static String getHttpResult(String url, HttpClient client)
	{
		return execute(client, new HttpGet(url));
	}

	public static String postUrlResult(HttpClient client, String url, String[] params, String[] values)
	{
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Names and values are paired by index.
		for(int i=0; i<params.length; i++)
			pairs.add(new BasicNameValuePair(params[i], values[i]));
		try {
			// An unsupported encoding is reported as an IOException, and it makes the method
			// return null.
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (IOException e) {
			return null;
		}
		return execute(client, post);
	}

	/**
	 * The value under key, or null when it is missing; never throws.
	 */
	public static String getStringFromJSON(JSONObject obj, String key)
	{
		// isNull is true both for a missing key and for JSON null. Without this check, optString
		// would turn JSON null into the text "null".
		return obj == null || obj.isNull(key) ? null : obj.optString(key);
	}

	/**
	 * True on the platforms whose media framework is OpenCore (before Gingerbread's Stagefright).
	 */
	public static boolean isOpenCore()
	{
		// Compares the running API level with 9, Gingerbread.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	}
}
