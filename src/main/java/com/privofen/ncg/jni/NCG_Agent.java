/*
 * Manages protected media playback on Android through an NCG_Core instance. NCG_Init starts the
 * core and, if an HTTP root path is given, a local HTTP server that streams decrypted content to
 * the player. The agent keeps a second-resolution clock, requests licenses from an acquisition
 * server by HTTP POST, and opens content from a local file, a raw header or a remote URL. The open
 * step records state (m_nIsDnP, m_strActualFilename, m_strFileExtension, m_strDnPSource) that
 * pNCG_SetLicense, NCG_GetContentsPathToPlay and makeDummy later read. Player wrappers run only
 * after time verification and, in enhanced-security mode, enable server decryption only around
 * prepare, start and seek. Results are int codes where 0 is success.
 */
package com.privofen.ncg.jni;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.VideoView;

import code.inka.android.util.TagParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;

import util.inka.co.kr.InkaUtil;

public class NCG_Agent {
	protected final String TAG = "NCG_Agent";
	protected boolean m_ViewDebugMsg = false;

	/**
	 * When true and HTTP is in use, the server is held at seek-end with decryption off, and
	 * prepare/start/seekTo switch it on only for the player call; NCG_Init forces this to false
	 * when m_bCrossHttpServer is set.
	 */
	protected boolean    m_bEnhanceSecurity = true;	// 보안을 강화하려면 true.
	protected boolean    m_bUseRealFilename = true;	// 이 값이 true 면 실제 파일명 사용
													// 이 값이 false 면 http://localhost:port/ 경로를 사용.
	protected boolean    m_bCrossHttpServer = false;// 다른 HTTP 서버를 사용하려면 이 값을 true로 설정

	protected final int m_nSeekEndInterval = 3000;

	/**
	 * Error codes returned by this class; NCG_Log prints them in hex, e.g. NCGERR_INVALID_TIME
	 * shows as f1000001.
	 */
	public final  int    NCGERR_INVALID_TIME      = -251658239;
	public final  int    NCGERR_NETWORK_FAULT     = -251658238;
	public final  int    NCGERR_NO_FILE_IN_URL    = -251658237;

	protected String m_strHttpRootPath;
	protected int    m_nPortNumber;     // 리턴 되어 질 포트 번호...
	
	protected boolean  m_bUseTimerHandler;
	/**
	 * Tick count advanced by one per timerFired run (every 1000 ms); 0 means the clock is not set,
	 * and NCG_WriteTime rejects it.
	 */
	protected long     m_nCurrentTime;          // second

	/**
	 * Gate for every player wrapper that prepares, starts or seeks: while false those calls do
	 * nothing, silently.
	 */
	protected boolean     m_bTimeVerified = false;
	protected String      m_strLicenseResult = "";
	
	protected int m_nNetworkRetryCount    = 0;
	protected int m_nNetworkRetryInterval = 3000;

	public final String getLicenseResultMessage() { return m_strLicenseResult; }

	/* local varialbe for lms */
	protected int m_nMediaLMSStartTime = 0;
	/**
	 * Media positions in milliseconds for usage reporting: start is taken at
	 * start()/onSeekComplete, each played segment (end minus start) is added to the accumulated
	 * total, and stop time is the position at stop.
	 */
	protected int m_nMediaLMSEndTime = 0;
	protected int m_nMediaAccumulatePlayTime = 0;
	protected int m_nMediaStopTime = 0;
	protected boolean m_bUseMediaPlayer = false;
	
	protected NCG_Core m_ncgC = null;
	protected Handler m_Timer = null;

	protected MediaPlayer m_MP = null;
	protected VideoView m_VV = null;

	protected boolean m_bIsNCG = false;
	protected boolean m_bUseHTTP = false;
	protected boolean m_bEnableRead = false;
	
	/**
	 * 0 after opening a local file or header, 1 after opening a remote URL; selects local versus
	 * remote handling in pNCG_SetLicense and NCG_GetContentsPathToPlay.
	 */
	protected int     m_nIsDnP      = 0;			// 현재 원격 DnP 파일이 로드되었는가 ? 
	protected boolean m_bUseDummy   = false;		// 한번 더미 파일을 생성해야 하는가 ?
	/**
	 * Set by pNCG_SetLicense when a remote stream is handed to the HTTP server; makeDummy consumes
	 * and clears it.
	 */
	protected boolean m_bMakeDummy  = false;
	protected String  m_strActualFilename;
	protected String  m_strFileExtension; //  file extension (ex) mp4, mp3
	protected String  m_strDnPSource;

	public NCG_Agent() { ; }
	public final void NCG_EnableLogCat(boolean b) {	
		m_ViewDebugMsg = b;
		// The core is created lazily here and in the other setters, so logging can be configured
		// before NCG_Init.
		if(m_ncgC == null) m_ncgC = new NCG_Core();

		if(m_ViewDebugMsg)
			m_ncgC.NCG_EnableLog(1);
		else
			m_ncgC.NCG_EnableLog(0);
	}

	public final void NCG_EnableParsedXMLLog(boolean b) {
		if(m_ncgC == null) m_ncgC = new NCG_Core();

		if(b)
			m_ncgC.NCG_EnableParsedXMLLog(1);
		else
			m_ncgC.NCG_EnableParsedXMLLog(0);
	}

	public int NCG_Init(String strDeviceID, String strDeviceModel, String strDBPath, String strHttpRootPath) {
		return NCG_Init(strDeviceID, strDeviceModel, strDBPath, strHttpRootPath, true);
	}

	public int NCG_Init(String strDeviceID, String strDeviceModel, String strDBPath, boolean bUseTimerHandler) {
		return NCG_Init(strDeviceID, strDeviceModel, strDBPath, null, bUseTimerHandler);
	}

	/**
	 * Core initialisation comes first; the HTTP server and timer are set up only when it returns
	 * 0, and a failed HTTP start returns early without creating the timer or resetting the clock.
	 */
	public int NCG_Init(String strDeviceID, String strDeviceModel, String strDBPath, String strHttpRootPath, boolean bUseTimerHandler) {
		if(m_ncgC == null) m_ncgC = new NCG_Core();
		int nResult = m_ncgC.NCG_Init(strDeviceID, strDeviceModel, strDBPath);
		if(nResult != 0)
			NCG_Log("NCG_Init()", nResult);
		else { // 성공적으로 초기화가 수행되었다면.
			m_bUseHTTP = false;
			// A null or empty root path leaves HTTP off, so content is played from its real file
			// path.
			if(strHttpRootPath == null) ;
			else if(strHttpRootPath.length() > 0)
				m_bUseHTTP = true;

			if(m_bUseHTTP) {
				m_strHttpRootPath = strHttpRootPath;
				if(!m_strHttpRootPath.endsWith("/"))
					m_strHttpRootPath = m_strHttpRootPath + "/";

				// 현재 시간을 토대로 9058 ~ 10057 사이의 기본 포트번호를 정함.
				String strDefaultPort = String.format("%d", System.currentTimeMillis() % 1000 + 9058);

				// The server may not keep the suggested port, so the real port is read back with
				// NCG_HTTP_GetPort and used later to build localhost URLs.
				nResult = m_ncgC.NCG_HTTP_Start(strDefaultPort, m_strHttpRootPath);
				if(nResult != 0) {
					NCG_Log("NCG_HTTP_Start()", nResult);
					return nResult;
				}

				m_nPortNumber = m_ncgC.NCG_HTTP_GetPort();
				NCG_Log("HTTP started on " + strHttpRootPath + ", port:" + m_nPortNumber);

				if(m_bCrossHttpServer)	m_bEnhanceSecurity = false;	

				if(m_bEnhanceSecurity) {
					m_ncgC.NCG_HTTP_SeekEnd();
					m_ncgC.NCG_HTTP_DisableDecrypt();
				}
				else {
					m_ncgC.NCG_HTTP_SeekStart();
					m_ncgC.NCG_HTTP_EnableDecrypt();
				}

				m_ncgC.NCG_HTTP_SetThreadSleepInterval(500);

				// Dump 파일을 NCG파일로 생성 유무.
				m_ncgC.NCG_HTTP_SaveDnPFile2(0);
			}//if

			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one (such as the main thread); timerFired then runs on that thread.
			m_bUseTimerHandler = bUseTimerHandler;
			if(m_bUseTimerHandler)
				m_Timer = new Handler();
			else
				m_Timer = null;

			// The clock starts unset; NCG_SetSecureTime or NCG_VerifyDeviceTime must give it a
			// value before licenses or time writes can use it.
			m_nCurrentTime = 0;
		}//else

		return nResult;
	}

