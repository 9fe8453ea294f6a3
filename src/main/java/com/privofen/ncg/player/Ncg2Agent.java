package com.privofen.ncg.player;

import android.content.Context;

/**
 * 
 * <PRE>
 * Ncg 2.0 Player SDK Library
 * </PRE>
 *
 */
public interface Ncg2Agent {
	/**
	 * Plain holder filled by getHeaderInfo from tags in the first 1024 characters of the file; a
	 * field whose tag is not found keeps whatever the tag parser returns.
	 */
	public static class HeaderInfomation {
		public String contentID;
		public String siteID;
		public String acquisitionURL;
		public String serviceProvider;
		public String packageDate;
		public String binding;
	}
	
	/**
	 * Handle over one opened ncg file. Open must succeed before read, seek or
	 * getCurrentFilePointer; otherwise they throw IllegalStateException.
	 */
	public static interface NcgFile {
		/**
		 * ncg콘텐츠를 read/write 하기 위한 파일을 연다.
		 * @param path Ncg 파일 경로
		 * @throws Ncg2InvalidLicenseException is thrown if license of Ncg File is not valid
		 * @throws Ncg2InvalidNcgFileException is thrown if path is not Ncg File
		 * @throws Ncg2Exception is thrown if open ncg file failed
		 */
		void open(String path) throws Ncg2InvalidLicenseException, Ncg2InvalidNcgFileException, Ncg2Exception;
		/**
		 * ncg콘텐츠 접근을 종료한다.
		 */
		void close();
		/**
		 * ncg콘텐츠를 읽는다.
		 * @param buff 읽은 내용을 담을 버퍼
		 * @param sizeToRead 읽을 크기
		 * @return 실제로 읽은크기
		 * @throws  IllegalStateException is thrown if not opened or already closed.
		 * @throws  Ncg2Exception is thrown if read fail
		 */
		long read(byte[] buff, long sizeToRead) throws Ncg2Exception;
		/**
		 * seek시작지점
		 *
		 */
		enum SeekMethod {
			/**
			 * Passed to the native seek as 0; Current becomes 1 and End becomes 2.
			 */
			Begin,
			Current,
			End
		}
		/**
		 * 파일의 read pointer를 이동한다.
		 * @param offset 이동할 크기
		 * @param seekMethod seek시작지점
		 * @throws  IllegalStateException is thrown if not opened or already closed.
		 * @throws  Ncg2Exception is thrown if seek fail
		 */
		void seek(long offset, SeekMethod seekMethod) throws Ncg2Exception;
		/**
		 * @return 현재 파일의 read pointer의 위치를 반환
		 * @throws  IllegalStateException is thrown if not opened or already closed.
		 * @throws  Ncg2Exception is thrown if error occured for retrieving current file pointer
		 */
		long getCurrentFilePointer() throws Ncg2Exception;
	}
	
	/**
	 * 
	 * <PRE>
	 * 라이센스 검사 결과
	 * </PRE>
	 *
	 */
	enum LicenseValidation{
		/**
		 * 유효한 컨텐츠 라이센스
		 */
		ValidLicense,
		/**
		 * 존재하지 않는 컨텐츠 라이센스
		 */
		NotExistLicense,
		/**
		 * 기간이 만료된 컨텐츠 라이센스
		 */
		ExpiredLicense,
		/**
		 * 사용 횟수를 초과한 컨텐츠 라이센스
		 */
		ExceededPlayCount
	}
	
	/**
	 * Counts and duration arrive from native code as longs and are cast to int, so values above
	 * Integer.MAX_VALUE wrap. Verification method is "online", "offline" or "(undefined)".
	 */
	public static class LicenseInfomation {
		public String playStartDate;
		public String playEndDate;
		public int playDurationHour;
		public int playTotalCount;
		public int playRemainCount;
		public String playVerificationMethod;
	}
	
	/**
	 * 
	 * <PRE>
	 * 라이센스 획득에 사용하는 secure channel 방법
	 * </PRE>
	 *
	 */
	enum SecureChannelMethod {
		/**
		 * Diffie-Hellman 방식
		 */
		DiffieHellman,
		/**
		 * PKI(Public-key Infrastructure) 방식
		 */
		PKI 		
	}
	
