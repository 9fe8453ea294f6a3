package code.inka.co.kr;

import android.app.Activity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import util.inka.co.kr.InkaUtil;

public class LMS_Module extends ObjectEx
{
	protected String		m_filepath = null;
	/**
	 * Stores one bit per second: second n is bit n%8 of byte n/8. 2250 bytes hold 18000 seconds,
	 * which is 5 hours, and the buffer never shrinks below that.
	 */
	protected byte[]		lms_buff = new byte[2250];
	protected int			nLmsBuffSize = 2250;
	protected int			duration = 0;
	
	/**
	 * constructor. time period : 1sec
	 * @param filepath : content file path
	 * @param duration : playback time. (seconds)
	 */
	public LMS_Module(String filepath, int duration)
	{
		this.m_filepath = filepath;
		this.duration = duration;		
	}
	/**
	 * initialize module
	 * 
	 * @param activity 	: 부모 activity
	 * @return Return true if success, or false if failed.
	 */
	public boolean init(Activity activity)
	{
		boolean ok = false;
		
		if(InkaUtil.checkIfFileExists(m_filepath))
		{
			// Progress lives in a sidecar file "<content>.lms". Calling init a second time would
			// append ".lms" again.
			m_filepath += ".lms";
			
			// The number of bytes needed for the duration, e.g. 100 s needs 13 bytes (104 bits).
			int nlen = duration / 8 + 1;
			
			if(nlen>nLmsBuffSize)
			{
				nLmsBuffSize = nlen;
				lms_buff = new byte[nLmsBuffSize];				
			}
			// Cleared first so a missing or short .lms file reads as no progress. read may fill
			// fewer than nlen bytes.
			for(int i=0;i<nlen;i++)
				lms_buff[i] = 0;	

			try (FileInputStream fi = new FileInputStream(m_filepath))
			{
				fi.read(lms_buff, 0, nlen);
			} catch (FileNotFoundException e)
			{
				// A missing .lms file is not an error: init still succeeds, and release creates
				// the file.
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
				// the saved progress is kept: release writes nothing over it
				m_filepath = null;
				return false;
			}
			Log("init");
			ok = true;
		}
		return ok;
	}
	/**
	 * release module
	 * 
	 * @return None
	 */
	public void release()
	{
		// Only the .lms file that init found is written, never the content file itself.
		if(m_filepath != null && m_filepath.endsWith(".lms"))
		{
			// Writes the same byte count init read, so a different duration changes the file size.
			int nlen = duration / 8 + 1;
			
			try (FileOutputStream fo = new FileOutputStream(m_filepath))
			{
				fo.write(lms_buff, 0, nlen);
				fo.flush();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			Log("release");
		}
	}	
	/**
	 * static method. delete lms file.
	 * 
	 * @param filepath		: content file path
	 * @param activity	 	: 부모 activity
	 * 
	 */
	static public final void delete(String filepath, Activity activity)
	{
		String lms_filepath;
		lms_filepath = filepath + ".lms";
		
		InkaUtil.deleteFile(lms_filepath);
	}
	/**
	 * Set the LMS information in the specified position. 
	 * Information can keep up to 5 hours.
	 * 
	 * @param nsec 	: position (seconds) 
	 */
	public void setLMSInfo(int nsec)
	{			
		int div, mod;
		byte ck_bit;

		if(nsec<0) return;
		
		div = nsec/8;
		mod = nsec%8;
		
		// The fixed 2250 limit drops positions of 18000 s or later, even if init grew the buffer.
		// Because the buffer is always at least 2250 bytes, the index stays in range. For example,
		// 100 s sets byte 12 with mask 0x10.
		if(div<2250)
		{
			ck_bit = (byte)(0x01<<mod);
			lms_buff[div] = (byte)(lms_buff[div] | ck_bit);
		}	
	}
	/**
	 * Get the percent of current LMS information.
	 * 
	 * @return : percent (0~100%)
	 */	
	public int getLMSPercent()
	{
		int ret = 0;
		if(duration==0) return ret;
		
		int nlen = duration / 8 + 1;
		int nVal = 0;
		byte ck_bit;
		
        for(int i=0;i<nlen;i++)
        {
        	if(lms_buff[i]!=0)
        	{
        		ck_bit = lms_buff[i];
        		// The shift on a byte copies the sign bit, but only the 8 original bits are
        		// tested, one per pass.
        		for(int b=0; b<8; b++)
        		{
        			if((ck_bit & 0x01) != 0)
        				nVal++;
        			ck_bit = (byte)(ck_bit >> 1);
        		}
        	}
        }
        Log(String.format("getLMSInfo[%d] duration[%d]", nVal, duration));
        
		// Bits past duration, up to nlen*8-1, also count, so nVal can exceed duration. Anything
		// above 96 reports 100, e.g. 97 of 100 s gives 100.
		ret = (nVal*100)/duration;
		
		if(ret<0) ret = 0;
		if(ret>96) ret = 100;
		
		return ret;
	}	
	/**
	 * Get the section of current LMS information.
	 * 
	 * @return : section (ex- 0:48,52:134,....)
	 */		
	public String getLMSSections()
	{
		String sectionString;	
		if(duration==0) return "";
		// At 100% the whole range is reported, whatever gaps the bitmap holds.
		if(getLMSPercent()==100) return String.format("0:%d", duration);
		sectionString = "";

    	int nlen = duration / 8 + 1;
        int nSeconds = 0;
        int nLastFlag = 0;
        
        byte ck_bit;

        int nCurrFlag;
        for(int i=0;i<nlen;i++)
        {
        	ck_bit = lms_buff[i];
        	
        	for(int b=0; b<8; b++)
        	{	        		
    			nCurrFlag = ck_bit & 0x01;
    			// A run start emits "s:" and a run end emits the previous second and ",". For
    			// example, seconds 0-48 and 52-134 give "0:48,52:134,".
    			if(nCurrFlag!=nLastFlag)
    			{
    				nLastFlag = nCurrFlag;
    				if(nCurrFlag==1)
    				{
    					sectionString += String.format("%d:", nSeconds);
    				}
    				else
    				{
    					//구간 끝에는 , 를 붙여 0:48,... 형식으로 만든다
    					sectionString += String.format("%d,", nSeconds-1);
    				}    				
    			}
				
    			ck_bit = (byte)(ck_bit >> 1);
    			nSeconds++;
        	}
        }
        // The trailing comma is dropped. A run still open at the end of the bitmap is closed with
        // duration.
        if(sectionString.endsWith(","))
        {
        	sectionString = sectionString.substring(0, sectionString.length()-1);
        }
        else if(sectionString.endsWith(":"))
        {
        	sectionString = sectionString + String.format("%d", duration);
        }
        
        Log(String.format("getLMSSections : %s", sectionString));
        return sectionString;
	}
	/**
	 * Set the section of current LMS information.
	 * 
	 * @param sections 	: section string (ex- 0:48,58:101,....)
	 */		
	public void setLMSSections(String sections)
	{
		int nStart, nEnd;

		// Anything shorter than "0:0" is ignored, and null throws NullPointerException.
		if(sections.length()<3) return;

		Log(String.format("setLMSSections : %s", sections));
		StringTokenizer st1 = new StringTokenizer(sections, ",");

		while( st1.hasMoreElements() )
		{
			StringTokenizer st2 = new StringTokenizer(st1.nextToken(),":");
			nStart = Integer.valueOf(st2.nextToken());
			// Each range is inclusive. A token without ':' throws NoSuchElementException and a
			// non-number throws NumberFormatException. Ranges applied before the failure stay set.
			nEnd = Integer.valueOf(st2.nextToken());
			
			for(int i=nStart;i<=nEnd;i++)
			{
				setLMSInfo(i);
			}
		}
		return;
	}	
	/**
	 * Send LMS information to LMS server
	 * 
	 * @param url 	: lms server url
	 * @param user_id : user id for lms server
	 * @param content_info : content information (ex-070104_720132_D!U!_A000!10_A001!005_A002!1_A003!1_A004!20100715)
	 * 								
	 */		
	public String sendLMSInfo(String url, String user_id, String content_info)
	{
		// With duration 0 this sends empty sections and 0 percent.
		String sections = getLMSSections();
		String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		int percent = getLMSPercent();
		
		// Only user_id is URL-encoded; sections go in raw with ':' and ','. date is 14 digits of
		// local time.
		String httpUrl = String.format("%s/%s&user_id=%s&pdate=%s&psections=%s&ppercent=%d"
										, url, content_info, URLEncoder.encode(user_id), date, sections, percent);
		
		HttpGet method = new HttpGet(httpUrl);
		BasicResponseHandler myHandler = new BasicResponseHandler();
		
		HttpClient httpClient;
		HttpResponse response;
		String endResult;
		
		// This is a blocking network call, and Android rejects it on the main thread.
		httpClient = new DefaultHttpClient();
		try {
			response=httpClient.execute(method);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			httpClient.getConnectionManager().shutdown();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			httpClient.getConnectionManager().shutdown();
			return null;
		}
	
		try {
			// BasicResponseHandler throws HttpResponseException for status 300 and above, which
			// returns null. The shutdown in finally covers every path from here.
			endResult=myHandler.handleResponse(response);
		} catch (HttpResponseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return endResult;
	}
}
