/*
 * Holds static native methods and three int error codes, with no Java logic and no library loading
 * of its own.
 */
package com.privofen.ncg2.pelvelia;

public class NCG2Filter {
	/**
	 * These hex literals are above 0x7fffffff, so as Java ints all three codes are negative.
	 */
	public static final int NCGERR_INVALID_TIME = 0xf1000001;
	public static final int NCGERR_NETWORK_FAULT = 0xf1000002;
	public static final int NCGERR_NO_FILE_IN_URL = 0xf1000003;

	private static final String TAG = "NCG2Filter";
    
    public native static int initialize(String file_path, String key_server_url, String subID);
    public native static int uninitialize();
    public native static void setCurrentTime(String curTime);
    public native static void setOrderID(String order_id);

}
