package util.inka.co.kr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import code.inka.android.util.TagParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Device, file and network helpers shared by the DRM SDK and the utility library.
 */
public class InkaUtil
{
	public static void loadLibrary(Context context, String libName)
	{
		// context is not used; the library is loaded by name.
		System.loadLibrary(libName);
	}

	/**
	 * The platform's id of this device, URL-encoded so it can go into a request as it is.
	 */
	public static String getDeviceID(Context context) throws UnsupportedEncodingException
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Build.SERIAL is used when ANDROID_ID is missing or empty.
		if(id == null || id.length() == 0)
			id = Build.SERIAL;
		// Encoded so the id can be sent as a query value unchanged.
		return URLEncoder.encode(id, "UTF-8");
	}

	public static String getDeviceModel()
	{
		// Spaces become '_' so the model name is a single token.
		return Build.MODEL.replace(" ", "_");
	}

	public static String getFilePath(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getDeviceGMTTime()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Formatted in UTC to match the literal 'Z' suffix.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * The card id of a removable SD card, or null when there is none.
	 */
	public static String getSDCardID()
	{
		// readFile gives "" on any failure, so trim is safe. With no card the result is null.
		String cid = readFile("/sys/block/mmcblk1/device/cid", 64).trim();
		return cid.length() > 0 ? cid : null;
	}

	public static String getExternalSDPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/external_sd/ncg";
	}

	public static void NCG_Log(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static boolean isConnectedNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isHttp(String fileOrUrl)
	{
		// The scheme is matched case-insensitively.
		String lower = fileOrUrl.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * Percent-encodes spaces and non-ASCII characters and leaves the rest, '%' included, so an
	 * encoded URL comes back unchanged.
	 */
	public static String safeUrlEncoder(String url)
	{
		StringBuilder sb = new StringBuilder();
		try {
			for(int i=0; i<url.length(); i++) {
				char c = url.charAt(i);
				// Only spaces and non-ASCII characters are encoded: "a b" becomes "a%20b". '%' is
				// kept, so an encoded URL passes through unchanged.
				if(c == ' ')
					sb.append("%20");
				else if(c > 0x7f)
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				else
					sb.append(c);
			}
		} catch (UnsupportedEncodingException e) {
			// On failure the input is returned unchanged.
			return url;
		}
		return sb.toString();
	}

	/**
	 * The first n bytes of a local file or of a URL (asked for with a Range), as text; "" when
	 * they cannot be read.
	 */
	public static String readFile(String fileOrUrl, int n)
	{
		byte[] buff = new byte[n];
		int nRead = 0;
		try {
			InputStream in;
			HttpURLConnection conn = null;
			if(isHttp(fileOrUrl)) {
				conn = (HttpURLConnection)new URL(safeUrlEncoder(fileOrUrl)).openConnection();
				// Asks for bytes 0 to n-1. If the server ignores the range, the loop below still
				// stops at n.
				conn.setRequestProperty("Range", "bytes=0-" + (n - 1));
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(fileOrUrl);
			}
			int nTemp;
			// Reads until n bytes are in or the stream ends; read never writes past the buffer.
			while(nRead < n && (nTemp = in.read(buff, nRead, n - nRead)) > 0)
				nRead += nTemp;
			in.close();
			if(conn != null)
				conn.disconnect();
		} catch (Exception e) {
			// Any failure gives "", even after some bytes were read.
			return "";
		}
		// Decoded with the platform's default charset.
		return new String(buff, 0, nRead);
	}

	public static String parserTag(String msg, String tag)
	{
		return TagParser.parserTag(msg, tag);
	}

	public static String parserAttr(String msg, String tag, String attr)
	{
		return TagParser.parserAttr(msg, tag, attr);
	}

	public static boolean checkIfFileExists(String filePath)
	{
		// A null path gives false.
		return filePath != null && new File(filePath).exists();
	}

	public static boolean deleteFile(String filePath)
	{
		// A null path gives false.
		return filePath != null && new File(filePath).delete();
	}
}
