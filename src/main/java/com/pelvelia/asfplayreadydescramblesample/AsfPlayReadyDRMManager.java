/*
 * Loads the native library once, when the class is first used, and exposes its entry points as
 * instance methods that have no Java bodies.
 */
package com.pelvelia.asfplayreadydescramblesample;

public class AsfPlayReadyDRMManager {
	private static final String TAG = "AsfPlayReadyDrmManager";

	static {
		System.loadLibrary("asfprdyINKA");
	}

	public native int initDRMManager(String path);
	public native boolean playready_init(String data_path);
	public native boolean playready_initCheck();
	public native boolean playready_read();
	public native boolean playready_deinit();
}
