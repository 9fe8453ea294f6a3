/*
 * Wraps one native agent object behind the Ncg2Agent interface. Each operation forwards to that
 * shared object and turns its integer result codes into Ncg2Exception or its subclasses, or into
 * LicenseValidation values; 0 is success. Per-file license queries open the file in the native
 * agent, query it and close it again in a finally block. Because NCG_CloseFile takes no file
 * argument, these queries, NcgFileImpl reads and any open NcgFile all act on the same native open
 * file. HttpRequestCallbackAdaptor lets the native side call an app-supplied HTTP sender during
 * PKI license downloads.
 */
package com.privofen.ncg.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.privofen.ncg.jni.HttpRequestJniCallback;
import com.privofen.ncg.jni.NCG_AgentEx;
import com.privofen.ncg.jni.OnNcgNotificationListener;

import java.security.InvalidParameterException;

import util.inka.co.kr.InkaUtil;

class Ncg2AgentImpl implements Ncg2Agent {
	private final static String TAG = "NCG_Agent";
	
	//Ncg Agent Singleton
	private static Ncg2AgentImpl mInstance = null;
	
	//Ncg Agent Member Variable
	private NCG_AgentEx mLegacyAgent;
	/**
	 * Chooses which native call acquireLicenseByCID makes; the constructor sets it to
	 * DiffieHellman.
	 */
	private SecureChannelMethod mSecureChannelMethod;
	/**
	 * Stays null until setHttpRequestCallback gets a non-null callback, and is passed to the
	 * native side only on the PKI path.
	 */
	private HttpRequestCallbackAdaptor mHttpRequestAdaptor;
	
