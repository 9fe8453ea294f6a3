/*
 * Callback passed to NCG_DownloadLicense that sends an HTTP request and reports its status and
 * error messages.
 */
package com.privofen.ncg.jni;

/**
 * HttpRequest JNI CallBack Interface
 */
public interface HttpRequestJniCallback {

    public int getStatusCode();

    public String getLastErrorMsg();

    public String getStatusMsg();

    public String sendRequest(String strUrl, String strParams);
}
