/*
 * Scrambles a string reversibly and packs it for a URL. encrypt shifts each character down by
 * three, reverses each half, Base64-encodes the UTF-8 bytes and URL-encodes the result. decrypt
 * undoes the shift and the reversal on the characters as given, without URL or Base64 decoding.
 */
package code.inka.co.kr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Cryptograph
{
	public final static String TAG = "Cryptograph";

	public static String encrypt(String str) throws UnsupportedEncodingException
	{
		char[] cinput = str.toCharArray();

		cinput = encryptCaesarCipher(cinput, str.length());	  
		cinput = encryptShuffleIndex(cinput, str.length());
		
		byte[] input = new String(cinput).getBytes("UTF-8");
		byte[] encrypted = Encrypt.encodeBase64(input);

		String ret_str = null;
		try
		{
			ret_str = new String(encrypted, "UTF8").replace("+", "%2B");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// This encoder also escapes '%', so a '+' first turned into %2B leaves as %252B.
		return URLEncoder.encode(ret_str);
	}
	
	/**
	 * Reverses the first length/2 and the last length/2 characters in place, and the middle one of
	 * an odd length stays put. For length 7 it swaps 0 with 2 and 4 with 6, since round(3.5) is 4.
	 */
	private static char[] encryptShuffleIndex(char[] str, int length)
	{
		char temp = 0;  
		for ( int i = 0; i < (length/4); i++) 
		{  
			temp = str[i];  
			str[i] = str[(length/2) - 1 - i];  
			str[(length/2) - 1 - i] = temp; 
			
			temp = str[(int) Math.round((double)length/2) + i];  
			str[(int) Math.round((double)length/2) + i] = str[length - 1 - i];  
			str[length - 1 - i] = temp;  
		}		
		return str;
	}	
	
	private static char[] encryptCaesarCipher(char[] str, int length)
	{		
		for ( int i = 0; i < length; i++) 
		{  
			// char arithmetic wraps, so a value of 1 becomes 0xFFFE, and adding three in
			// decryptCaesarCipher restores it.
			str[i] -= 3;  			 
		}		
		return str;
	}
	
	public static String decrypt(String str)
	{
		char[] input = str.toCharArray();
	
		input = decryptShuffleIndex(input, str.length());
		input = decryptCaesarCipher(input, str.length());
		
		return new String(input);
	}	
	
	private static char[] decryptShuffleIndex(char[] str, int length)
	{
		char temp = 0;  
		for ( int i = 0; i < (length/4); i++) 
		{  
			temp = str[i];  
			str[i] = str[(length/2) - 1 - i];  
			str[(length/2) - 1 - i] = temp; 
			
			temp = str[(int) Math.round((double)length/2) + i];  
			str[(int) Math.round((double)length/2) + i] = str[length - 1 - i];  
			str[length - 1 - i] = temp;  
		}		
		return str;
	}	
	
	private static char[] decryptCaesarCipher(char[] str, int length)
	{		
		for ( int i = 0; i < length; i++) 
		{
			str[i] += 3;  
		}		
		return str;
	}
	
}