	private Ncg2AgentImpl() {
		mLegacyAgent = new NCG_AgentEx();
		mSecureChannelMethod = SecureChannelMethod.DiffieHellman;
		mHttpRequestAdaptor = null;
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static Ncg2AgentImpl getInstance(){
		if(mInstance == null){
			mInstance = new Ncg2AgentImpl();
		}
		return mInstance;
	}

	@Override
	public void init(Context context, String strGmtFormatTime, String strDeviceID, String strRoDbPath) throws Ncg2Exception {
		// The device ID and license database path go to native Init first, and only then is the
		// secure time set from the GMT-formatted string.
		mLegacyAgent.Init(context, strDeviceID, strRoDbPath);
		mLegacyAgent.NCG_SetSecureTime(strGmtFormatTime);
	}
	
	@Override
	public void init(Context context, String strGmtFormatTime, String strDeviceID) throws Ncg2Exception {
		// Same steps as the four-argument init, but the database path passed to native Init is
		// null.
		mLegacyAgent.Init(context, strDeviceID, null);
		mLegacyAgent.NCG_SetSecureTime(strGmtFormatTime);
	}

	@Override
	public void release() {
		mLegacyAgent.NCG_Clear();
	}
	
	public void setOnLicenseHandler(Handler licenseHandler){
		mLegacyAgent.setOnLicenseHandler(licenseHandler);
	}
	
	public int getLicense(String strFileOrURL, String strUserId, String strOid){
		return mLegacyAgent.getLicense(strFileOrURL, strUserId, strOid);
	}
	
	public String getLicenseResultMessage(){
		return mLegacyAgent.getLicenseResultMessage();
	}

	@Override
	public void acquireLicenseByCID(String cid, String userID, String orderID, String acquisitionURL) throws Ncg2Exception {
		// If mSecureChannelMethod is null, neither branch runs, result stays 0 and the method
		// returns without error.
		int result = 0;
		if (this.mSecureChannelMethod == SecureChannelMethod.DiffieHellman) {
			result = mLegacyAgent.AcquireLicenseByCID(cid, userID, orderID, acquisitionURL);	
		} else if (this.mSecureChannelMethod == SecureChannelMethod.PKI) {
			result = mLegacyAgent.NCG_DownloadLicense(userID, cid, orderID, acquisitionURL, mHttpRequestAdaptor);
		}
		
		if(result != 0){
			// The native result message is used when it is longer than one character; otherwise
			// the message carries the code in hex, so a result of -1 reads "ffffffff".
			String ErrorMsg = mLegacyAgent.getLicenseResultMessage();
			if(ErrorMsg != null && ErrorMsg.length() > 1){
				throw new Ncg2Exception(ErrorMsg, result);
			}else{
				throw new Ncg2Exception("Failed to acquire ncg license by cid\nErrorCode: " + Integer.toHexString(result), result);
			}
		}
	}

	@Override
	public void acquireLicenseByPath(String path, String userID, String orderID, String acquisitionURL)	throws Ncg2Exception {
		// Opens the content in the shared native agent; it is closed again whether or not the
		// acquisition succeeds.
		int result = mLegacyAgent.openNCGContent(path);
		// A failed open throws before the try block, so no close is issued for it.
		if(result != 0){
			throw new Ncg2Exception("Failed to acquire ncg license by cid\nErrorCode: " + Integer.toHexString(result), result);
		}
		
		// A null or empty URL falls back to the acquisition URL that the native agent reports for
		// the file it just opened.
		if(acquisitionURL == null || acquisitionURL.length() < 1){
			acquisitionURL = mLegacyAgent.NCG_GetAcquisitionURL();
		}
		
		// The content ID is taken from the path, and acquisition then follows the current secure
		// channel method through acquireLicenseByCID.
		String cid = mLegacyAgent.getCid(path);
		try {
			acquireLicenseByCID(cid, userID, orderID, acquisitionURL);
		} finally {
			mLegacyAgent.NCG_CloseFile();
		}
	}
	
	@Override
	public void acquireLicenseByPath(String path, String userID, String orderID) throws Ncg2Exception {
		// Passing null makes the four-argument overload use the acquisition URL stored in the
		// file.
		this.acquireLicenseByPath(path, userID, orderID, null);
	}

	@Override
	public boolean isLicenseValid(String path) {
		return mLegacyAgent.IsEnableLicense(path);
	}
	
	/**
	 * Returns the native open code unchanged; the caller is responsible for closing the file
	 * again.
	 */
	public int openNcgContent(String path){
		return mLegacyAgent.openNCGContent(path);
	}

	public void closeNcgContent(){
		// The notification listener is cleared together with the file, so a listener set through
		// setOnNcgNotificationListener is detached on every close made here.
		mLegacyAgent.setOnNcgNotificationListener(null);
		mLegacyAgent.NCG_CloseFile();
	}
	
	@Override
	public boolean isNcgContent(String strFileOrURL) {
		// The second argument tells the native check whether the input is an HTTP URL, as decided
		// by the helper.
		int result = mLegacyAgent.isNCGContent2(strFileOrURL, InkaUtil.isHttp(strFileOrURL));
		
		// 1 means NCG content and 0 a plain file; any other code is logged and also returned as
		// false, so callers cannot tell an error apart from plain content.
		if(result == 1){
			return true;
		}else if(result == 0){
			return false;
		}else{
			Log.d(TAG, "isNcgContent() Error : " + result);
			return false;
		}
	}
	
	public String getCid(String fileOrUrl){
		return mLegacyAgent.getCid(fileOrUrl);
	}
	
	public String getCid(){
		return mLegacyAgent.getCid();
	}
	
	public void enableLogCat(){
		mLegacyAgent.NCG_EnableLogCat(true);
	}
	
	public void disableLogCat(){
		mLegacyAgent.NCG_EnableLogCat(false);
	}

	@Override
	public void removeLicenseByCID(String strContentsID) throws Ncg2Exception {
		int result = mLegacyAgent.NCG_RemoveContentsLicense(strContentsID);
		// Besides 0, two specific nonzero codes are accepted without an exception; any other code
		// throws with its hex value.
		if(result != -268433887 && result != -268433886 && result != 0){
			throw new Ncg2Exception("Failed to remove content license\nErrorCode: " + Integer.toHexString(result), result);
		}
	}

	@Override
	public void removeLicenseByPath(String strFilename) throws Ncg2Exception {
		int result = mLegacyAgent.NCG_RemoveContentsLicenseForFile(strFilename);
		// Accepts the same three codes as removeLicenseByCID.
		if(result != -268433887 && result != -268433886 && result != 0){
			throw new Ncg2Exception("Failed to remove content license\nErrorCode: " + Integer.toHexString(result), result);
		}
	}

	@Override
	public void removeLicenseAllCID() throws Ncg2Exception {
		try{
			mLegacyAgent.removeLicenseAll();
		}catch(Exception e){
			throw new Ncg2Exception("Failed to remove content license");
		}
	}
	
	/**
	 * Applies the license to the content that is currently open; checkLicenseValid, getLicenseInfo
	 * and NcgFileImpl.open classify the code it returns.
	 */
	public int setLicense(){
		return mLegacyAgent.NCG_SetLicense();
	}
	
	public void setForceAcquisitionURL(String acqUrl){
		mLegacyAgent.NCG_SetForceAcquisitionURL(acqUrl);
	}
	
	@Override
	public HeaderInfomation getHeaderInfo(String path) throws Ncg2Exception {
		// Null or empty paths raise the unchecked InvalidParameterException, not Ncg2Exception.
		if(path == null || path.length() == 0){
			throw new InvalidParameterException();
		}
		
		HeaderInfomation headerInfo = new HeaderInfomation();
		// The header is parsed from what the helper reads with a limit of 1024, and the native
		// agent is not involved, so this works without opening the file there.
		String header = InkaUtil.readFile(path, 1024);
		headerInfo.contentID = InkaUtil.parserTag(header, "cid");
		headerInfo.siteID = InkaUtil.parserTag(header, "sid");
		headerInfo.acquisitionURL = InkaUtil.parserTag(header, "url");
		headerInfo.serviceProvider = InkaUtil.parserTag(header, "source");
		headerInfo.packageDate = InkaUtil.parserTag(header, "packdate");
		headerInfo.binding = InkaUtil.parserAttr(header, "encryption", "binding");
		
		return headerInfo;
	}

	@Override
	public LicenseInfomation getLicenseInfo(String path)throws Ncg2InvalidLicenseException, Ncg2Exception {
		if(path == null || path.length() == 0){
			throw new InvalidParameterException();
		}
		
		LicenseInfomation licenseInfo = new LicenseInfomation();
		int result = 0;
		
		try{
			// The open sits inside the try, so the finally close also runs when the open itself
			// fails.
			result = this.openNcgContent(path);
			if(result != 0){
				throw new Ncg2Exception("Failed to open ncg file. ErrorCode : " + Integer.toHexString(result), result);
			}
			result = this.setLicense();
			// only these setLicense results abort; other codes still read the license info
			if(result == -268433919 || result == -268433918 || result == -268433902){
				// Of the three codes that abort, only this one gives Ncg2InvalidLicenseException;
				// the other two give a plain Ncg2Exception.
				if(result == -268433902){
					throw new Ncg2InvalidLicenseException("Invalid NCG License [" + path + "]", result);
				}else{
					throw new Ncg2Exception("Failed to get NCG License. ErrorCode: " + Integer.toHexString(result), result);
				}
			}
			
			// The native call fills these arrays in place: 21 chars for each date and a single
			// slot for each number.
			char[] szPlayStartDate = new char[21];
			char[] szPlayEndDate = new char[21];
			int[] nPlayVerificationMethod = new int[1];
			long[] lPlayDurationHour = new long[1];
			long[] lPlayTotalCount = new long[1];
			long[] lPlayRemainCount = new long[1];
			result = mLegacyAgent.NCG_GetLicenseInfo(szPlayStartDate, szPlayEndDate, nPlayVerificationMethod, lPlayDurationHour, lPlayTotalCount, lPlayRemainCount);
			if(result != 0){
				throw new Ncg2Exception("Failed to get NCG License Infomation. ErrorCode: " + Integer.toHexString(result), result);
			}
			licenseInfo.playStartDate = String.valueOf(szPlayStartDate).trim();
			licenseInfo.playEndDate = String.valueOf(szPlayEndDate).trim();
			// The native long counts are narrowed to int, so values outside the int range wrap
			// around.
			licenseInfo.playDurationHour = (int) lPlayDurationHour[0];
			licenseInfo.playTotalCount = (int) lPlayTotalCount[0];
			licenseInfo.playRemainCount = (int) lPlayRemainCount[0];
			
			// A flag of 1 gives "online", 0 gives "offline", and any other value gives
			// "(undefined)".
			if(nPlayVerificationMethod[0] == 1){
				licenseInfo.playVerificationMethod = "online";
			}else if(nPlayVerificationMethod[0] == 0){
				licenseInfo.playVerificationMethod = "offline";
			}else{
				licenseInfo.playVerificationMethod = "(undefined)";
			}
			
		}finally{
			mLegacyAgent.NCG_CloseFile();
		}
		
		return licenseInfo;
	}
	
	public void setLogFile(String filepath){
		mLegacyAgent.NCG_SetLogFile(filepath);
	}
	
	public void writeLog(String msg){
		mLegacyAgent.NCG_WriteLog(msg);
	}
	
	public int getRemainPlayCount(){
		return mLegacyAgent.NCG_GetRemainPlayCount();
	}

	@Override
	public LicenseValidation checkLicenseValid(String path) throws Ncg2Exception {
		try{
			// closeNcgContent in the finally runs on every exit, including the returns below and a
			// failed open.
			int result = this.openNcgContent(path);
			if(result != 0){
				String errMsg = String.format("Failed to open ncgfile(%s)\nErrorCode:%s", path, Integer.toHexString(result));
				Log.e(TAG, errMsg);
				throw new Ncg2Exception(errMsg, result);
			}
			
			// Only these four codes become enum values; any other code is logged together with the
			// native result message and then thrown.
			result = this.setLicense();
			if (result == 0) {
				return LicenseValidation.ValidLicense;
			} else if (result == -268433918) {
				return LicenseValidation.NotExistLicense;
			} else if (result == -268433901) {
				return LicenseValidation.ExceededPlayCount;
			} else if (result == -268433902) {
				return LicenseValidation.ExpiredLicense;
			} else {
				String errMsg = String.format("Failed to get license infomation. ncgfile(%s)\nErrorCode:%s\nLicenseResultMessage : %s",
						path, Integer.toHexString(result), this.getLicenseResultMessage());
				Log.e(TAG, errMsg);
				throw new Ncg2Exception(errMsg, result);
			}

		}finally{
			this.closeNcgContent();
		}
	}

	@Override
	public LicenseValidation checkLicenseValidByCID(String cid) throws Ncg2Exception {
		// Needs no open file, and it maps one more native code to NotExistLicense than
		// checkLicenseValid does.
		int result = mLegacyAgent.NCG_CheckLicenseValidationByCID(cid);
		if (result == 0) {
			return LicenseValidation.ValidLicense;
		} else if (result == -268433918 
				|| result == -268434410) {
			return LicenseValidation.NotExistLicense;
		} else if (result == -268433901) {
			return LicenseValidation.ExceededPlayCount;
		} else if (result == -268433902) {
			return LicenseValidation.ExpiredLicense;
		} else {
			String errMsg = String.format("Failed to get license infomation. cid(%s)\nErrorCode:%s\nLicenseResultMessage : %s",
							cid, Integer.toHexString(result), this.getLicenseResultMessage());
			Log.e(TAG, errMsg);
			throw new Ncg2Exception(errMsg, result);
		}
	}
	
	public int decreaseRemainPlayCount(){
		return mLegacyAgent.NCG_DecreaseRemainPlayCount();
	}
	
	/**
	 * Gives other classes in this package the shared native agent, so their calls act on the same
	 * open file as the methods here.
	 */
	NCG_AgentEx getLegacyNcgAgent(){
		return mLegacyAgent;
	}
	
	public void setOnNcgNotificationListener(OnNcgNotificationListener obj){
		mLegacyAgent.setOnNcgNotificationListener(obj);
	}

	@Override
	public NcgFile createNcgFile() {
		return new NcgFileImpl();
	}

	/**
	 * Every instance works through the outer agent's single native object, so two open NcgFiles,
	 * or one open NcgFile and a license query, act on the same native file.
	 */
	private class NcgFileImpl implements NcgFile {
		/**
		 * Becomes true only after the native open and the license check both succeed; while it is
		 * false, read, seek and getCurrentFilePointer throw IllegalStateException.
		 */
		private boolean mIsOpened;
		
		NcgFileImpl() {
			this.mIsOpened = false;
		}
		
		@Override
		public void open(String path) throws Ncg2InvalidLicenseException, Ncg2InvalidNcgFileException, Ncg2Exception {
			// Plain files are rejected before any native open, using a fixed error code.
			boolean isValidNcgFile = Ncg2AgentImpl.this.isNcgContent(path);
			if (!isValidNcgFile) {
				throw new Ncg2InvalidNcgFileException("plain file can not open!!", -268433871);
			}
			
			int errCode;
			errCode = Ncg2AgentImpl.this.mLegacyAgent.NCG_OpenNCGFile(path, 1);
			if (errCode != 0){
				throw new Ncg2Exception("NCG_OpenNCGFile() failed!. ErrorCode: " + Integer.toHexString(errCode), errCode);
			}
			
			// A missing or invalid license closes the native file again before throwing.
			errCode = Ncg2AgentImpl.this.setLicense();
			if (errCode != 0){
				Ncg2AgentImpl.this.mLegacyAgent.NCG_CloseFile();
				throw new Ncg2InvalidLicenseException(String.format("Invalid License Path : [%s] ErrorCode : [%s]", path, Integer.toHexString(errCode)), errCode);
			}
			
			this.mIsOpened = true;
		}
		
		@Override
		public void close() {
			// The native close runs even if open never succeeded, and clearing the flag makes
			// later reads throw.
			Ncg2AgentImpl.this.mLegacyAgent.NCG_CloseFile();
			this.mIsOpened = false;
		}
		
		@Override
		public long read(byte[] buff, long sizeToRead) throws Ncg2Exception {
			int errCode;
			if (!mIsOpened) {
				throw new IllegalStateException();
			}
			
			// The native read reports the byte count through this one-element array, while its
			// return code only signals failure.
			long[] readBytes = new long[1];
			errCode = Ncg2AgentImpl.this.mLegacyAgent.NCG_fread(buff, sizeToRead, readBytes);
			if (errCode != 0 ) {
				throw new Ncg2Exception("NCG_fread() failed!. ErrorCode: " + Integer.toHexString(errCode), errCode);
			} else {
				return readBytes[0];
			}
		}
		
		@Override
		public void seek(long offset, SeekMethod seekMethod) throws Ncg2Exception {
			int errCode;
			if (!mIsOpened) {
				throw new IllegalStateException();
			}
			
			// 0: begin, 1: current, 2: end
			int method;
			// Any value other than Begin or Current, including null, maps to 2 (end).
			if (seekMethod == SeekMethod.Begin) {
				method = 0;
			} else if (seekMethod == SeekMethod.Current) {
				method = 1;
			} else {
				method = 2;
			}
			
			errCode = Ncg2AgentImpl.this.mLegacyAgent.NCG_fseek(offset, method);
			if (errCode != 0) {
				throw new Ncg2Exception("NCG_fseek() failed!. ErrorCode: " + Integer.toHexString(errCode), errCode);
			}
		}

		@Override
		public long getCurrentFilePointer() throws Ncg2Exception {
			if (!mIsOpened) {
				throw new IllegalStateException();
			}
			
			long currentOffset = Ncg2AgentImpl.this.mLegacyAgent.NCG_ftell();
			// A negative value is the native failure signal; the exception carries no code, so
			// getErrorCode returns -1.
			if (currentOffset < 0) {
				throw new Ncg2Exception("NCG_ftell() failed!. ReturnValue: " + Long.toHexString(currentOffset));
			} else {
				return currentOffset;
			}
		}
	}

	@Override
	public SecureChannelMethod getSecureChannelMethod() {
		return this.mSecureChannelMethod;
	}

	@Override
	public void setSecureChannelMethod(SecureChannelMethod method) {
		// Takes effect on the next acquireLicenseByCID; a null value there skips both native
		// calls.
		this.mSecureChannelMethod = method;
	}

	@Override
	public void setHttpRequestCallback(HttpRequestCallback callback) {
		// A null callback clears the adaptor, so later PKI downloads receive null.
		if (callback == null) {
			this.mHttpRequestAdaptor = null;
		} else {
			this.mHttpRequestAdaptor = new HttpRequestCallbackAdaptor(callback);
		}
	}
	
	/**
	 * Bridges the native HTTP callback to HttpRequestCallback: a failure is not thrown but stored
	 * in fields, and the native side reads it back through the getters.
	 */
	private class HttpRequestCallbackAdaptor implements HttpRequestJniCallback {
		HttpRequestCallback callback;
		int statusCode;
		String statusMsg;
		String lastErrorMsg;
		
		HttpRequestCallbackAdaptor(HttpRequestCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public String sendRequest(String url, String reqStr) {
			try {
				return this.callback.sendRequest(url, reqStr);
			} catch (NcgHttpRequestException e) {
				this.statusCode = e.getHttpStatusCode();
				this.statusMsg = e.getHttpStatusMsg();
				this.lastErrorMsg = e.getLastErrorMsg();
				Log.d(TAG, "sendRequest() Exception Occured: " + "Http StatusCode : " + this.statusCode + "Http Status Msg : " + this.statusMsg + "Last Error Msg : " + this.lastErrorMsg);
				return "";
			}
		}

		@Override
		public int getStatusCode() {
			return this.statusCode;
		}

		@Override
		public String getStatusMsg() {
			// A null message is reported as an empty string.
			return (this.statusMsg == null) ? "" : this.statusMsg;
		}

		@Override
		public String getLastErrorMsg() {
			return (this.lastErrorMsg == null) ? "" : this.lastErrorMsg;
		}
	}

	@Override
	public void setEnableLogCat(boolean enable) {
		mLegacyAgent.NCG_EnableLogCat(enable);
	}

	@Override
	public void setEnableLogLicense(boolean enable) {
		// Turns on or off the native logging of the parsed license XML.
		mLegacyAgent.NCG_EnableParsedXMLLog(enable);
	}
}
