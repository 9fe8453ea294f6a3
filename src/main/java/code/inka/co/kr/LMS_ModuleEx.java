/*
 * Records which seconds of a piece of content have been watched as one bit per second in the
 * inherited lms_buff byte array. The constructor seeds that array from a saved
 * "start:end,start:end" string, and setLMSInfo marks seconds during playback. getLMSPercent,
 * getLMSSections and getResumePoint all read the same bits back to get a percentage, a section
 * string and a resume position. sendLMSInfo puts the sections and percentage into a GET request
 * and returns the response body.
 */
package code.inka.co.kr;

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

public class LMS_ModuleEx extends LMS_Module
{
	/**
	 * Last second marked with check_last set; used to fill gaps of one or two skipped seconds.
	 */
	private int last_second = 0;
	
	public LMS_ModuleEx(String sections, int second)
	{
		super(sections, second);
		
		duration = second;	//총초

      // Clears only the bytes covering 0..duration, the same range the readers scan.
      int nlen = duration/8 + 1; 
		for(int i=0;i<nlen;i++)	//초기화
		{
			lms_buff[i] = 0;
		}

		//진도정보 설정
		setLMSInfo(0,false);
		
		// Runs after second 0 is marked, so a saved string adds to that bit rather than replacing
		// it.
		setLMSSections(sections);
	}
	
	/**
	 * 진도정보 설정
	 * @param nsec		설정 대상 초
	 */
	public void setLMSInfo(int nsec,boolean check_last)
	{
		if(nsec < 0)
			return;
		
		//2~3초 건너뛴 경우 사이 구간도 설정
		if(check_last)
		{
			if(nsec == last_second + 2)
			{
				// Gap-fill calls pass false so last_second is not moved to the filled second; it
				// is moved to nsec below.
				setLMSInfo(last_second + 1,false);
				Log(String.format("setLMSInfo jumping1 : last[%d] current[%d]",last_second,nsec));				
			}
			else if(nsec == last_second + 3)
			{
				setLMSInfo(last_second + 1,false);
				setLMSInfo(last_second + 2,false);				
				Log(String.format("setLMSInfo jumping2 : last[%d] current[%d]",last_second,nsec));				
			}
		}
		
		// Second 19 maps to byte 2, bit 3 (mask 0x08); seconds from 18000 on (byte index 2250 and
		// up) are ignored.
		int div = nsec / 8;
		int mod = nsec%8;
		if(div < 2250)
		{
			byte ck_bit = (byte)(1<<mod);
			lms_buff[div] = (byte)(lms_buff[div]|ck_bit);
			
			if(check_last)
				last_second = nsec;
		}
	}
	
	/**
	 * 진도 정보 분석
	 * @return		진도 정보
	 */
	@Override
	public int getLMSPercent()
	{
		if(duration == 0)
			return 0;
		
		int nlen = duration / 8 + 1;
		int nVal = 0;
		
		for(int i=0;i<nlen;i++)
		{
			if(lms_buff[i] ==0)
				continue;
			
			byte ck_bit = lms_buff[i];
			
			// Shifting a negative byte copies in the sign bit, but only the low bit is read on
			// each of the 8 passes, so bits 0..7 are still counted correctly.
			for(int b=0;b<8;b++)
			{
				if((ck_bit&0x01) !=0)
					nVal++;
				
				ck_bit >>= 1;
			}
		}
		
		// Every set bit in the scanned bytes counts; with duration 100 and 97 set bits this gives
		// 97, which becomes 100.
		int ret = nVal * 100 /duration;
		if(ret<0)
			ret=0;
		if(ret >95)
			ret = 100;	//95% 초과는 완료로 처리
		
		Log(String.format("getLMSPercent[%d] duration[%d]",ret,duration));
		return ret;
	}
	
