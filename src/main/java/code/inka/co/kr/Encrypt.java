/*
 * Supplies Triple DES string encryption, Base64 helpers built on the Android codec, and an MD5 hex
 * digest. TripleDesEncrypt and TripleDesDecrypt each build a fresh key and CBC cipher per call
 * from the same static key bytes and IV.
 */
package code.inka.co.kr;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Encrypt
{
	/**
	 * DESedeKeySpec uses the first 24 bytes of keyData and throws InvalidKeyException when fewer
	 * are given.
	 */
	public static Key generateKey(byte[] keyData) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException
	{
		KeySpec keySpec = new DESedeKeySpec(keyData);
		
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
		return secretKeyFactory.generateSecret(keySpec);
	}	
	
	/**
	 * CBC needs an IV of exactly 8 bytes, one DESede block, and both directions must use the same
	 * one.
	 */
	private final static byte[] myiv = new byte[] {12, 56, 98, 30, 1, 6, 81, 95};  
	// 24-byte DESede key (placeholder)
	private final static byte[] privateKey = new byte[] { 0, 0, 0, 0, 0, 0
	                                             , 0, 0, 0, 0, 0, 0
	                                             , 0, 0, 0, 0, 0, 0
	                                             , 0, 0, 0, 0, 0, 0 };	 
	
	public String TripleDesEncrypt(String str) throws Exception
	{				
		String transformation = "DESede/CBC/PKCS5Padding";		
		 
		IvParameterSpec iv = new IvParameterSpec(myiv);
		Key key = generateKey(privateKey);
		Cipher encrypter = Cipher.getInstance(transformation);		
		encrypter.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] input = str.getBytes("UTF-8");		
		// PKCS5 padding rounds the input up to the next multiple of 8 bytes, adding a whole block
		// when already aligned: 5 bytes give 8, and 8 bytes give 16.
		byte[] encrypted = encrypter.doFinal(input);
		
		// BASE64
		byte[] base64encrypted = encodeBase64(encrypted);

		return new String(base64encrypted, "UTF8").replace("+", "%2B");
	}
	
	public String TripleDesDecrypt(String str) throws Exception
	{
		String transformation = "DESede/CBC/PKCS5Padding";		
		 
		IvParameterSpec iv = new IvParameterSpec(myiv);
		Key key = generateKey(privateKey);		
		Cipher decrypter = Cipher.getInstance(transformation);
		decrypter.init(Cipher.DECRYPT_MODE, key, iv);
		
		byte[] encryptedMsgFromServer = str.getBytes("UTF-8");
		// DEFAULT decoding accepts line breaks that NO_WRAP never writes. doFinal then throws if
		// the decoded length is not a multiple of 8 or the padding is wrong.
		byte[] base64decoded = decodeBase64(encryptedMsgFromServer);

		byte[] decrypted = decrypter.doFinal(base64decoded);
		
		return new String(decrypted, "UTF8");
	}
	
	public static byte[] encodeBase64(byte[] binaryData) {
		return Base64.encode(binaryData, Base64.NO_WRAP);
	}	
	
	public static byte[] decodeBase64(byte[] base64Data) {
		return Base64.decode(base64Data, Base64.DEFAULT);
	}
	
	public String getMd5(String msg)
	{
		return Md5String(msg);
	}
	public static String Md5String(String strInput) 
	{
	    MessageDigest clsMd5 = null;

	    try 
	    {
	        clsMd5 = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        return null;
	    }

	    // getBytes() uses the platform default charset, so non-ASCII input hashes in that
	    // encoding.
	    clsMd5.update(strInput.getBytes());
	    byte[] arrBuf = clsMd5.digest();
	    int iLen = arrBuf.length;
	    StringBuffer clsBuffer = new StringBuffer();

	    for (int i = 0; i < iLen; i++) 
	    {
	    	// Masking turns a byte such as -1 into 255, printed as FF, and the 16 digest bytes
	    	// give 32 uppercase hex digits.
	    	clsBuffer.append(String.format("%02X", arrBuf[i] & 0xFF));
	    	
	    }

	    return clsBuffer.toString();
	}
}