	public void NCG_Clear() {
		if(m_Timer != null) {
			// Callbacks are removed first because timerFired re-posts itself every second and
			// would otherwise keep running after the agent is cleared.
			m_Timer.removeCallbacks(timerFired);
			m_Timer = null;
		}
		if(m_ncgC != null) {
			// The HTTP server is stopped before the core is cleared; afterwards m_ncgC is null,
			// and methods that call it without a null check will throw until NCG_Init runs again.
			m_ncgC.NCG_HTTP_Stop();
			m_ncgC.NCG_Clear();
			m_ncgC = null;
		}
	}

	/**
	 * The time is first checked against the stored time file and then installed as the clock; in
	 * non-timer mode NCG_SetSecureTime returns -1, so that value is returned here even though
	 * m_bTimeVerified is already true.
	 */
	public int NCG_VerifyDeviceTime(String strGMTime) {
		NCG_Log("Device Time: " + strGMTime);
		long lTime = m_ncgC.NCG_ConvertGMTtoCount(strGMTime);
		int nResult = m_ncgC.NCG_VerifyTimeFile(lTime);
		if(nResult == 0) {
			m_bTimeVerified = true;
			nResult = NCG_SetSecureTime(strGMTime);
		}
		return nResult;
	}
	public String NCG_GetCurrentGmtTime() {
		/// Calendar setting
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Splits the tick count into fixed strides: 32140800 per year from 2000, 2678400 per
		// month, 86400 per day, 3600 per hour, 60 per minute. For example
		// 32140800+2678400+86400+3600+60+1 gives year 2001, month 1 (Calendar index 0), day 1,
		// 01:01:01.
		long nCur = m_nCurrentTime;
		
		long year = 2000+nCur/(31536000+604800);
		nCur = nCur % (31536000+604800);
		
		long month = nCur / 2678400;
		nCur = nCur % 2678400;
		
		long day = nCur / 86400;
		nCur = nCur % 86400;
		
		long hour = nCur / 3600;
		nCur = nCur % 3600;

		long min = nCur /60;
		nCur = nCur % 60;
		
		long sec = nCur;

		// Calendar is lenient by default, so a day or month of 0 rolls back into the previous
		// month or year instead of throwing.
		cal.set((int)year, (int)month-1, (int)day, (int)hour, (int)min, (int)sec);
		Date secureTime =  cal.getTime();

		// Date formatter
		String strGmtSecureTime = "";
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(cal.getTimeZone());

		strGmtSecureTime = dateFormat.format(secureTime);
		return strGmtSecureTime;
	}
	
	/**
	 * Before the clock is set m_nCurrentTime is 0, so this returns NCGERR_INVALID_TIME without
	 * writing; the player wrappers ignore that result.
	 */
	public int NCG_WriteTime() { return NCG_WriteTime(m_nCurrentTime); }

	public int NCG_WriteTime(String strTime) {
		long lTime = m_ncgC.NCG_ConvertGMTtoCount(strTime);
		return NCG_WriteTime(lTime);
	}

	public int NCG_WriteTime(long nTime) {
		// 0 and -1 are rejected as times; the same two values are treated as invalid in
		// NCG_SetSecureTime.
		if(nTime == 0 || nTime == -1)
			return NCGERR_INVALID_TIME;

		return m_ncgC.NCG_WriteTimeFile(nTime);
	}

	public int NCG_SetSecureTime(String strGMTTime) {
		int nResult = -1;

		// Only the timer mode chosen in NCG_Init keeps its own clock; without it this returns -1
		// and the caller must pass times to NCG_SetLicense(long) directly.
		if(m_bUseTimerHandler) {
			m_nCurrentTime = m_ncgC.NCG_ConvertGMTtoCount(strGMTTime);

			if(m_nCurrentTime == 0 || m_nCurrentTime == -1) {
				NCG_Log("SetCurrentTime(): Now is: " + m_nCurrentTime);
				nResult = NCGERR_INVALID_TIME;
			}
			else {
				// The verified flag is set and the time persisted before ticking starts, so the
				// first tick comes 1000 ms after the stored value.
				m_bTimeVerified = true;
				NCG_WriteTime();
				if(m_Timer == null)	m_Timer = new Handler();
				m_Timer.postDelayed(timerFired, 1000);
				nResult = 0;
			}
		}
		return nResult;
	}

	public void NCG_ForceTimeVerify(boolean bVerify) { m_bTimeVerified = bVerify; }
	public long NCG_GMTtoLong(String strGMTTime) { return m_ncgC.NCG_ConvertGMTtoCount(strGMTTime); }
	public void NCG_EnableSeucreDeviceID(boolean b) {	
		if(m_ncgC == null) m_ncgC = new NCG_Core();
		if(b)
			m_ncgC.NCG_EnableSeucreDeviceID(1);
		else
			m_ncgC.NCG_EnableSeucreDeviceID(0);
	}

	public String NCG_GetSecureDeviceID() { return m_ncgC.NCG_GetSecureDeviceID(); }

	/* 네트워크 연결 오류가 있는 경우 지정 된 횟수만큼 재시도 한다 */
	public void NCG_SetNetworkRetryCount(int nCount) { m_nNetworkRetryCount = nCount; }

	/* 네트워크 연결을 재시도 할 경우 재시도 간격(밀리초) 지정. */
	public void NCG_SetNetworkRetryIntervalMSec(int nInterval) { m_nNetworkRetryInterval = nInterval; }

	public int NCG_GetContentsLicense(String strContentsID, String strUserID, String strOrderID, String strAcqUrl) {
		int nResult = 0;

		// The core writes the request into this 2048-byte buffer and its length into nLen[0]; only
		// that many bytes are sent.
		byte[] szPostReqMsg = new byte[2048];
		int[] nLen = new int[2];
		nResult = m_ncgC.NCG_MakeContentsRORequestMsg(strContentsID, strUserID, strOrderID, szPostReqMsg, nLen);
		if(Failed(nResult))
			; // Not Need to Log again
		else
			nResult = NCG_ProcessPostMsg(szPostReqMsg, nLen[0], strAcqUrl);

		if(Failed(nResult))	NCG_Log("NCG_GetContentsLicense()", nResult);
		return nResult;
	}

	public int NCG_GetContentsLicense(String strContentsID, String strUserID, String strOrderID) {
		// Requires an opened header or file for the acquisition URL; returns -1 for an empty
		// contents ID and -2 when no acquisition URL is known.
		int nResult = 0;

		// 테스트 컨텐츠는 서버 없이 고정 키로 라이선스를 추가한다.
		if(strContentsID.compareTo("doosan_C08434B1CA8885BA8B204667B") == 0) {
			byte[] CEK = new byte[32]; // content key placeholder

			// This ID is licensed locally through NCG_AddExtraLicense, with no server call; that
			// call's result is dropped, so this branch returns 0.
			NCG_AddExtraLicense("doosan_C08434B1CA8885BA8B204667B", CEK, 1, 1, "", "", 1, -1, -1);
		}
		else {
			if(strContentsID.length() < 1)
				nResult = -1;	// contents id invalid
			else {
				String strAcqUrl = NCG_GetAcquisitionURL();
				if(strAcqUrl.length() < 1)
					nResult = -2; // acquisition invalid
				else
					nResult = NCG_GetContentsLicense(strContentsID, strUserID, strOrderID, strAcqUrl);
			}//else

			if(Failed(nResult)) NCG_Log("NCG_GetContentsLicense()", nResult);
		}//else
		return nResult;
	}//NCG_GetContentsLicense()

