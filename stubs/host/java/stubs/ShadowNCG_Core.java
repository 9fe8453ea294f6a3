/*
 * STAND-IN for the native DRM core behind com.privofen.ncg.jni.NCG_Core (the vendor's native
 * libraries cannot be had here): a Robolectric shadow of the natives the app's jobs reach. It
 * holds no key and stores no licence: content is DRM content when its header carries a <cid> tag,
 * ids and the acquisition URL come from that header, request messages are built from their
 * arguments, and every licence question is answered "no licence". A licence answer can't be
 * verified without the vendor's keys, so none is ever saved.
 */
package stubs;

import code.inka.android.util.TagParser;

import com.privofen.ncg.jni.Ncg2CoreErrorCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.privofen.ncg.jni.NCG_Core")
public class ShadowNCG_Core {
	/** Bytes of a file that are looked at for the DRM header, as the SDK's own header reader does. */
	public static final int HEADER_SIZE = 1024;

	private String header = null; // header of the open content, null when none is open

	/** The header text of a file, or null when it cannot be read. */
	static String readHeader(String path) {
		byte[] buff = new byte[HEADER_SIZE];
		try (FileInputStream in = new FileInputStream(path)) {
			int n = Math.max(in.read(buff), 0);
			return new String(buff, 0, n, "ISO-8859-1");
		} catch (IOException e) {
			return null;
		}
	}

	/** True when the header carries a content id, the mark of DRM content. */
	static boolean isDrmHeader(String header) {
		String cid = TagParser.parserTag(header, "cid");
		return cid != null && cid.length() > 0;
	}

	private static String tag(String header, String tag) {
		String value = header == null ? null : TagParser.parserTag(header, tag);
		return value == null ? "" : value;
	}

	@Implementation
	protected int NCG_Init(String deviceId, String deviceModel, String dbPath) {
		return deviceId == null || deviceId.length() == 0 ? Ncg2CoreErrorCode.NCGERR_INVALID_DEVICE_ID : 0;
	}

	@Implementation
	protected void NCG_Clear() {
		header = null;
	}

	/** Counts seconds as the SDK's NCG_GetCurrentGmtTime reads them back: 372-day years from 2000, 31-day months. */
	@Implementation
	protected long NCG_ConvertGMTtoCount(String gmt) {
		try {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			f.setTimeZone(c.getTimeZone());
			c.setTime(f.parse(gmt));
			return (c.get(Calendar.YEAR) - 2000) * 32140800L + (c.get(Calendar.MONTH) + 1) * 2678400L
					+ c.get(Calendar.DAY_OF_MONTH) * 86400L + c.get(Calendar.HOUR_OF_DAY) * 3600L
					+ c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
		} catch (Exception e) {
			return -1;
		}
	}

	@Implementation
	protected int NCG_IsNCGFile(String filePath) {
		String h = readHeader(filePath);
		return h == null ? Ncg2CoreErrorCode.NCGERR_FILE_OPEN_FAIL : (isDrmHeader(h) ? 1 : 0);
	}

	@Implementation
	protected int NCG_IsNCGHeader(byte[] data) {
		return isDrmHeader(new String(data, 0, Math.min(data.length, HEADER_SIZE), java.nio.charset.StandardCharsets.ISO_8859_1)) ? 1 : 0;
	}

	@Implementation
	protected int NCG_OpenAndVerifyFile(String filePath, int isLocal) {
		header = readHeader(filePath);
		return header == null ? Ncg2CoreErrorCode.NCGERR_FILE_OPEN_FAIL : 0;
	}

	@Implementation
	protected int NCG_OpenAndVerifyHeader(byte[] data, int dataLen, long currentTime) {
		header = new String(data, 0, Math.min(dataLen, data.length), java.nio.charset.StandardCharsets.ISO_8859_1);
		return 0;
	}

	@Implementation
	protected void NCG_CloseFile() {
		header = null;
	}

	@Implementation
	protected int NCG_SetLicense(long license) {
		if (header == null)
			return Ncg2CoreErrorCode.NCGERR_NOT_ALLOWED_CALL;
		return isDrmHeader(header) ? Ncg2CoreErrorCode.NCGERR_NO_LICENSE_FOR_FILE : Ncg2CoreErrorCode.NCGERR_PLAIN_FILE;
	}

	@Implementation
	protected String NCG_GetContentsID() {
		return tag(header, "cid");
	}

	@Implementation
	protected String NCG_GetSiteID() {
		return tag(header, "sid");
	}

	@Implementation
	protected String NCG_GetAcquisitionURL() {
		return tag(header, "url");
	}

	private static int request(String body, byte[] out, int[] len) {
		byte[] msg = body.getBytes();
		if (msg.length > out.length)
			return Ncg2CoreErrorCode.NCGERR_FAILED;
		System.arraycopy(msg, 0, out, 0, msg.length);
		len[0] = msg.length;
		return 0;
	}

	@Implementation
	protected int NCG_MakeContentsRORequestMsg(String contentsId, String userId, String orderId, byte[] out, int[] len) {
		return request("<request type=\"cid\"><cid>" + contentsId + "</cid><user>" + userId + "</user><oid>" + orderId + "</oid></request>", out, len);
	}

	@Implementation
	protected int NCG_MakeSiteRORequestMsg(String siteId, String userId, String orderId, byte[] out, int[] len) {
		return request("<request type=\"sid\"><sid>" + siteId + "</sid><user>" + userId + "</user><oid>" + orderId + "</oid></request>", out, len);
	}

	@Implementation
	protected int NCG_ParseAndSaveROMsg(String xml) {
		return Ncg2CoreErrorCode.NCGERR_INVALID_XML_RESPONSE;
	}

	@Implementation
	protected int NCG_AddExtraLicense(String cid, byte[] cek, int cekSize, int licenseType, String sid, String licenseInfo, int hashSize, int startIndex, int endIndex) {
		return Ncg2CoreErrorCode.NCGERR_FAILED;
	}

	@Implementation
	protected int NCG_RemoveContentsLicense(String contentsId) {
		return Ncg2CoreErrorCode.NCGERR_CID_LICENSE_REMOVE_FAIL;
	}

	@Implementation
	protected int NCG_RemoveSiteLicense(String siteId) {
		return Ncg2CoreErrorCode.NCGERR_SID_LICENSE_REMOVE_FAIL;
	}

	@Implementation
	protected int NCG_CheckLicenseValidationByCID(String contentsId, long currentTime) {
		return Ncg2CoreErrorCode.NCGERR_NO_CID_LICENSE;
	}

	@Implementation
	protected int NCG_GetLicenseInfo(byte[] total, byte[] remain, int[] type, long[] start, long[] end, long[] orderId) {
		return Ncg2CoreErrorCode.NCGERR_NO_LICENSE_FOR_FILE;
	}

	@Implementation
	protected int NCG_GetRemainPlayCount() {
		return -1;
	}

	/** No local decrypting proxy here: the playlist is played from where it is. */
	@Implementation
	protected String NCG_HLS_SetM3U8URL(String url) {
		return url;
	}
}
