/*
 * Loads three native libraries and starts a native core with device and storage details, then
 * forwards a small set of file operations to it. init must succeed before the other methods, since
 * they only call the private natives.
 */
package com.privofen.ncg.jni;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import util.inka.co.kr.InkaUtil;

public class NCG_Core_Low {
	
	/**
	 * The libraries are loaded before any native call so the private natives can resolve. The
	 * result stays -1 only if an InkaUtil helper throws UnsupportedEncodingException; in that case
	 * ncg2_core_init never runs. Errors thrown by loadLibrary are not caught here.
	 */
	public int init(Context context) {
		
		InkaUtil.loadLibrary(context, "stlport_shared");
		InkaUtil.loadLibrary(context, "NCG2_Core_Low");
		InkaUtil.loadLibrary(context, "NCG2_Core_Low_Demo");			
		int result = -1;
		
		try {
		
			String szDeviceID = InkaUtil.getDeviceID(context);
			String szDeviceModel = InkaUtil.getDeviceModel();
			String szFilePath = InkaUtil.getFilePath(context);
			
			result = ncg2_core_init(szDeviceID, szDeviceModel, szFilePath);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void release() {
		ncg2_core_release();
	}
	
	public int decrypt_file(String filepath) {
		return ncg2_core_decrypt_file(filepath);
	}

	public boolean is_ncg_file(String filepath) {
		return ncg2_core_is_ncg_file(filepath);
	}

	public boolean license_delete(String filepath) {
		return ncg2_core_license_delete(filepath);
	}
	
	public void decrypt_test(){
		ncg2_core_decrypt_test();
	}
	

	private native int ncg2_core_init(String deviceId, String deviceModel, String filePath);

	private native void ncg2_core_release();

	private native int ncg2_core_decrypt_file(String filepath);

	private native boolean ncg2_core_is_ncg_file(String filepath);

	private native boolean ncg2_core_license_delete(String filepath);
	
	private native void ncg2_core_decrypt_test();

}