	/**
	 * Uses the contents ID of whatever was opened last, so an NCG_Open* call must come first.
	 */
	public int NCG_GetContentsLicense(String strUserID, String strOrderID) { return NCG_GetContentsLicense(NCG_GetContentsID(), strUserID, strOrderID); }
	
	// Open & GetContents & SetLicense & Close
	public int NCG_GetContentsLicenseForFile(String strFilename, String strUserID, String strOrderID) { 
		// Opening with nEnableRead 0 also resets m_bEnableRead and the DnP state, so these helpers
		// change the agent's current-content state as a side effect.
		int nResult = NCG_OpenNCGFile(strFilename, 0); // Chcek License
		if(!Failed(nResult)) 
			nResult = NCG_GetContentsLicense(strUserID, strOrderID);

		if(Failed(nResult))	NCG_Log("GetContentsLicenseForFile()", nResult);
		return nResult; 
	}
	public int NCG_GetContentsLicenseForHeader(byte[] bszHeader, int nHeaderLen, String strUserID, String strOrderID) {
		int nResult = NCG_OpenNCGHeader(bszHeader, nHeaderLen, 0); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_GetContentsLicense(strUserID, strOrderID);

		if(Failed(nResult))	NCG_Log("GetContentsLicenseForHeader()", nResult);
		return nResult;
	}
	public int NCG_GetContentsLicenseForURL(String strURL, String strUserID, String strOrderID) {
		int nResult = NCG_OpenNCGURL(strURL); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_GetContentsLicense(strUserID, strOrderID);

		if(Failed(nResult))	NCG_Log("NCG_GetContentsLicenseForURL()", nResult);
		return nResult;
	}

	public int NCG_GetSiteLicense(String strSiteID, String strUserID, String strOrderID, String strAcqUrl) {
		int nResult = 0;

		byte[] szPostReqMsg = new byte[2048];
		int[] nLen = new int[2];
		nResult = m_ncgC.NCG_MakeSiteRORequestMsg(strSiteID, strUserID, strOrderID, szPostReqMsg, nLen);
		if(Failed(nResult))
			; // Not Need to Log again
		else
			nResult = NCG_ProcessPostMsg(szPostReqMsg, nLen[0], strAcqUrl);

		if(Failed(nResult))	NCG_Log("NCG_GetSiteLicense()", nResult);
		return nResult;
	}

	public int NCG_GetSiteLicense(String strUserID, String strOrderID) {
		String strSiteID = NCG_GetSiteID();
		int nResult;

		if(strSiteID.length() < 1)
			nResult = -1;	// site id invalid
		else {
			String strAcqUrl = NCG_GetAcquisitionURL();
			if(strAcqUrl.length() < 1)
				nResult = -2; // acquisition invalid
			else
				nResult = NCG_GetSiteLicense(strSiteID, strUserID, strOrderID, strAcqUrl);
		}//else

		if(Failed(nResult))	NCG_Log("NCG_GetContentsLicense()", nResult);
		return nResult;
	}

	public int NCG_GetSiteLicenseForFile(String strFilename, String strUserID, String strOrderID) {
		int nResult = NCG_OpenNCGFile(strFilename, 0); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_GetSiteLicense(strUserID, strOrderID);

		if(Failed(nResult))	NCG_Log("NCG_GetSiteLicenseForFile()", nResult);
		return nResult;
	}
	public int NCG_GetSiteLicenseForHeader(byte[] bszHeader, int nHeaderLen, String strUserID, String strOrderID) {
		int nResult = NCG_OpenNCGHeader(bszHeader, nHeaderLen, 0); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_GetSiteLicense(strUserID, strOrderID);

		if(Failed(nResult))	NCG_Log("GetSiteLicenseForHeader()", nResult);
		return nResult;
	}
	public int NCG_GetSiteLicenseForURL(String strURL, String strUserID, String strOrderID) {
		int nResult = NCG_OpenNCGURL(strURL); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_GetSiteLicense(strUserID, strOrderID);

		if(Failed(nResult))	NCG_Log("GetSiteLicenseForURL()", nResult);
		return nResult;
	}
	
	public int NCG_GetLicenseWithSSID(String strSSID, String strAcqUrl) {
		int nResult = 0;
		
		byte[] szPostReqMsg = new byte[2048];
		int[] nLen = new int[2];
		nResult = m_ncgC.NCG_MakeSSIDRORequestMsg(strSSID, szPostReqMsg, nLen);
		if(Failed(nResult))
			; // Not Need to Log again
		else
			nResult = NCG_ProcessPostMsg(szPostReqMsg, nLen[0], strAcqUrl);

		if(Failed(nResult))	NCG_Log("NCG_GetLicenseWithSSID()", nResult);
		return nResult;
	}

	public int NCG_AddExtraLicense(String strID, byte[] bszCEK, int nType, int nUnlimit, String strStartDate,
			String strEndDate, int nVerificationMethod, int nDurationHour, int nPlayCount) {
		return m_ncgC.NCG_AddExtraLicense(strID, bszCEK, nType, nUnlimit, strStartDate,
				strEndDate, nVerificationMethod, nDurationHour, nPlayCount);
	}

	public int NCG_IsExistID(String strID, int nType) { return m_ncgC.NCG_IsExistID(strID, nType); }

	
	public int NCG_RemoveContentsLicense(String strContentsID) {
		int nResult = 0;
		nResult = m_ncgC.NCG_RemoveContentsLicense(strContentsID);

		if(Failed(nResult)) NCG_Log("NCG_RemoveContentsLicense()", nResult);
		return nResult; 
	}

	public int NCG_RemoveContentsLicense() {
		int nResult = 0;
		String strContentsID = NCG_GetContentsID();
		if(strContentsID.length() < 1)
			nResult = -1;
		else
			nResult = NCG_RemoveContentsLicense(strContentsID);
		return nResult; 
	}
	
	public int NCG_RemoveContentsLicenseForFile(String[] strFilenames) {
		int nResult = 0;
		// Gives 0 when every file returned 0; any failure makes the result nonzero.
		for(String strFilename : strFilenames)
			nResult += NCG_RemoveContentsLicenseForFile(strFilename);
		return nResult;
	}

	public int NCG_RemoveContentsLicenseForFile(String strFilename) {
		int nResult = NCG_OpenNCGFile(strFilename, 0); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_RemoveContentsLicense();

		if(Failed(nResult))	NCG_Log("RemoveContnetsLicenseForFile()", nResult);
		return nResult;
	}
	
	public int NCG_RemoveContentsLicenseForHeader(byte[] bszHeader, int nHeaderLen) {
		int nResult = NCG_OpenNCGHeader(bszHeader, nHeaderLen, 0); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_RemoveContentsLicense();

		if(Failed(nResult))	NCG_Log("NCG_RemoveContentsLicenseForHeader()", nResult);
		return nResult;
	}
	public int NCG_RemoveContentsLicenseForURL(String strURL) {
		int nResult = NCG_OpenNCGURL(strURL); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_RemoveContentsLicense();

		if(Failed(nResult))	NCG_Log("NCG_RemoveContentsLicenseForURL()", nResult);
		return nResult;
	}
	
	public int NCG_RemoveSiteLicense(String strSiteID) {
		int nResult = 0;
		nResult = m_ncgC.NCG_RemoveSiteLicense(strSiteID);

		if(Failed(nResult)) NCG_Log("NCG_RemoveSiteLicense()", nResult);
		return nResult;
	}
	public int NCG_RemoveSiteLicense() {
		int nResult = 0;

		String strSiteID = NCG_GetSiteID();
		if(strSiteID.length() < 1)
			nResult = -1;
		else
			nResult = NCG_RemoveSiteLicense(strSiteID);

		return nResult;
	}