	/**
	 * SCORM의 SUSPEND DATA 와 비슷한 용도
	 * @return		시청 구간 문자열 (시작:종료,시작:종료...)
	 */
	@Override
	public String getLMSSections()
	{
		if(duration==0)
			return "";
		
		if(getLMSPercent() == 100)
		{
			//진도 100인 경우 콘텐츠 전체를 시청 구간으로 처리
			return String.format("0:%d", duration);
		}
		
		int nlen = duration / 8 + 1;
		String sectionString = "";
		
		int nSeconds = 0;
		int nLastFlag = 0;
		int nCurrFlag = 0;
		for(int i=0;i<nlen;i++)
		{
			byte ck_bit = lms_buff[i];
			
			for(int b=0;b<8;b++)
			{
				nCurrFlag = ck_bit&0x01;
				
				// A change from 0 to 1 opens a section at this second, and a change from 1 to 0
				// closes it at the previous second; seconds 0-4 and 10-12 give "0:4,10:12,".
				if(nCurrFlag != nLastFlag)	//앞과 플래그가 다른 경우
				{
					nLastFlag = nCurrFlag;
					if(nCurrFlag == 1)
					{
						//시작 구간 : 현재꺼는 시작(:)
						sectionString += String.format("%d:",nSeconds);
					}
					else
					{
						//종료 구간 : 현재는 종료(,)
						sectionString += String.format("%d,",nSeconds-1);
					}
				}
				ck_bit>>=1;
				nSeconds++;
			}
		}
		
		// A trailing ":" means the last run lasted to the end of the scan, so it is closed with
		// duration.
		if(sectionString.endsWith(","))
			sectionString = sectionString.substring(0, sectionString.length()-1);
		else if(sectionString.endsWith(":"))
			sectionString += String.format("%d",duration);
		
		Log(String.format("getLMSSections : %s", sectionString));
		
		return sectionString;
	}
	
	/**
	 * 수강구간이 background로 오는 경우 처리
	 * @param sections	사이 구간
	 */
	@Override
	public void setLMSSections(String sections)
	{
		// Shorter than "0:1" is treated as no data; each comma-separated token must hold two
		// integers split by ":".
		if(sections.length() >= 3)
		{
			Log(String.format("setLMSSections : %s", sections));			
			int nStart,nEnd;
			StringTokenizer st1 = new StringTokenizer(sections, ",");
			
			while(st1.hasMoreElements())
			{
				StringTokenizer st2 = new StringTokenizer(st1.nextToken(), ":");
				nStart = Integer.valueOf(st2.nextToken());
				nEnd = Integer.valueOf(st2.nextToken());
				
				// Both ends are inclusive.
				for(int i=nStart;i<=nEnd;i++)
				{
					setLMSInfo(i,false);	//구간 설정
				}
			}
		}
	}
	
	/**
	 * 이어보기 위치 리턴
	 * return 이어보기 위치 (초 단위)
	 */
	public int getResumePoint()
	{
		int percent = getLMSPercent();
		
		//백분율이 초기화 되지 않았거나 100인경우 0 처리
		if(percent == 0 || percent == 100 )
			return 0;
		
		int nlen = duration / 8 + 1;
		int nSecond = 0;
		byte ck_bit;
		
		for(int i=0;i<nlen;i++)
		{
			ck_bit = lms_buff[i];
			for(int b=0;b<8;b++)
			{
				// Returns at the first unwatched second, backed off 3 seconds: a gap at 50 gives
				// 47, a gap at 2 gives 0.
				if((ck_bit & 0x01)==0)
				{
					Log(String.format("getResumePoint : %d", nSecond));
					if(nSecond>3)
						return nSecond-3;	//미시청 지점 3초 앞부터 재개
					else
						return 0;
				}
				nSecond++;
				ck_bit >>=1;
			}
		}
		
		return 0;
	}
	
	/**
	 * 진도 정보 전송 후 처리 결과 읽어오기
	 */
	@Override
    public String sendLMSInfo(String url, String user_id, String content_info)
    {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	    String currentTime = sdf.format(new Date());
	    
	    String sections = getLMSSections();
		int percent = getLMSPercent();
		
		// Nothing is sent until at least one second counts toward the percentage.
		if(percent == 0)
			return "";
		
		// Only user_id is URL-encoded; content_info is appended to url as given.
		String httpUrl = String.format("%s%s&user_id=%s&pdate=%s&psections=%s&ppercent=%d",
				url,
				content_info,
				URLEncoder.encode(user_id),
				currentTime,
				sections,
				percent);
		
		Log(String.format("sendLMSInfo : %s", httpUrl.replace(url, "")));

        HttpGet method = new HttpGet(httpUrl);
        BasicResponseHandler myHandler = new BasicResponseHandler();
        HttpResponse response = null;
        
        HttpClient httpClient = new DefaultHttpClient();
        try
        {
	        response = httpClient.execute(method);
		}
        catch (ClientProtocolException e)
        {
			e.printStackTrace();
			// Each exit path shuts down the client's connection manager, the later ones through
			// finally.
			httpClient.getConnectionManager().shutdown();
			return "";
		}
        catch (IOException e)
        {
			e.printStackTrace();
			httpClient.getConnectionManager().shutdown();
			return "";
		}
        
        try
        {
        	return myHandler.handleResponse(response);
		}
        catch (HttpResponseException e)
        {
			e.printStackTrace();
			return "";
		}
        catch (IOException e)
        {
			e.printStackTrace();
			return "";
		}
        finally
        {
			httpClient.getConnectionManager().shutdown();
		}
    }
}
