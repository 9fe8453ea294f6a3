/*
 * Wraps the inherited content-protection calls. Init loads the shared libraries and configures
 * them, and then content is opened, licensed and checked. License acquisition runs on a background
 * thread guarded by the m_bUseContents flag, and each outcome is posted as a Message to the
 * handler given to setOnLicenseHandler, with the result code as what. registSDCardBindID records
 * an external SD card ID and path, which later licensing compares against the content ID. Other
 * helpers read binding and cid values from a file's first 1024 bytes, derive device IDs, check for
 * rooting and delete stored licenses.
 */
package com.privofen.ncg.jni;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import util.inka.co.kr.InkaUtil;

public class NCG_AgentEx extends com.privofen.ncg.jni.NCG_Agent {

	/**
	 * Suffix appended to three of the four library names loaded in Init; changing it changes which
	 * shared objects must be present.
	 */
	final String SO_BUILD_DATE = "_20120605A";
	final String TAG = "NCG_AgentEx";

	/**
	 * Passed to NCG_SaveDnPFile at the end of Init; it stays false unless changed here.
	 */
	private boolean m_bSaveDnPFile = false;

	private Context context = null;
	protected Handler licenseHandler;

	/**
	 * Busy flag for license acquisition. The single-item getLicense sets it under the object lock,
	 * and it is cleared on every exit of getLicense_no_thread and by the batch thread. While it is
	 * true, new requests return -1.
	 */
	public volatile boolean m_bUseContents = false;

	/**
	 * When true, the single-item getLicense waits for its worker thread. Only the batch getLicense
	 * sets it, so its files are handled one after another.
	 */
	private boolean m_bThreadJoin = false;

	/**
	 * Last result code, written by the worker thread and read back by getLicense.
	 */
	private int m_nResult = 0;

	/**
	 * Set by registSDCardBindID; an empty path turns off the SD card check in
	 * getLicense_no_thread.
	 */
	protected String m_strSDCardID = "";
	protected String m_strSDCardFilePath = "";

	public NCG_AgentEx() {
		licenseHandler = null;
	}

	/**
	 * Load SharedLibrary
	 * 
	 * @param context
	 * @return void
	 */
	public void Init(Context context, String strDeviceID, String strDbPath) {
		// Kept for the network checks, file paths and file deletion in the other methods.
		this.context = context;

		// Libraries must be loaded before the first native call below.
		InkaUtil.loadLibrary(context, "stlport_shared");
		InkaUtil.loadLibrary(context, "NCG2_Core" + SO_BUILD_DATE);
		InkaUtil.loadLibrary(context, "NCG2_JNI" + SO_BUILD_DATE);
		InkaUtil.loadLibrary(context, "NexNCG2Filter" + SO_BUILD_DATE);

		String deviceID = strDeviceID;
		String dbPath = strDbPath;

		// A null device ID or database path falls back to values derived from the context, and
		// failing to read the device ID aborts Init.
		if (deviceID == null) {
			try {
				deviceID = InkaUtil.getDeviceID(context);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new RuntimeException("Failed to get device id.");
			}
		}
		
		if (dbPath == null) {
			dbPath = InkaUtil.getFilePath(context);
		}
		
		// A nonzero result aborts Init with the code in hex, so 255 would read ff; none of the
		// settings below are applied then.
		int nResult = NCG_Init(deviceID, InkaUtil.getDeviceModel(), dbPath, InkaUtil.getFilePath(context));
		if (nResult != 0) {
			throw new RuntimeException("Failed to initialize NCG Library.\nErrorCode:"+Integer.toHexString(nResult));
		}
		
		//enable log-cat?
		NCG_EnableLogCat(false);
		
		//enable parsed xml log 
		NCG_EnableParsedXMLLog(false);
			
		// Seeds the library's secure time with the device's GMT time.
		NCG_SetSecureTime(InkaUtil.getDeviceGMTTime());
		NCG_EnableSeucreDeviceID(false);

		// Network Setting
		NCG_SetNetworkRetryCount(3);
		// The retry interval is in milliseconds; the sizes and sleep intervals below are passed to
		// the library as given.
		NCG_SetNetworkRetryIntervalMSec(2000);
		NCG_SetDownloadBufferSize(8192);
		NCG_SetDownloadSleepInterval(5);
		NCG_SetDecryptBufferSize(32768);
		NCG_SetDecryptSleepInterval(3);
		NCG_SetThreadSleepInterval(500);
		
		NCG_SaveDnPFile(m_bSaveDnPFile);
	}
	