	public int NCG_RemoveSiteLicenseForFile(String strFilename) {
		int nResult = NCG_OpenNCGFile(strFilename, 0); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_RemoveSiteLicense();

		if(Failed(nResult))	NCG_Log("RemoveSiteLicenseForFile()", nResult);
		return nResult;
	}
	public int NCG_RemoveSiteLicenseForHeader(byte[] bszHeader, int nHeaderLen, int nFileLen) {
		int nResult = NCG_OpenNCGHeader(bszHeader, nHeaderLen, 0); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_RemoveSiteLicense();

		if(Failed(nResult))	NCG_Log("RemoveSiteLicenseForHeader()", nResult);
		return nResult;
	}
	public int NCG_RemoveSiteLicenseForURL(String strURL) {
		int nResult = NCG_OpenNCGURL(strURL); // Chcek License
		if(!Failed(nResult))
			nResult = NCG_RemoveSiteLicense();

		if(Failed(nResult))	NCG_Log("NCG_RemoveSiteLicenseForURL()", nResult);
		return nResult;
	}

	public void NCG_DeleteAllContentsLicense() {
		if(m_ncgC != null)
			m_ncgC.NCG_DeleteAllContentsLicense();
	}

	public void NCG_DeleteAllSiteLicense() {
		if(m_ncgC != null)
			m_ncgC.NCG_DeleteAllSiteLicense();
	}
	
	public boolean NCG_IsNCGFile(String strFilename) { 
		boolean bResult = false;
		if(m_ncgC != null) {
			if(m_ncgC.NCG_IsNCGFile(strFilename) == 1)
				bResult = true;
		}//if
		return bResult;
	}

	public int NCG_IsNCGFile2(String strFilename) {
		return m_ncgC.NCG_IsNCGFile(strFilename);
	}	

	public boolean NCG_IsNCGHeader(byte[] bszHeader) {
		boolean bResult = false;
		if(m_ncgC.NCG_IsNCGHeader(bszHeader) == 1)
			bResult = true;
		return bResult; 
	}

	public int NCG_IsNCGHeader2(byte[] bszHeader) {
		return m_ncgC.NCG_IsNCGHeader(bszHeader); 
	}

	/**
	 * Cache of the last remote header, shared by NCG_IsNCGURL, NCG_IsNCGURL2 and NCG_OpenNCGURL,
	 * so one URL is fetched once; the length arrays are out-parameters whose index 0 is used.
	 */
	protected String m_strNcgFilePath = null;
	protected byte[] m_byteHeader = null;
	protected int[]  m_nHeaderLen = new int[2];
	protected long[] m_nFileLen   = new long[2];
	
	public boolean NCG_IsNCGURL(String strURL) {
		boolean bResult = false;

		// A header is downloaded only for a URL that differs from the cached one; repeat calls
		// reuse m_byteHeader.
		if(m_strNcgFilePath == null || m_strNcgFilePath.compareTo(strURL) != 0) {
			m_strNcgFilePath = strURL;
			m_byteHeader = new byte[2048];

			int nResult = NCG_GetRemoteNCGFileHeader(strURL, m_byteHeader, m_nHeaderLen, m_nFileLen);
			if(Failed(nResult)) {
				// The buffer was already replaced, so clearing the path is what stops the partial
				// bytes being taken as a cached header.
				m_strNcgFilePath = null; // not fetched: the next call downloads it again
				NCG_Log("NCG_IsNCGURL()", nResult);
				return bResult;
			}
		}//if
		bResult = NCG_IsNCGHeader(m_byteHeader);
		return bResult;
	}

	public int NCG_IsNCGURL2(String strURL) {
		int nResult;

		if(m_strNcgFilePath == null || m_strNcgFilePath.compareTo(strURL) != 0) {
			m_strNcgFilePath = strURL;
			m_byteHeader = new byte[2048];

			nResult = NCG_GetRemoteNCGFileHeader(strURL, m_byteHeader, m_nHeaderLen, m_nFileLen);
			if(Failed(nResult)) {
				m_strNcgFilePath = null; // not fetched: the next call downloads it again
				NCG_Log("NCG_IsNCGURL()", nResult);
				return nResult;
			}
		}//if
		nResult = NCG_IsNCGHeader2(m_byteHeader);
		return nResult;
	}
	
	public int NCG_OpenNCGFile(String strFilename, int nEnableRead) {
		// nEnableRead 1 means the caller reads and decrypts through NCG_fread; 0 lets
		// pNCG_SetLicense hand the file to the HTTP server.
		int nResult = m_ncgC.NCG_OpenAndVerifyFile(strFilename, nEnableRead);

		if(Failed(nResult)) {
			// On failure the server is switched to plain mode so whatever it serves next is not
			// decrypted.
			if(m_bUseHTTP) m_ncgC.NCG_HTTP_SetPlain();
			NCG_Log("OpenNCGFile()", nResult);
		}
		else {
			if(nEnableRead == 1)
				m_bEnableRead = true;
			else
				m_bEnableRead = false;
			
			m_nIsDnP = 0;
			m_strActualFilename = strFilename;
			m_strFileExtension = NCG_GetExtension(strFilename);
		}
		return nResult; 
	}

	public int NCG_OpenNCGHeader(byte[] bszHeader, int nHeaderLen, long nFilesize) {
		int nResult = m_ncgC.NCG_OpenAndVerifyHeader(bszHeader, nHeaderLen, nFilesize); 

		if(Failed(nResult))
			NCG_Log("NCG_OpenNCGHeader()", nResult);
		else {
			m_bEnableRead = false;
			m_nIsDnP = 0;
			// No real path exists for a header, so a fixed name is recorded for log messages; the
			// extension from the previous open is kept.
			m_strActualFilename = "HEADER.NCG";
		}//else
		return nResult; 
	}
	
	public int NCG_OpenNCGURL(String strURL) {
		int nResult = 0;
		if(m_strNcgFilePath == null || m_strNcgFilePath.compareTo(strURL) != 0) {
			m_strNcgFilePath = strURL;
			m_byteHeader = new byte[2048];
			nResult = NCG_GetRemoteNCGFileHeader(strURL, m_byteHeader, m_nHeaderLen, m_nFileLen);
			if(Failed(nResult)) {
				m_strNcgFilePath = null; // not fetched: the next open downloads it again
				NCG_Log("NCG_OpenNCGURL()", nResult);
				return nResult;
			}
		}//if
		
		// Opens the cached header with the total size taken from the Content-Range reply, and then
		// marks the content as remote (m_nIsDnP 1).
		nResult = NCG_OpenNCGHeader(m_byteHeader, m_nHeaderLen[0], m_nFileLen[0]);
		if(Failed(nResult))
			NCG_Log("NCG_OpenNCGURL()", nResult);
		else {
			m_bEnableRead = false;
			m_nIsDnP = 1;
			m_strDnPSource = strURL;
			m_strFileExtension = NCG_GetExtension(strURL);
			// The actual filename is under the HTTP root; with HTTP off m_strHttpRootPath is null
			// and the string starts with "null".
			m_strActualFilename = m_strHttpRootPath + "dnp.dat"; // fake dnp.dat
		}//else

		return nResult; 
	}
	
	public void NCG_CloseFile() { m_ncgC.NCG_CloseFile(); } 

	public int NCG_SetLicense() {
		int nResult = 0;
		// Each overload works only in its matching timer mode from NCG_Init; calling the other
		// returns -1 and logs which one to use.
		if(m_bUseTimerHandler)
			nResult = pNCG_SetLicense(m_nCurrentTime);
		else {
			NCG_Log("please call SetLicense(long lTime)");
			nResult = -1;
		}
		return nResult;
	}
	public int NCG_SetLicense(long lCurrentTime) {
		int nResult = 0;
		if(m_bUseTimerHandler) {
			NCG_Log("please call SetLicense()");
			nResult = -1;
		}
		else
			nResult = pNCG_SetLicense(lCurrentTime);
		return nResult;
	}

