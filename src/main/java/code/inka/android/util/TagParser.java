package code.inka.android.util;

/**
 * XML 태그를 쉽게 파싱하기위한 클래스
 *
 * <br><br>예 1>
 * <br>msg = <br/>
 * <br>    <tag1>AAAA</tag1><tag1>BBBB</tag1><tag1/>
 * <br>    <tag2>CCC</tag2><tag2>DDD</tag2><tag2/>
 * <br>    <tag1>CCCC</tag1><tag1>DDDD</tag1>
 * <br>
 * <br>parserTag(msg,"tag1"); //result="AAAA";</br>
 * <br>예 2>
 * <br>msg =
 * <br>    <a href="http://www.bbbb.example">메뉴</a>
 * <br>    <a href="http://www.cccc.example">메뉴</a>
 * <br>parserAttr(msg,"a","href"); //result="http://www.bbbb.example";</br>
 *
 */
public class TagParser {
	/**
	 * XML 태그 문자열에서 'tag'로 지정된 태그의 Value 값(태그 사이의 문자열)을 반환한다.
	 * @param msg XML 문자열
	 * @param tag XML 태그
	 * @return tag Value
	 */
	public final static String parserTag(String msg,String tag)
	{
		// Stays null when the tag or its closing "</tag>" is missing. Only the first opening tag
		// is used.
		String result = null;

		int nStart;
		int nEnd;
		int nStartEnd;
		nStart=msg.indexOf("<"+tag);
		if(nStart>=0)
		{
			nStartEnd=msg.indexOf(">", nStart+tag.length()+1);
			nEnd=msg.indexOf("</"+tag+">", nStartEnd);
			if(nEnd>=0)
			{
				// An empty element such as "<tag1></tag1>" closes right after its 6-character
				// opening: nStart 0 + 4 + 2 = 6.
				if(nStart+tag.length()+2==nEnd) result="";
				else
                {
                    // This is the text between the opening '>' and the close. For example,
                    // "<tag1>AAAA</tag1>" gives substring(6, 10) = "AAAA".
                    result = msg.substring(nStartEnd+1, nEnd);
                }
			}
		}

		return result;
	}
	
	/**
	 * XML 태그 문자열에서 'attr'로 지정된 속성(attribute)의 Value 값을 반환한다.
	 * @param msg XML 문자열
	 * @param attr XML 태그 속성
	 * @return attr Value
	 */
	public final static String parserAttr(String msg,String attr)
	{
		String result = null;

		int nStart;
		int nEnd;
		int nStartEnd;
		int nAddLen=1;
		// Tries attr="…" first, then attr='…', then a bare attr=. nAddLen 1 steps over the '='.
		nStart=msg.indexOf(attr+"=\"");
		if(nStart<0)
        {
            nStart=msg.indexOf(attr+"='");
            if(nStart<0)
            {
                nStart=msg.indexOf(attr+"=");
                if(nStart<0) return result;
            }
        }
		nStartEnd=msg.indexOf(">", nStart+attr.length()+nAddLen);

        // no closing '>': search up to the end of the message
        if(nStartEnd==-1)
            nStartEnd=msg.length();

        // The separators are checked in this order, and the first one found before the tag's '>'
        // wins. The search starts one past the value's first character, so an opening quote is
        // never taken as the end. For example, href="x" y gives value start 6, end 7, value "x".
        String separate[] = {"\" ","' ","\"","'"," ",">"};
        nEnd=-1;
        for(int i=0;i<separate.length;i++)
        {
            nEnd=msg.indexOf(separate[i], nStart+attr.length()+nAddLen+1);
            if(nEnd!=-1 && nStartEnd>=nEnd)
            {
                // a quoted value starts one character later, after its quote
                if(msg.charAt(nStart+attr.length()+1)=='"' || msg.charAt(nStart+attr.length()+1)=='\'')
                    nAddLen=2;
                break;
            }
        }

		if(nEnd>=0)
		{
			// For example, a="" y has value start 3 equal to end 3, which gives "".
			if(nStart+attr.length()+nAddLen==nEnd) result="";
			else
            {
                result = msg.substring(nStart+attr.length()+nAddLen, nEnd);
                // 값을 감싼 따옴표 제거
                if(result.startsWith("'") && result.endsWith("'"))
                    result = result.substring(1, result.length()-1);
                else if(result.startsWith("\"") && result.endsWith("\""))
                    result = result.substring(1, result.length()-1);
            }
		}

		return result;
	}
	/**
	 * XML 태그 문자열에서 tag로 지정된 태그에서 'attr'로 지정된 속성(attribute)의 Value 값을 반환한다.
	 * @param msg XML 문자열
	 * @param tag XML 태그
	 * @param attr XML 태그 속성
	 * @return attr Value
	 */
	public final static String parserAttr(String msg,String tag,String attr)
	{
		String result = null;

		int nStart;
		nStart=msg.indexOf("<"+tag);
		if(nStart<0) return result;
		else
		{
			int nStartEnd=msg.indexOf(">", nStart+tag.length()+1);
			if(nStartEnd<0) return result;
			// Only the inside of the first matching opening tag is searched. For example, <a
			// href="x"> gives ` href="x"`.
			String tagMsg=msg.substring(nStart+tag.length()+1,nStartEnd);

			result = parserAttr(tagMsg,attr);
		}

		return result;
	}
}