	/**
	 * Reads the external SD card ID, and with no card both SD fields are emptied. Otherwise it
	 * adds an extra license keyed by the ID when NCG_IsExistID reports 0, then records the card
	 * path only if it exists. Call it after Init and before licensing so the content ID check
	 * applies.
	 */
	public void registSDCardBindID(){
		/* get SD card ID start */
		m_strSDCardID = InkaUtil.getSDCardID();
		if( m_strSDCardID == null ){
			InkaUtil.NCG_Log(TAG, "no external sd card.");
			m_strSDCardID = "";
			m_strSDCardFilePath = "";
		}else{
			
			int nResult = 0;
			
			// A result of 0 leads to adding a license for this ID; any other value skips it.
			nResult = NCG_IsExistID(m_strSDCardID, 1);
			if(nResult == 0){
				InkaUtil.NCG_Log(TAG, m_strSDCardID);
				NCG_AddExtraLicense(m_strSDCardID, m_strSDCardID.getBytes(), 1, 1, null, null, 0, 0, 0);
				InkaUtil.NCG_Log(TAG, "Add license for SD Card ID: " + m_strSDCardID);
			}else{
				InkaUtil.NCG_Log(TAG, "License for SD Card is already exitst.");
			}
			
			try{
				File fExternalSD = new File(InkaUtil.getExternalSDPath());
				m_strSDCardFilePath = fExternalSD.getAbsolutePath();
				if(!fExternalSD.exists()){
					InkaUtil.NCG_Log(TAG, "No Extra SDCard and/or NCG path.");
					m_strSDCardFilePath = "";
				}else{
					InkaUtil.NCG_Log(TAG, "Extra SDCard and NCG path exist.");
					m_strSDCardFilePath = fExternalSD.getAbsolutePath();
					InkaUtil.NCG_Log(TAG, "Extra SDCard path : " + m_strSDCardFilePath);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		/* get SD card ID end */
	}

	/**
	 * Clears native state through NCG_Clear.
	 */
	public void Release() {
		this.NCG_Clear();
	}

	/**
	 * Starts getLicense_no_thread on a new thread, or returns -1 if a request is already running;
	 * the synchronized test-and-set keeps two callers from both starting. Only when m_bThreadJoin
	 * is true does it wait and return that thread's result. Otherwise it returns m_nResult as it
	 * stands right after start, and the outcome arrives through the handler.
	 */
	public int getLicense(final String strFileOrURL, final String strUserId,
			final String strOid) {

		synchronized (this) {
			if (m_bUseContents) {
				return -1;
			} else {
				m_bUseContents = true;
			}
		}

		Thread threadGetLic = new Thread(new Runnable() {
			@Override
			public void run() {
				getLicense_no_thread(strFileOrURL, strUserId, strOid);
			}
		});

		threadGetLic.start();

		try {
			if (m_bThreadJoin) {
				threadGetLic.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return m_nResult;
	}

	/**
	 * Fetches a license synchronously, by URL for http input and by file otherwise; it returns -1
	 * without a network connection.
	 */
	public int AcquireLicense(String fileOrUrl, String userID, String orderID) {
		int result = -1;

		if (InkaUtil.isConnectedNetwork(context)) {
			if (InkaUtil.isHttp(fileOrUrl)) {
				result = NCG_GetContentsLicenseForURL(fileOrUrl, userID,
						orderID);
			} else {
				result = NCG_GetContentsLicenseForFile(fileOrUrl, userID,
						orderID);
			}
		}

		return result;
	}

	/**
	 * True only if the content opens and NCG_SetLicense returns 0. The file is closed when the
	 * license fails and left open on success.
	 */
	public boolean IsEnableLicense(String fileOrUrl) {
		boolean result = false;

		if (openNCGContent(fileOrUrl) == 0) {
			if (NCG_SetLicense() != 0)
				NCG_CloseFile();
			else
				result = true;
		}

		return result;
	}

	/**
	 * Posts the code as the message's what, with the file or URL under the fileOrUrl key; it does
	 * nothing without a handler.
	 */
	private void sendLicenseMessage(int what, String fileOrUrl) {
		if (licenseHandler != null) {
			Message msg = licenseHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("fileOrUrl", fileOrUrl);
			msg.setData(data);
			msg.what = what;
			licenseHandler.sendMessage(msg);
		}
	}

	/**
	 * Opens the content and rejects SD card files whose content ID differs from the card ID. It
	 * then applies the license, fetching one from the server if needed. It runs synchronously,
	 * writes its outcome to m_nResult and reports it to the handler.
	 */
	public void getLicense_no_thread(String strFileOrURL, String strUserId,
			String strOid) {
		boolean bHttp = InkaUtil.isHttp(strFileOrURL);
		boolean bTryCID = false;
		boolean bTrySID = false;
		boolean bForceBreak = false;

		String strSafeFileOrURL = "";

		InkaUtil.NCG_Log(TAG, "Filename: " + strFileOrURL);

		// Every exit path below clears m_bUseContents and reports the code through the handler.
		m_nResult = openNCGContent(strFileOrURL, bHttp);
		if (m_nResult != 0) {
			m_bUseContents = false;
			sendLicenseMessage(m_nResult, strFileOrURL);
			return;
		}

		/* check file cid has sdcard sid licsense and filpath is in sdcard - start */
		String strCID = getCid();
		// The check applies only when a card path was recorded, the file lies under it and the
		// content ID is non-empty. For example, a file under the card path with ID X, when the
		// card ID is Y, fails with -1.
		if( m_strSDCardFilePath.length() > 0 ){
			if( strFileOrURL.startsWith(m_strSDCardFilePath) ){
				if( strCID.length() > 0 ){
					if( !strCID.equals( m_strSDCardID ) ){
						InkaUtil.NCG_Log(TAG, "SD Card ID mis-match.");
						m_nResult = -1;
						m_bUseContents = false;
						sendLicenseMessage(m_nResult, strFileOrURL);
						return;
					}
				}
			}
		}
		/* check file cid has sdcard sid licsense and filpath is in sdcard - end */
		
		
		
		if (bHttp) {
			// URLs are encoded before being sent for a license; file paths go as they are.
			strSafeFileOrURL = InkaUtil.safeUrlEncoder(strFileOrURL);
		} else {
			strSafeFileOrURL = strFileOrURL;
		}

		// Applies the stored license and, for the two no-license codes, fetches one once and
		// retries. Trace: NCG_SetLicense first gives one of those codes, the fetch returns 0 and
		// the loop repeats; NCG_SetLicense then returns 0, and the default case ends the loop with
		// 0. A fetch result that is nonzero and below 10000 ends the loop with that code.
		do {
			m_nResult = NCG_SetLicense();

			InkaUtil.NCG_Log(TAG, "NCG_SetLicense(): " + m_nResult);

			if (bTrySID)
				break;

			switch (m_nResult) {
			case -268433919:
			case -268433918:
				// A license was already fetched once, so a second no-license result stops the
				// loop.
				if (bTryCID) {
					bForceBreak = true;
					break;
				}

				InkaUtil.NCG_Log(TAG, "No license for file.");
				InkaUtil.NCG_Log(TAG, "Trying to get Contents License..");

				// Without a network connection the no-license code is kept as the result.
				if (!InkaUtil.isConnectedNetwork(context)) {
					bForceBreak = true;
					break;
				}

				if (bHttp) {
					m_nResult = NCG_GetContentsLicenseForURL(strSafeFileOrURL, strUserId, strOid);
				} else {
					m_nResult = NCG_GetContentsLicenseForFile(strSafeFileOrURL, strUserId, strOid);
				}

				bTryCID = true;

				break;
			// Any other code, including success 0, ends the loop with that code.
			default:
				bForceBreak = true;
				break;
			}
		} while (!bForceBreak && (m_nResult == 0 || m_nResult >= 10000));

		// The busy flag is cleared before notifying, so the handler may start a new request.
		m_bUseContents = false;
		sendLicenseMessage(m_nResult, strFileOrURL);

		m_bUseContents = false;
	}

	/**
	 * Returns 0 once a thread is started, or -1 when a request is running or there is no network.
	 * The thread sets m_bThreadJoin so each single-item getLicense waits for its worker, and
	 * results reach the handler file by file.
	 */
	public int getLicense(final ArrayList<String> strFilenames,
			final String strUserId, final String strOid) {
		int result = -1;

		if (!m_bUseContents && InkaUtil.isConnectedNetwork(context)) {

			Thread threadGetLic = new Thread(new Runnable() {
				@Override
				public void run() {
					int nLen = strFilenames.size();
					int nResult;
					Integer nCount = 0;

					m_bThreadJoin = true;

					for (int i = 0; i < nLen; i++) {
						nResult = getLicense(strFilenames.get(i), strUserId,
								strOid);

						if (nResult == 0) {
							nCount++;
						}
					}

					// Restores non-waiting behaviour and clears the busy flag after the last file.
					m_bThreadJoin = false;
					m_bUseContents = false;
				}
			});

			threadGetLic.start();

			result = 0;
		}

		return result;
	}

	public int isNCGFile2(String strFilename) {
		return NCG_IsNCGFile2(strFilename);
	}

	/**
	 * The URL is encoded before the check.
	 */
	public int isNCGURL2(String strFileURL) {
		// Support with encoded URL
		return NCG_IsNCGURL2(InkaUtil.safeUrlEncoder(strFileURL));
	}

	/**
	 * Unlike isNCGURL2, the URL branch passes the string without encoding.
	 */
	public int isNCGContent2(String strFileOrURL, boolean bUrl) {
		return bUrl ? NCG_IsNCGURL2(strFileOrURL) : isNCGFile2(strFileOrURL);
	}

	public int isNCGContent2(String strFileOrURL) {
		return isNCGContent2(strFileOrURL, InkaUtil.isHttp(strFileOrURL));
	}

	public int openNCGFile(String strFilename, int nEnableRead) {
		return NCG_OpenNCGFile(strFilename, nEnableRead);
	}

	public int openNCGFile(String strFilename) {
		// Opens with read flag 0.
		return NCG_OpenNCGFile(strFilename, 0);
	}

	public int openNCGURL(String strFileURL) {
		return NCG_OpenNCGURL(strFileURL);
	}

	public int openNCGContent(String strFileOrURL, boolean bUrl) {
		return bUrl ? openNCGURL(strFileOrURL) : openNCGFile(strFileOrURL);
	}

	public int openNCGContent(String strFileOrURL) {
		return openNCGContent(strFileOrURL, InkaUtil.isHttp(strFileOrURL));
	}

	/**
	 * Returns the text between binding=" and the next quote in the first 1024 bytes, or empty if
	 * either is missing; for example, binding="abc" gives abc.
	 */
	public String getBinding(String fileOrUrl) {
		String ret = "";
		String header = InkaUtil.readFile(fileOrUrl, 1024);
		int sIdx = header.indexOf("binding=\"");

		if (sIdx != -1) {
			int eIdx = header.indexOf("\"", sIdx + "binding=\"".length());

			if (eIdx != -1)
				ret = header.substring(sIdx + "binding=\"".length(), eIdx);
		}

		return ret;
	}

	/**
	 * ID of the content currently opened in the native library, not read from a file.
	 */
	public String getCid() {
		return NCG_GetContentsID();
	}

	/**
	 * Takes the text between the last <cid> and the last </cid> in the first 1024 bytes, so
	 * <cid>A1</cid> gives A1. It is empty if <cid> is absent or the last </cid> lies before the ID
	 * would begin.
	 */
	public String getCid(String fileOrUrl) {
		String ret = "";
		String header = InkaUtil.readFile(fileOrUrl, 1024);
		int sIdx = header.lastIndexOf("<cid>");

		if (sIdx != -1) {
			int eIdx = header.lastIndexOf("</cid>");

			if (eIdx >= sIdx + "<cid>".length())
				ret = header.substring(sIdx + "<cid>".length(), eIdx);
		}

		return ret;
	}

	public void setOnLicenseHandler(Handler licenseHandler) {
		this.licenseHandler = licenseHandler;
	}

	/**
	 * Returns null if the device ID cannot be read.
	 */
	public static String GetSecureDeviceID(Context context) {
		String secureDeviceID = null;

		try {
			secureDeviceID = InkaUtil.getDeviceID(context);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return secureDeviceID;
	}

	/**
	 * Hashes the ID's default-charset bytes with SHA-1 and Base64-encodes the 20-byte digest into
	 * 28 characters ending in one '='. Then '+', '=' and '/' become '_'. If SHA-1 is unavailable,
	 * the input is returned with the same replacements.
	 */
	public static String GetNeowizSecureDeviceID(String strDeviceID) {
		String strResult = strDeviceID;
		byte[] secureID = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(strDeviceID.getBytes());
			secureID = md.digest();

			strResult = Base64.encodeToString(secureID, 0);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		strResult = strResult.replace('+', '_');
		strResult = strResult.replace('=', '_');
		strResult = strResult.replace('/', '_');

		return strResult;
	}

	@Override
	public int NCG_RemoveContentsLicense() {
		// Removes the license of the currently opened content, returning -1 when no content ID is
		// available.
		String strContentsID = NCG_GetContentsID();

		if (strContentsID == null || strContentsID.length() < 1)
			return -1;

		return NCG_RemoveContentsLicense(strContentsID);
	}

	/******************************************************************
	 * DRM3.0 JNI 기능 확장
	 ****************************************************************/
	/************* 컨텐츠 관련 *************/
	// isNCGContent 기능 확장
	public int isNCGContent(String strFileOrURL) // DRM 파일 여부 검사
	{
		return isNCGContent2(strFileOrURL);
	}

	// AcquireLicense 기능 확장
	public int AcquireLicenseByCID(String cid, String userID, String orderID,
			String acquisitionURL) // 콘텐트CID 기반 라이선스 발급 요청
	{
		// Requests a license by content ID from the given acquisition URL, rather than from an
		// opened file.
		return NCG_GetContentsLicense(cid, userID, orderID, acquisitionURL); // DRM3.0
																				// AcquireLicense
	}

	/********************* 사이트 계정 관련 *********************/
	public void setOnNcgNotificationListener(OnNcgNotificationListener onNCN) {
		// Delegates to the inherited m_ncgC field, as do the next two methods; the validation also
		// uses the inherited m_nCurrentTime.
		m_ncgC.setOnNcgNotificationListener(onNCN);
	}

	public int NCG_CheckLicenseValidationByCID(String cid) {
		// check Contents CID
		return m_ncgC.NCG_CheckLicenseValidationByCID(cid, m_nCurrentTime);

	}

	public int NCG_DownloadLicense(String userID, String cid, String oid,
			String serviceURL, HttpRequestJniCallback httpCB) {
		return m_ncgC.NCG_DownloadLicense(userID, cid, oid, serviceURL, httpCB);
	}
	
	/********************* Mobile device(Android) Rooting detection ************************/
	public boolean CheckRooting()
	{
		// Returns true when Build.TAGS contains test-keys, when /system/app/Superuser.apk exists,
		// or when su -c can be started. It returns false only when that exec throws IOException,
		// and errors from the file check are ignored.
		boolean bResult = true;
		String tags = Build.TAGS;
		if (tags == null || !tags.contains("test-keys")) {
			try {
				File f = new File("/system/app/Superuser.apk");
				if (f.exists()) {
					return bResult;
				}
			} catch (Throwable e1) {
			}
			
			try {
				String[] exe_args = { "su", "-c" };
				// The process is destroyed at once, since only whether it could start matters.
				Runtime.getRuntime().exec(exe_args).destroy();
			} catch (IOException e) {
				bResult = false;
			}
			
		}
		
		return bResult;
	}
	
	public void removeLicenseAll()
	{
		// Deletes all content and site licenses, then the two ID files in the app's files
		// directory; failures deleting those files are ignored.
		NCG_DeleteAllContentsLicense();	/* remove all content licsense */
		NCG_DeleteAllSiteLicense();		/* remove all Site licsense */

		/* remove cis file */
		try {
			File cisFile = new File(context.getFilesDir() + "/.ncg_cid.sys");
			cisFile.delete();
		} catch (Exception e) {
		}

		/* remove sis file */
		try {
			File sisFile = new File(context.getFilesDir() + "/.ncg_sid.sys");
			sisFile.delete();
		} catch (Exception e) {
		}
	}

}