	/**
	 * An error response should be reported by throwing NcgHttpRequestException; the agent then
	 * passes an empty string to the native layer and keeps the status for it to query.
	 */
	public static interface HttpRequestCallback {
		public String sendRequest(final String url, final String reqStr) throws NcgHttpRequestException;
	}
	
	/**
	 * http요청 수행 중 에러응답을 받았을 경우 발생
	 */
	public static class NcgHttpRequestException extends Exception {
		/**
		 * The three fields are kept as given, including null; the JNI adaptor turns a null message
		 * into an empty string.
		 */
		private static final long serialVersionUID = 1L;
		private int mHttpStatusCode;
		private String mHttpStatusMsg;
		private String mLastErrorMsg;
		public NcgHttpRequestException(final int httpStatusCode, final String httpStatusMsg, final String lastErrorMsg) {
			mHttpStatusCode = httpStatusCode;
			mHttpStatusMsg = httpStatusMsg;
			mLastErrorMsg = lastErrorMsg;
		}
		public int getHttpStatusCode() {
			return mHttpStatusCode;
		}
		public String getHttpStatusMsg() {
			return mHttpStatusMsg;
		}
		public String getLastErrorMsg() {
			return mLastErrorMsg;
		}
	}
	
	/**
	 * The GMT time string is applied after native initialisation, so the secure time is set on an
	 * agent that is already initialised.
	 */
	void init(Context context, String strGmtFormatTime, String strDeviceID, String strRoDbPath) throws Ncg2Exception;
	/**
	 * Same as the four-argument init with a null license database path.
	 */
	void init(Context context, String strGmtFormatTime, String strDeviceID) throws Ncg2Exception;	
	void release();
	void setHttpRequestCallback(HttpRequestCallback callback);
	void setEnableLogCat(boolean enable);
	void setEnableLogLicense(boolean enable);
	
	/**
	 * 
	 * @throws Ncg2Exception 라이센스 획득 실패시 발생
	 */
	void acquireLicenseByCID(String cid, String userID, String orderID, String acquisitionURL) throws Ncg2Exception;

	/**
	 * Opens the file to find its CID and falls back to the URL in the file when acquisitionURL is
	 * null or empty.
	 */
	void acquireLicenseByPath(String path, String userID, String orderID, String acquisitionURL) throws Ncg2Exception;
	void acquireLicenseByPath(String path, String userID, String orderID) throws Ncg2Exception;
	boolean isLicenseValid(String path) throws Ncg2Exception;
	boolean isNcgContent(String path) throws Ncg2Exception;
	
	void removeLicenseByCID(String cid) throws Ncg2Exception;
	void removeLicenseByPath(String path) throws Ncg2Exception;
	void removeLicenseAllCID() throws Ncg2Exception;

	/**
	 * Throws Ncg2InvalidLicenseException only for an invalid license; other failures throw
	 * Ncg2Exception.
	 */
	LicenseInfomation getLicenseInfo(String path) throws Ncg2InvalidLicenseException, Ncg2Exception;	
	LicenseValidation checkLicenseValidByCID(String cid) throws Ncg2Exception;
	/**
	 * Maps the native license result to a LicenseValidation; any code outside the four known
	 * outcomes throws Ncg2Exception.
	 */
	LicenseValidation checkLicenseValid(String path) throws Ncg2Exception;	
	HeaderInfomation getHeaderInfo(String path) throws Ncg2Exception;
	
	/**
	 * ncg 파일을 열기 위한 NcgFile 객체를 생성하여 반환한다
	 */
	NcgFile createNcgFile();

	/**
	 * 라이센스 획득에 사용하는 secure channel 방법을 구한다 (defualt : DH)
	 * @return secure channel 방법
	 */
	SecureChannelMethod getSecureChannelMethod();
	/**
	 * 라이센스 획득에 사용하는 secure channel 방법을 설정한다 (defualt : DH)
	 */
	void setSecureChannelMethod(SecureChannelMethod method);
	
}
