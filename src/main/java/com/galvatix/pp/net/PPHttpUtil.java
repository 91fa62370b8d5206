/*
 * Converts between query strings and PPHttpParameter lists without any percent-encoding, and
 * decodes %XX-encoded form strings as UTF-8.
 */
package com.galvatix.pp.net;

import com.bean.PPHttpParameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PPHttpUtil {

	public static List<PPHttpParameter> getQueryParameters(String queryString) {

		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		// 去掉？字符
		if (queryString != null && queryString.startsWith("?")) {
			queryString = queryString.substring(1);
		}
		if (queryString != null && !queryString.equals("")) {
			// e.g. "?a=1&b=&c" gives [a="1", b=""]; c has no "=" and is skipped. The split limit
			// of 2 makes "x=y=z" into name x with value "y=z".
			String[] sArr = queryString.split("&");
			for (String s : sArr) {
				if (s != null && !s.equals("")) {
					if (s.indexOf("=") > -1) {
						String[] pAndV = s.split("=", 2);
						// "name=" 时没有值部分
						String value = pAndV.length > 1 ? pAndV[1] : "";
						list.add(new PPHttpParameter(pAndV[0], value));
					}
				}
			}
		}
		return list;
	}

	/**
	 * e.g. [a=1, b=2] gives "a=1&b=2". An empty list gives "" and a null list gives null; names
	 * and values are not encoded.
	 */
	public static String getQueryString(List<PPHttpParameter> params) {

		if (params!=null) {
			StringBuffer queryString = new StringBuffer();
			for (int i = 0; i < params.size(); i++) {
				queryString.append(params.get(i).getName());
				queryString.append("=");
				queryString.append(params.get(i).getValue());
				if (i != params.size() - 1) {
					queryString.append("&");
				}
			}
			return queryString.toString();
		}
		return null;
	}

	
	//解码URL编码（%XX）的字符串，按UTF-8还原
	public static String formParamDecode(String formString)
	{
		String returnValue = "";
		
		
		// First pass: counts output bytes, each %XX triple counting as one, so that the array is
		// exactly sized. For "a%C3%A9" the count is 3.
		int nCount = 0;
		int i = 0;
		for(i=0;i<formString.length();i++)
		{
			if(formString.charAt(i)=='%')
			{
				i=i+2;
			}
			nCount++;
		}

		byte[] sb = new byte[nCount];
		
		for(i=0,nCount=0;i<formString.length();i++)
		{
			if(formString.charAt(i)=='%')
			{
				char c1 = formString.charAt(i+1);
				char c2 = formString.charAt(i+2);
				// The two characters after '%' are parsed as hex. A '%' with fewer than two
				// characters after it throws StringIndexOutOfBoundsException.
				int iByte = Integer.valueOf(""+c1+c2,16);
				sb[nCount]=((byte)iByte);
				i=i+2;
			}
			else
			{
				// Other characters are cast straight to a byte, which keeps only the low 8 bits;
				// '+' is kept as it is, not turned into a space.
				sb[nCount]=((byte)formString.charAt(i));
			}
			nCount++;
		}
						
		try {
			// Decodes the collected bytes as UTF-8; for "a%C3%A9" the bytes 61 C3 A9 become "aé".
			returnValue=new String(sb,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return returnValue;
	}
}
