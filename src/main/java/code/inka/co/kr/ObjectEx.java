package code.inka.co.kr;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class ObjectEx
{
	/**
	 * Debug output is on unless the constructor is given false.
	 */
	protected boolean	_isShowDebugMsg	= true;
	protected String	_log_tag	= null;

	public ObjectEx()
	{
	}

	public ObjectEx(boolean bShowDebugMsg)
	{
		_isShowDebugMsg = bShowDebugMsg;
	}

	protected void Log(String msg)
	{
		if (_isShowDebugMsg)
		{
			// The tag is worked out once from the first caller's class and then reused, so later
			// callers from subclasses log under the same tag.
			if(_log_tag == null)
			{
				StackTraceElement[] stackTraceElements = (new Throwable())
					.getStackTrace();
				_log_tag = stackTraceElements[1].getClassName();

				if(_log_tag.lastIndexOf('.') > 0)
					_log_tag = _log_tag.substring(_log_tag.lastIndexOf('.') + 1);
				
				// For example, "Outer$Inner" becomes "Outer.Inner".
				_log_tag = _log_tag.replace('$', '.'); //inner class 처리
			}
			Log.d(_log_tag, String.format("%s", msg));
		}
	}

	/***
	 * 현재 수행중인 메소드이름(getCurrentMethodName())은 printStackTrace()를 사용하여 추출하지만
	 * 처리가 빠르지 않아서 꼭 필요한 경우만 사용한다.
	 * 
	 * @return 현재 수행중인 메소드명
	 */
	protected String getCurrentMethodName()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		(new Throwable()).printStackTrace(pw);
		pw.flush();
		String stackTrace = baos.toString();
		pw.close();
		StringTokenizer tok = new StringTokenizer(stackTrace, "\n");
		// first line is this method
		tok.nextToken();
		// second line is the method that called this method
		tok.nextToken();
		// The third stack line belongs to the caller of the method that called this one.
		String methodLine = tok.nextToken();
		// Splitting "at a.B.m(File.java)" on space, '<' and '(' gives "at" first and then "a.B.m".
		StringTokenizer mtok = new StringTokenizer(methodLine.trim(), " <(");
		// this part is method type preceded with "at"
		Object result = mtok.nextToken();
		// this should be the method we really want
		result = mtok.nextToken();
		return (String)result;
	}

}
