/*
 * Base checked exception for this SDK, which can carry a native error code; the constructors that
 * take no code leave getErrorCode at -1, and both subclasses forward to these constructors.
 */
package com.privofen.ncg.player;

public class Ncg2Exception extends Exception {
	private static final long serialVersionUID = 1L;
	protected int mErrorCode = -1;
	
	public Ncg2Exception() {
		super();
	}
	
	public Ncg2Exception(String errmsg) {
		super(errmsg);
	}

	public Ncg2Exception(String errmsg, int errorCode) {
		super(errmsg);
		mErrorCode = errorCode;
	}
	
	public Ncg2Exception(String detailMessage, Throwable t) {
		super(detailMessage, t);
	}
	
	public Ncg2Exception(Throwable t) {
		super(t);
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
}
