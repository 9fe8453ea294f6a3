/*
 * Ncg2Exception subtype that getLicenseInfo and NcgFile.open throw when the license check fails,
 * so callers can catch it separately; each constructor forwards to the parent's.
 */
package com.privofen.ncg.player;

public class Ncg2InvalidLicenseException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2InvalidLicenseException(Throwable t) {
		super(t);
	}

	public Ncg2InvalidLicenseException(String detailMessage, Throwable t) {
		super(detailMessage, t);
	}

	public Ncg2InvalidLicenseException(String errmsg) {
		super(errmsg);
	}

	public Ncg2InvalidLicenseException(String errmsg, int errorCode) {
		super(errmsg, errorCode);
	}

	public Ncg2InvalidLicenseException() {
		super();
	}

}