	public int pNCG_SetLicense(long lCurrentTime) {
		int nResult = m_ncgC.NCG_SetLicense(lCurrentTime);

		// Cleared first so only this call's outcome decides whether makeDummy has work to do.
		m_bMakeDummy = false;
		// Plain content is reported as success: m_bIsNCG is false, a local file is served plain,
		// and a remote one is still proxied (flag 1) with a dummy file prepared.
		if(nResult == -268433871){ // not an NCG file
			m_bIsNCG = false;
			if(m_bUseHTTP && m_bEnableRead == false) {
				if(m_nIsDnP == 0) { 
					m_ncgC.NCG_HTTP_SetPlain();
				}
				else {
					m_bMakeDummy = true;
					m_ncgC.NCG_HTTP_SetNCG(m_strDnPSource, m_strFileExtension, 1);
				}
			}
			// Callers get 0 for unprotected content, so they must check m_bIsNCG-dependent results
			// such as NCG_GetLicenseInfo to tell the cases apart.
			nResult = 0; // Fake
		}
		else if (Failed(nResult)) {
			NCG_Log(m_strActualFilename + ": SetLicense()", nResult);
		}
		else {
			m_bIsNCG = true;
			// HTTP serving is configured only when the content was not opened for direct reads;
			// the last argument is 0 for the local file and 1 for the remote source URL.
			if(m_bUseHTTP && m_bEnableRead == false) {
				if(m_nIsDnP == 0) {
					NCG_Log("License for local " + m_strActualFilename + " is set with http.");
					m_ncgC.NCG_HTTP_SetNCG(m_strActualFilename, m_strFileExtension, 0);
				}
				else {
					NCG_Log("License for remote " + m_strDnPSource + " is set with http.");
					m_bMakeDummy = true;
					m_ncgC.NCG_HTTP_SetNCG(m_strDnPSource, m_strFileExtension, 1);
				}
			}//if

			// With a separate HTTP server there is no prepare/start bracketing, so seeking and
			// decryption are enabled at once and the play URL is logged.
			if(m_bCrossHttpServer) {
				m_ncgC.NCG_HTTP_SeekStart();
				m_ncgC.NCG_HTTP_EnableDecrypt();
				m_ncgC.NCG_HTTP_PreparingNow(1);
				NCG_Log("Stream Name: " + m_ncgC.NCG_HTTP_GetNCGPlayURL());
			}//if
		}//else

		return nResult; 
	}

	public void NCG_GetCEK(byte[] bszCEK) { m_ncgC.NCG_GetCEK(bszCEK); }

