package com.privofen.ncg.jni;

// NCG Notification Listener
public interface OnNcgNotificationListener
{		
	/**
	 * Receives the msg.what code that native code passed to NCG_Core.OnNotification, on the
	 * handler's thread.
	 */
	public void OnNcgNotification(int msg);
}
