/*
 * Wraps a native core library through JNI and relays its asynchronous notifications to Java code.
 * Native code reports events by calling the static OnNotification with an int code. The code is
 * queued on a Handler and later handed to whichever listener is registered at that moment. All
 * other members are native methods that take files, headers, licenses and HTTP settings, and
 * return status codes or strings.
 */
package com.privofen.ncg.jni;

import android.os.Handler;
import android.os.Message;

class NCG_Core {	
	/**
	 * The listener field is static, so this instance setter replaces the one listener shared by
	 * every NCG_Core instance: the last call wins, and passing null turns notifications off.
	 */
	public void setOnNcgNotificationListener(OnNcgNotificationListener listener){ notiListener = listener; }	

	// OnNcgNotificationListener for JNI callback
	static OnNcgNotificationListener notiListener = null;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initializes this
	 * class. That thread must have a Looper or construction throws, and handleMessage always runs
	 * on that thread.
	 */
	static Handler notification_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The listener is read when the message is handled, not when it is sent, so a code
			// queued earlier goes to whatever listener is set at delivery time. If none is set,
			// the code is dropped.
			if(notiListener != null)
				notiListener.OnNcgNotification(msg.what);
		}
	};	
	/**
	 * Can be called from any thread, including a native one, and returns without waiting. The code
	 * travels as msg.what, so OnNotification(5) later produces OnNcgNotification(5) on the
	 * handler's thread.
	 */
	public static void OnNotification(int _nNoti)
	{
		notification_handler.sendEmptyMessage(_nNoti);
	}
	

	
	/**
	 * These static natives need no instance and can be called before NCG_Init.
	 */
	public static native void NCG_FileLog_SetFilePath(String filePath);
	public static native void NCG_FileLog_Log(String filePath);
	
	/**
	 * Every native method here resolves only once a library implementing it is loaded into the
	 * process; calling one earlier throws UnsatisfiedLinkError.
	 */
	public native int NCG_Init(String packageName, String deviceId, String deviceModel);
	public native void NCG_Clear();
	
	public native int NCG_IsExistID(String contentsId, int type);	
	
	
	/**
	 * Java arrays are passed by reference, so the long[] arguments are the only way the native
	 * side can hand back values beyond the return value. Callers allocate them before the call.
	 */
	public native long NCG_GetNewOffsetAndSize(long fileOffset, long fileSize, long[] seekOffset, long[] readOffset, long[] fclose);	
	public native int NCG_OpenAndVerifyHeader(byte[] data, int data_len, long currentTime);
	public native int NCG_OpenAndVerifyFile(String filePath, int isLocal);
	public native void NCG_CloseFile();
	
	
	public native long NCG_ConvertGMTtoCount(String lpszGMT);
	public native int NCG_VerifyTimeFile(long callPoint);
	public native int NCG_WriteTimeFile(long callPoint);
	
	
	public native int NCG_GetLicenseInfo(byte[] lpTotalPlayCount, byte[] lpRemainPlayCount, int[] lpLicenseType, long[] lpStartPeriod, long[] lpEndPeriod, long[] lpOrderID);
	/**
	 * Same as the overload above, plus a hashed device ID string passed through to the native
	 * side.
	 */
	public native int NCG_GetLicenseInfo(byte[] lpTotalPlayCount, byte[] lpRemainPlayCount, int[] lpLicenseType, long[] lpStartPeriod, long[] lpEndPeriod, long[] lpOrderID, String _szHashedDeviceID);
	
	public native int NCG_IsNCGFile(String filePath);
	public native int NCG_IsNCGHeader(byte[] data);	
	
	
	public native void NCG_GetCEK(byte[] lpOut);	
	
	public native int NCG_GetHeaderInfo(byte[] lpBeginContent , byte[] lpSecureDeviceID, byte[] lpEndContent, byte[] lpNCVersion, byte[] lpCEKHash);
	
	public native long NCG_GetContentsSize();
	public native long NCG_GetHeaderSize();
	
	public native void NCG_Decrypt(byte[] in, long size);	
	
	public native int NCG_fseek(long offset, int option);
	/**
	 * The number of bytes read comes back in retReadBytes, separate from the int status returned.
	 */
	public native int NCG_fread(byte[] data, long dataSize, long[] retReadBytes);
	public native long NCG_ftell();
	
	public native int NCG_WriteLicense();
	public native int NCG_DecreaseRemainPlayCount();
	public native int NCG_GetRemainPlayCount();
	public native int NCG_GetTotalPlayCount();
	
	public native int NCG_MakeContentsRORequestMsg(String szSiteID, String szDeviceID, String szContentsID, byte[] lpByte, int[] nLen);
	public native int NCG_MakeSiteRORequestMsg(String szSiteID, String szIP, String szDeviceID, byte[] lpByte, int[] nLen);
	public native int NCG_MakeSSIDRORequestMsg(String szSiteID, byte[] lpByte, int[] nLen);
	public native String NCG_GetSiteID();
	public native String NCG_GetContentsID();
	public native String NCG_GetServerGmtTime();
	
	public native String NCG_HTTP_GetDummyFilename();
	
	/**
	 * The callback object is passed into native code, which may call back into Java through it
	 * during the download.
	 */
	public native int  NCG_DownloadLicense(String filePath, String szID, String szPassword, String szDeviceID, HttpRequestJniCallback httpRuestCallBack);
	public native int NCG_RemoveContentsLicense(String szContentsID );
	public native int NCG_RemoveSiteLicense(String szSiteID );
	public native int NCG_ParseAndSaveROMsg(String xmlByte);
	public native int NCG_ReloadLicense();
	
	public native String NCG_GetAcquisitionURL();
	public native void NCG_EnableSeucreDeviceID(int bEnabled);
	public native String NCG_GetSecureDeviceID();
	
	public native void NCG_SetEnableVerifyDBInfo(boolean _bEnabled);
	public native boolean NCG_GetEnableVerifyDBInfo();
	public native void NCG_DeleteAllContentsLicense();
	public native void NCG_DeleteAllSiteLicense();
	
	public native int NCG_CheckLicenseValidationByCID(String szContentsID, long currentTime);
	public native int NCG_SetLicense(long license);
	public native void NCG_TrimContentsLicnese(long currentTime);
	public native void NCG_TrimSiteLicense(long currentTime);
	
	
	public native int  NCG_HTTP_Start(String filePath, String szContentsID);
	public native int  NCG_HTTP_GetPort();
	public native void NCG_HTTP_Stop();
	public native void NCG_HTTP_PreparingNow(int preparing);
	public native void NCG_HTTP_CloseAllConnect();
	public native void NCG_HTTP_EnableDecrypt();
	public native void NCG_HTTP_DisableDecrypt();
	public native void NCG_HTTP_SetNCG(String filePath, String szContentsID, int isRTSPConnection);
	public native void NCG_HTTP_SetDownloadSleepInterval(int usec);
	public native void NCG_HTTP_SetDecryptSleepInterval(int usec);
	public native void NCG_HTTP_SetThreadSleepInterval(int usec);
	public native void NCG_HTTP_SetDownloadBufferSize(int bufferSize);
	public native void NCG_HTTP_SetDecryptBufferSize(int bufferSize);
	public native void NCG_HTTP_SetPartialFileSize(int partialSize);
	public native void NCG_HTTP_SetDisconnectAndSleep(int disconnect);	
	public native void NCG_HTTP_FinalizeDnPFile();
	public native void NCG_HTTP_SaveDnPFile(int bSave);	
	public native void NCG_HTTP_SaveDnPFile2(int bSave);	
	public native void  NCG_HTTP_SetPlain();
	public native void NCG_HTTP_SeekStart();
	public native void NCG_HTTP_SeekEnd();
	public native int NCG_HTTP_GetDownloadEndOffset();
	public native int  NCG_HTTP_GetPartialFileSize();
	public native void NCG_HTTP_PrepareSeek();
	public native void NCG_HTTP_DeleteDummyFile();
	public native String NCG_HTTP_GetNCGPlayURL();	
	public native String NCG_HLS_SetM3U8URL(String _szURL_M3U8);
	public native void NCG_HLS_SetConfig(String _szCID, String _szSID);
	public native void  NCG_EnableLog(int enabled);
	public native void  NCG_EnableParsedXMLLog(int enabled);
	
	
	public native int NCG_AddExtraLicense(String _szCID, byte[] _pCEK, int _nCEKSize, int _nLicenseType, String _szSID, String _szLicenseInfo, int _nHashSize, int _nStartIndex, int _nEndIndex);
	
}