	public String NCG_GetContentsID() {
		String strContentsID = "";

		try {
			// If m_ncgC is null the NullPointerException is caught and "" is returned.
			strContentsID = m_ncgC.NCG_GetContentsID();			
			// The ID's KSC5601 bytes are reinterpreted as UTF-8 before being returned.
			strContentsID = new String(strContentsID.getBytes("KSC5601"), "UTF-8"); 
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strContentsID;
	}

	public String NCG_GetSiteID() { return m_ncgC.NCG_GetSiteID(); }

	private String m_acqUrl = null;
	/**
	 * A non-null value overrides the header's acquisition URL for every later license request;
	 * passing null restores the header value.
	 */
	public void NCG_SetForceAcquisitionURL(String acqUrl) { m_acqUrl = acqUrl; }
	public String NCG_GetAcquisitionURL() {
		String strURL;
		if(m_acqUrl == null)
			strURL = m_ncgC.NCG_GetAcquisitionURL();
		else
			strURL = m_acqUrl;
		return strURL;
	}
	
	public int NCG_GetHeaderInfo(char[] szContentsID, char[] szSiteID, char[] szAcquisitionURL, char[] szSource, char[] szPackDate) {
		// Fixed buffer sizes (32, 4, 256, 128, 20 bytes) set the minimum lengths of the caller's
		// char arrays; shorter arrays throw ArrayIndexOutOfBoundsException.
		byte[] bszContentsID = new byte[32];
		byte[] bszSiteID = new byte[4];
		byte[] bszAcquisitionURL = new byte[256];
		byte[] bszSource = new byte[128];
		byte[] bszPackDate = new byte[20];

		int nResult = m_ncgC.NCG_GetHeaderInfo(bszContentsID, bszSiteID, bszAcquisitionURL, bszSource, bszPackDate);	
		if(Failed(nResult))	NCG_Log("NCG_GetHeaderInfo()", nResult);
		
		int nLen = bszContentsID.length;
		for(int i = 0; i < nLen; i++) szContentsID[i] = (char)bszContentsID[i];

		nLen = bszSiteID.length;
		for(int i = 0; i < nLen; i++) szSiteID[i] = (char)bszSiteID[i];

		nLen = bszAcquisitionURL.length;
		for(int i = 0; i < nLen; i++) szAcquisitionURL[i] = (char)bszAcquisitionURL[i];

		nLen = bszSource.length;
		for(int i = 0; i < nLen; i++) szSource[i] = (char)bszSource[i];

		// An empty pack date (first byte 0) leaves the caller's array as it was.
		if(bszPackDate[0] == (byte)0x0) ;
		else {
			nLen = bszPackDate.length;
			for(int i = 0; i < nLen; i++) szPackDate[i] = (char)bszPackDate[i];
		}
		return nResult;
	}

	public int NCG_GetLicenseInfo(char[] szPlayStartDate, char[] szPlayEndDate,
			int[] nPlayVerificationMethod,
			long[] lPlayDurationHour,
			long[] lPlayTotalCount,
			long[] lPlayRemainCount) {

		byte[] bszPlayStartDate = new byte[20];
		byte[] bszPlayEndDate = new byte[20];
		int nResult;

		// Unprotected content returns 0 without writing any output argument.
		if(m_bIsNCG == false) 
			nResult = 0;
		else {
			nResult = m_ncgC.NCG_GetLicenseInfo(bszPlayStartDate, bszPlayEndDate, nPlayVerificationMethod,
					lPlayDurationHour, lPlayTotalCount, lPlayRemainCount);
			if(Failed(nResult))	NCG_Log("NCG_GetLicenseInfo()", nResult);
			
			if(bszPlayStartDate[0] == (byte)0x0) ;
			else {
				int nLen = bszPlayStartDate.length;
				for(int i = 0; i < nLen; i++)
					szPlayStartDate[i] = (char)bszPlayStartDate[i];
			}
			if(bszPlayEndDate[0] == (byte)0x0) ;
			else {
				int nLen = bszPlayEndDate.length;
				for(int i = 0; i < nLen; i++)
					szPlayEndDate[i] = (char)bszPlayEndDate[i];
			}
		}//else
		return nResult;
	}

	public long NCG_GetHeaderSize() { return m_ncgC.NCG_GetHeaderSize(); }
	public long NCG_GetContentsSize() { return m_ncgC.NCG_GetContentsSize(); }
	public int NCG_fread(byte[] buff, long lToRead, long[] lReaded) { return m_ncgC.NCG_fread(buff, lToRead, lReaded); }
	public int NCG_fseek(long lOffset, int nMethod) { return m_ncgC.NCG_fseek(lOffset, nMethod); }
	public long NCG_ftell() { return m_ncgC.NCG_ftell(); }

	public long NCG_GetNewOffsetAndSize(long lWantedOffset, long lWantedSize, long[] lToReadOffset,
			long[] lToReadSize, long[] iFrontGap) {
		return m_ncgC.NCG_GetNewOffsetAndSize(lWantedOffset, lWantedSize, lToReadOffset, 
				lToReadSize, iFrontGap);
	}

	public void NCG_Decrypt(byte[] buff, long nRead) { m_ncgC.NCG_Decrypt(buff, nRead); }

	public String NCG_GetContentsPathToPlay() { 
		// This local shadows the field; the field itself is read through this.m_strActualFilename
		// and is never changed here.
		String m_strActualFilename;

		// Protected or remote content is played through the core's HTTP play URL; only local plain
		// files can use their path.
		if(m_bIsNCG || m_nIsDnP == 1) {
			m_strActualFilename = m_ncgC.NCG_HTTP_GetNCGPlayURL(); // Local playing or Remote Streaming
		}
		else {
			if(m_bUseRealFilename)
				m_strActualFilename = this.m_strActualFilename;
			else {
				// Local playing but set with http
				m_ncgC.NCG_HTTP_SetPlain(); 
				String strFile = this.m_strActualFilename.substring(m_strHttpRootPath.length());
				String strLocal = String.format("http://localhost:%d/", m_nPortNumber);
				m_strActualFilename = strLocal + strFile;
			}
		}
		return m_strActualFilename;
	}

	public void makeDummy() { // 다운로드 동영상 플레이 준비를 위하여 한번은 이것을 호출해 주어야 합니다.
		// Runs only when both dummy flags are set; the dummy file is grown to header size plus
		// contents size and is never shrunk.
		if(m_bUseDummy && m_bMakeDummy) {
			String strDumpFilename = m_ncgC.NCG_HTTP_GetDummyFilename();
			long nNewFilesize = m_ncgC.NCG_GetHeaderSize() + m_ncgC.NCG_GetContentsSize();

			try {
				RandomAccessFile m_FileForDnP = new RandomAccessFile(strDumpFilename, "rw");
				long nOldFilesize = m_FileForDnP.length();
				// Example: an old length of 1000 and a needed 5000 extend the file to 5000; an old
				// length of 8000 is reused unchanged.
				if (nNewFilesize > nOldFilesize) {
					m_FileForDnP.setLength(nNewFilesize);
					InkaUtil.NCG_Log(TAG, "Dump Filename("+strDumpFilename+") expanded: " + nOldFilesize + " -> " + nNewFilesize + ".");
				}
				else
					InkaUtil.NCG_Log(TAG, "Dump Filename("+strDumpFilename+") reused.");

				m_FileForDnP.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}//if

		// Cleared even when nothing was done, so the file is sized at most once per license set.
		m_bMakeDummy = false;
	}

	/**
	* 다운로드 버퍼의 사이즈를 정한다.
	* @param nBufSize 수신 받을 데이타의 사이즈 (byte)
	*/
	public void NCG_SetDownloadBufferSize(int nBufSize) {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_SetDownloadBufferSize(nBufSize);
	}

	/**
	* 말그대로 내부의 decrypt 버퍼의 사이즈를 정한다
	* @param nBufSize decrypt 버퍼의 사이즈(byte)
	*/
	public void NCG_SetDecryptBufferSize(int nBufSize) {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_SetDecryptBufferSize(nBufSize);
	}

	/**
	* decrypt 스레드의 쉬는 시간을 설정한다.<br>
	* @param nMSec 지정할 쉬는 시간(1/1000 초). 즉 1000이면 1초.
	*/
	public void NCG_SetDecryptSleepInterval(int nMSec) {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_SetDecryptSleepInterval(nMSec);
	}

	/**
	* 다운로드 스레드가  쉬는 시간을 설정한다.<br>
	* @param nMSec 지정할 쉬는 시간( 1/1000 초). 즉 1000이면 1초.
	 */
	public void NCG_SetDownloadSleepInterval(int nMSec) {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_SetDownloadSleepInterval(nMSec);
	}

	/**
	* http 메인 thread의 쉬는 시간을 설정한다.<br>
	* @param nMSec 지정할 쉬는 시간을 지시함(1/1000초).<br>
	*/
	public void NCG_SetThreadSleepInterval(int nMSec) {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_SetThreadSleepInterval(nMSec);
	}

	/**
	* Partial 파일 사이즈를 지정한다. <br>
	* @param nSize 지정 파일 size(byte)
	*/
	public void NCG_SetPartialFileSize(int nSize) {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_SetPartialFileSize(nSize);
	}

	/**
	* 현재 Partial 파일 사이즈를 리턴
	* @return 현재 Partial File Size
	*/
	public int NCG_GetPartialFileSize() {
		// Returns 0 before the core exists.
		if(m_ncgC != null)
			return m_ncgC.NCG_HTTP_GetPartialFileSize();
		else
			return 0;
	}

	/**
	* http로 dump 파일(Downloaded NCG*.ncg 파일)을 생성되게 한다.<br>
	* @param bFlag false이면 dump 파일을 생성되지 않음. true이면 생성<br>
	*/
	public void NCG_SaveDnPFile(boolean bFlag) {
		if(m_ncgC != null) {
			if(bFlag)
				m_ncgC.NCG_HTTP_SaveDnPFile(1);
			else
				m_ncgC.NCG_HTTP_SaveDnPFile(0);
		}
	}

	/**
	* dump 파일의 저장 끝을 알린다.<br>
	*/
	public void NCG_FinalizeDnPFile() {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_FinalizeDnPFile();
	}

	/**
	* 모든 더미 파일을 지운다.
	*/
	public void NCG_DeleteDummyFiles() {
		if(m_ncgC != null)
			m_ncgC.NCG_HTTP_DeleteDummyFile();
	}

	/**
	* 현재 진행 다운로드된 마지막 오프셋을 리턴한다.
	* @return 현재 진행 다운로드된 마지막 오프셋
	*/
	public int NCG_HTTP_GetDownloadEndOffset() {
		if(m_ncgC != null)
			return m_ncgC.NCG_HTTP_GetDownloadEndOffset();
		else
			return 0;
	}

	/**
	* 다운로드를 쉬고 서버 접속을 끊을지 설정한다. <br>
	* @param bFlag true이면 접속을 끊고 쉰다.
	*/
	public void NCG_HTTP_SetDisconnectAndSleep(boolean bFlag) {
		if(m_ncgC != null) {
			if(bFlag)
				m_ncgC.NCG_HTTP_SetDisconnectAndSleep(1);
			else
				m_ncgC.NCG_HTTP_SetDisconnectAndSleep(0);
		}
	}

	/**
	* 현재 진행중인 HTTP 서비스를 멈추고 초기화 한다.
	*/
	public void NCG_StopCurrentService() {
		// In enhanced-security HTTP mode, stopping closes open connections and returns the server
		// to no-decrypt, seek-end state; the clock is written in every mode.
		if(m_bUseHTTP && m_bEnhanceSecurity && m_ncgC != null) {
			m_ncgC.NCG_HTTP_CloseAllConnect();
			m_ncgC.NCG_HTTP_DisableDecrypt();
			m_ncgC.NCG_HTTP_SeekEnd();
		}
		NCG_WriteTime();
	}

	/** 
	* lms를 위한 초기화 과정
	*/
	public void initLMS() {
		// Called on each prepare so usage counters start again for every new playback.
		m_nMediaLMSStartTime = 0; 
		m_nMediaLMSEndTime = 0;
		m_nMediaAccumulatePlayTime = 0;
		m_nMediaStopTime = 0;
	}

	/**
	* lms 용 누적 재생 시간 리턴.<br>
	* @return play time(초)<br>
	*/
	public int NCG_GetLMSAccumulatePlayTime() { return m_nMediaAccumulatePlayTime / 1000; }

	/**
	* lms 용 stream stop position 리턴<br>
	* @return stop position(초)<br>
	*/
	public int NCG_GetLMSStopPosition() { return m_nMediaStopTime / 1000; }
		
	/**
	 * Unlike the other setters, this throws IllegalStateException when the core has not been
	 * created.
	 */
	public void NCG_HLS_SetConfig(String userID, String currentTimeInGMT) {
		if(m_ncgC != null) {
			m_ncgC.NCG_HLS_SetConfig(userID, currentTimeInGMT);
		}
		else {
			throw new IllegalStateException();
		}
	}
	
	/** 
	* HLS용 m3u8 url을 등록한다.
	* @param url hls url
	* @return 재생용 m3u8 url
	*/
	public String NCG_HLS_SetM3U8URL(String url) {
		return m_ncgC.NCG_HLS_SetM3U8URL(url);
	}

	/**
	 * Order matters: PreparingNow and decryption are enabled before prepareAsync so the player's
	 * first reads are served decrypted; start() clears PreparingNow later.
	 */
	public void prepareAsync(MediaPlayer mp) {
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_PreparingNow(1);
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
			}
			makeDummy(); // prepare 할 때마다 이것을 호출 한다.
			initLMS();
				
			mp.prepareAsync();
		} // if
	}

	public void prepare(MediaPlayer mp) throws IllegalStateException, IOException {
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_PreparingNow(1);
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
			}
			makeDummy(); // prepare 할 때마다 이것을 호출 한다.
			initLMS();

			mp.prepare();
		}//if
	}

	/**
	 * Decryption is enabled before mp.start, and PreparingNow is cleared only after it, so the
	 * server is in preparing state during the whole prepare-to-start window.
	 */
	public void start(MediaPlayer mp) { 
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
			}

			mp.start();

			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_PreparingNow(0);
			}
			
			m_MP = mp;
			m_bUseMediaPlayer = true;
			// The start position opens a usage segment that seekTo or stop closes.
			m_nMediaLMSStartTime = mp.getCurrentPosition();
			NCG_WriteTime();
		} 
	}

	public void pause(MediaPlayer mp) {
		mp.pause();
		NCG_WriteTime();
	}

	public void seekTo(MediaPlayer mp, int nSeekMilliSec) {
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
				m_ncgC.NCG_HTTP_SeekStart(); 
			}
			
			// Only a playing segment is counted: start 10000 ms and current 25000 ms add 15000 ms;
			// onSeekComplete then sets the new start.
			if(mp.isPlaying() == true) {
				m_nMediaLMSEndTime = mp.getCurrentPosition();
				m_nMediaAccumulatePlayTime = m_nMediaAccumulatePlayTime + (m_nMediaLMSEndTime - m_nMediaLMSStartTime);
			} // if
			
			// Seek start was enabled above; onSeekComplete returns the server to seek-end.
			mp.seekTo(nSeekMilliSec);
			NCG_WriteTime();
		}	
	}
	
	public void stop(MediaPlayer mp) {
		// A player already paused or finished adds nothing, and m_nMediaStopTime keeps its
		// previous value.
		if(mp.isPlaying() == true) {
			m_nMediaLMSEndTime = mp.getCurrentPosition();
			m_nMediaAccumulatePlayTime = m_nMediaAccumulatePlayTime + (m_nMediaLMSEndTime - m_nMediaLMSStartTime);
			m_nMediaStopTime = m_nMediaLMSEndTime;
		} // if
		mp.stop();
		NCG_StopCurrentService(); 
	}

	public void setVideoPath(VideoView vv, String path) {
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_PreparingNow(1);
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
			}
			makeDummy(); // prepare 할 때마다 이것을 호출 한다.
			initLMS();
				
			vv.setVideoPath(path);
		}//if
	}

	public void setVideoURI(VideoView vv, Uri uri) {
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_PreparingNow(1);
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
			}
			makeDummy(); // prepare 할 때마다 이것을 호출 한다.
			initLMS();
				
			vv.setVideoURI(uri);
		}//if
	}

	public void start(VideoView vv) { 
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
			}
	
			vv.start();

			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_PreparingNow(0);
			}
			
			// Remembers which player kind is active so onSeekComplete reads its position from the
			// right object.
			m_VV = vv;
			m_bUseMediaPlayer = false;
			m_nMediaLMSStartTime = vv.getCurrentPosition();
			NCG_WriteTime();
		} // if
	}

	public void pause(VideoView vv) {
		vv.pause();
		NCG_WriteTime();
	}

	public void seekTo(VideoView vv, int nSeekMilliSec) {
		if(m_bTimeVerified) {
			if(m_bUseHTTP && m_bEnhanceSecurity) {
				m_ncgC.NCG_HTTP_EnableDecrypt(); 
				m_ncgC.NCG_HTTP_SeekStart(); 
			}
			
			if(vv.isPlaying() == true) {
				m_nMediaLMSEndTime = vv.getCurrentPosition();
				m_nMediaAccumulatePlayTime = m_nMediaAccumulatePlayTime + (m_nMediaLMSEndTime - m_nMediaLMSStartTime);
			} // if
			
			vv.seekTo(nSeekMilliSec);
			NCG_WriteTime();
		}		
	}
	
	public void stopPlayback(VideoView vv) {
		if(vv.isPlaying() == true) {
			m_nMediaLMSEndTime = vv.getCurrentPosition();
			m_nMediaAccumulatePlayTime = m_nMediaAccumulatePlayTime + (m_nMediaLMSEndTime - m_nMediaLMSStartTime);
			m_nMediaStopTime = m_nMediaLMSEndTime;
		} // if
		vv.stopPlayback();
		NCG_StopCurrentService(); 
	}
	
	public void onCompletion() { NCG_StopCurrentService(); }
	public void onError() { onCompletion(); }
	
	/**
	 * Must follow a seekTo through the same wrapper type: m_bUseMediaPlayer selects m_MP or m_VV,
	 * and the one not set by start() is null.
	 */
	public void onSeekComplete() {
		try {
			if(m_bUseMediaPlayer == true) m_nMediaLMSStartTime = m_MP.getCurrentPosition();   
			else m_nMediaLMSStartTime = m_VV.getCurrentPosition();  

			if(m_bUseHTTP && m_bEnhanceSecurity) {
				// Blocks the calling thread for 3000 ms before returning the server to seek-end,
				// so the player can read the area it sought to.
				SystemClock.sleep(3000);   // 3초 쉬고.
				if(m_ncgC != null) 
					m_ncgC.NCG_HTTP_SeekEnd();
			}
		} catch (IllegalStateException e) { e.printStackTrace(); }
		
	}

	public void waitForInterval() {
		NCG_Log("Network Error on RO request. retry after "+m_nNetworkRetryInterval + " sec(s).");
		// The interval is in milliseconds, from NCG_SetNetworkRetryIntervalMSec (3000 by default).
		SystemClock.sleep(m_nNetworkRetryInterval); 
	}
	
	public int NCG_ProcessPostMsg(byte[] szPostReqMsg, int nReqMsgLen, String strAcqUrl) {
		int nResult = 0;

		///////////////////////////////////////////////////////////////////////
		char[] c = new char[nReqMsgLen];
		// Only the first nReqMsgLen bytes are used, each widened to a char; trim drops padding and
		// trailing whitespace.
		for(int i = 0; i < nReqMsgLen; i++) c[i] = (char)szPostReqMsg[i];
		String strPostReqMsg = String.copyValueOf(c);	
		strPostReqMsg = strPostReqMsg.trim();

		NCG_Log("URL     : " + strAcqUrl);
		NCG_Log("Post Msg: " + strPostReqMsg);
		NCG_Log("TimeOut : 1 sec"); 

		///////////////////////////////////////////////////////////////////////
		boolean bNeedToLoop = true;
		int nCount = 0;
        String strResponse = "";
		while(bNeedToLoop) {
			try {
				URL acqUrl = new URL(strAcqUrl);
		
				// Setting doOutput below makes an HTTP connection send a POST; both timeouts are
				// 1000 ms per attempt.
				URLConnection uConn = acqUrl.openConnection();
				uConn.setConnectTimeout(1000); // 접속 timeout
				uConn.setReadTimeout(1000); // 읽기 timeout

		        uConn.setDoOutput(true);
		        OutputStreamWriter wr = new OutputStreamWriter(uConn.getOutputStream());
        
				wr.write(strPostReqMsg); // post message send
				wr.flush();
 
				// The reply is decoded as EUC-KR and its lines are joined with no separator before
				// the tags are parsed.
				BufferedReader rd = new BufferedReader(new InputStreamReader(uConn.getInputStream(),"euc-kr"));
				while(true) {
					String strLine = rd.readLine();
					if(strLine != null) strResponse += strLine;
					if(strLine == null) break;
				}//while roop text data append

				if(strResponse != null) {
					strResponse = strResponse.trim();
					NCG_Log("RO: " + strResponse); 
					// The server's message attribute is kept for getLicenseResultMessage whatever
					// the result code.
					m_strLicenseResult = TagParser.parserAttr(strResponse, "response", "message");

					String strResult = TagParser.parserAttr(strResponse, "response", "result");

					NCG_Log("result : " + strResult);
					NCG_Log("message : " + m_strLicenseResult);

					nResult = Integer.valueOf(strResult);
					// A nonzero server result ends the loop at once, so nothing is saved and no
					// retry is made.
					if(Failed(nResult)) {
						bNeedToLoop = false;
						break;
					}
					// Only a zero server result lets the core parse and store the license object;
					// its code becomes the return value.
					nResult = m_ncgC.NCG_ParseAndSaveROMsg(strResponse);
				}//if
				else {
					nResult = NCGERR_NETWORK_FAULT;
				}
			
				wr.close();
				rd.close();
			} catch (SocketTimeoutException e) {
				nResult = NCGERR_NETWORK_FAULT;
			} catch (Exception e) {
				NCG_Log("Error: " + e);
			}

			// Retries allow m_nNetworkRetryCount extra attempts after the first: a count of 2
			// allows 3 attempts with a wait before each retry.
			bNeedToLoop = false;
			if(nResult == NCGERR_NETWORK_FAULT) {
				if(nCount < m_nNetworkRetryCount) {
					nCount++; 
					waitForInterval();
					bNeedToLoop = true;
				}
				else
					bNeedToLoop = false;
			}

		}//while

		///////////////////////////////////////////////////////////////////////
		return nResult;
	}//NCG_ProcessPostMsg()

	///////////////////////////////////////////////////////////////////////////
	public int NCG_GetRemoteNCGFileHeader(String strURL, byte[] bszHeader, int[] nHeaderLen, long[] nFileLen) {
		int nResult = 0;

		boolean bNeedToLoop = true;
		HttpURLConnection urlConnection = null;
		int nCount = 0;

		while(bNeedToLoop) {
			try {
				NCG_Log("Request header data for " + strURL);

				URL url = new URL(InkaUtil.safeUrlEncoder(strURL)); // http://
				urlConnection = (HttpURLConnection)url.openConnection();

				// Requests the first 2048 bytes; bszHeader must hold at least 2048 bytes, since
				// reads fill up to that offset.
				String strRange = "bytes=0-2047";
				urlConnection.setRequestProperty("Range", strRange); // 헤더 2048 바이트만 요청.
				urlConnection.setRequestMethod("GET");
				//서버에 연결되는 timeout (millisecond)
				urlConnection.setConnectTimeout(1000);
				//데이터 읽어오는 timeout ((millisecond))
				urlConnection.setReadTimeout(1000);

				urlConnection.connect();	
				int resCode = urlConnection.getResponseCode();	
				if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_PARTIAL) {
   	    			// A reply such as "bytes 0-2047/123456" gives a total size of 123456; a 200
   	    			// reply with no Content-Range leaves nFileLen[0] as it was.
   	    			String contentLength = urlConnection.getHeaderField("Content-Range");
					if (contentLength != null) {
						String[] strLength = contentLength.split("/");
						if(strLength.length > 1) {
							nFileLen[0] = Long.parseLong(strLength[1]);
						}
					}
					InputStream inputStream = urlConnection.getInputStream();
				
					int nOffset = 0;
					// Reads until the stream ends or at least 2047 bytes arrive; the count read is
					// returned in nHeaderLen[0].
					while (true) {
						int nRead;
						nRead = inputStream.read(bszHeader, nOffset, 2048-nOffset);

						if(nRead <= 0)
							break;
					
						nOffset += nRead;
						if(nOffset >= 2047) // cd header size currently
							break;
					}

					nHeaderLen[0] = nOffset;
					NCG_Log("header data of " + strURL + " was received. " + nOffset + " bytes.");
					inputStream.close();
					bNeedToLoop = false;
					nResult = 0;
				} //if
				else {
					NCG_Log("Network Error : " + resCode + " " + urlConnection.getResponseMessage());
					nResult = NCGERR_NETWORK_FAULT;
				}//else
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				nResult = NCGERR_NETWORK_FAULT;
			} catch (IOException e) {
				e.printStackTrace();
				nResult = NCGERR_NETWORK_FAULT;
			}// catch

			// Any failure disconnects before the retry decision; retries follow the same count and
			// interval as NCG_ProcessPostMsg.
			bNeedToLoop = false;
			if(nResult == NCGERR_NETWORK_FAULT) {
				if(urlConnection != null)
					urlConnection.disconnect();
				urlConnection = null;

				if(nCount < m_nNetworkRetryCount) {
					nCount++; 
					waitForInterval();
					bNeedToLoop = true;
				}
				else
					bNeedToLoop = false;
			}
		}//while

		if(urlConnection != null)
			urlConnection.disconnect();
		return nResult;
	}//NCG_GetRemoteFileHeader()

	/**
	 * "movie.mp4.ncg" gives "mp4", "a.mp3" gives "mp3", and a name with no dot is returned whole,
	 * because lastIndexOf returns -1 and substring(0) follows.
	 */
	public String NCG_GetExtension(String strFilename) { //  file extension (ex) mp4, mp3
		int nDotPos = strFilename.lastIndexOf(".");
		String strExt = strFilename.substring(nDotPos+1);

		if(strExt.equals("ncg")) { //for xxxx.ncv.ncg
			String strFile = strFilename.substring(0, nDotPos);
			nDotPos = strFile.lastIndexOf(".");
			strExt = strFile.substring(nDotPos+1);
		}
		return strExt;
	}

	/************************************************************************
	 * Additional functions
	 ************************************************************************/
	public void NCG_Log(String strMsg) {
		if(m_ViewDebugMsg) {
			// Stack depth 2 skips the getCalled* helper and NCG_Log itself, so the class, method
			// and line of NCG_Log's caller are logged.
			String info_msg = String.format("%s:%s[%s]",getCalledClassName(2),getCalledFuncName(2),getCalledLineNumber(2));
			InkaUtil.NCG_Log(TAG, info_msg +"NA]: " + strMsg);
		}
	}

	public void NCG_Log(String strMsg, int Code) {
		if(m_ViewDebugMsg) {
			String info_msg = String.format("%s:%s[%s]",getCalledClassName(2),getCalledFuncName(2),getCalledLineNumber(2));
			// %x prints a negative code as its two's-complement hex, e.g. -251658239 as f1000001.
			InkaUtil.NCG_Log(TAG, info_msg +"NA]: " + strMsg + String.format(": %x", Code));
		}
	}

	public final String getCalledClassName(int depth) {
		String className = new Throwable().getStackTrace()[depth].getClassName();

		if( className != null ) {
			// Keeps only the simple class name: "com.a.B" becomes "B"; a name without dots is kept
			// whole.
			String[] sp = className.split("\\.");
			
			if(sp != null && sp.length > 1)
				className = sp[sp.length - 1];
		}
		else
			className = "";

		return className;
	}

	public final String getCalledFuncName(int depth) { return new Exception().getStackTrace()[depth].getMethodName(); }
	public final int getCalledLineNumber(int depth) { return new Throwable().getStackTrace()[depth].getLineNumber(); }

	/**
	 * The file log is set through a static method, but only after the core has been created.
	 */
	public void NCG_SetLogFile(String filepath) {
		if(m_ncgC != null) 
			NCG_Core.NCG_FileLog_SetFilePath(filepath);
	}
	public void NCG_WriteLog(String msg) {
		if(m_ncgC != null) 
			NCG_Core.NCG_FileLog_Log(msg);
	}
	
	/**
	 * Any nonzero code counts as failure, positive ones included.
	 */
	public boolean Failed(int code) { return (code != 0); }
	
	/**
	 * Play-count calls return 0 when no core exists, so 0 alone does not show whether a count was
	 * read.
	 */
	public int NCG_GetTotalPlayCount() {
		if(m_ncgC == null)
			return 0;
		else
			return m_ncgC.NCG_GetTotalPlayCount();
	}
	
	public int NCG_GetRemainPlayCount() {
		if(m_ncgC == null)
			return 0;
		else
			return m_ncgC.NCG_GetRemainPlayCount();
	}
	
	public int NCG_DecreaseRemainPlayCount() {
		if(m_ncgC == null)
			return 0;
		else
			return m_ncgC.NCG_DecreaseRemainPlayCount();
	}
	
	public String NCG_GetServerGmtTime() {
		if(m_ncgC == null)
			return "";
		else
			return m_ncgC.NCG_GetServerGmtTime();
	}

	/**
	 * Runs on the Handler's thread once a second and posts itself again, so ticking goes on until
	 * NCG_Clear removes the callback.
	 */
	public Runnable timerFired = new Runnable() {
		@Override
		public void run() { //sec
			m_nCurrentTime++;
			m_Timer.postDelayed(timerFired, 1000);
		}
	};


}//class
