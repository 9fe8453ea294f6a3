/*
 * Ncg2Exception subtype that NcgFile.open throws when the path is not NCG content, letting callers
 * tell plain files from other failures; each constructor forwards to the parent's.
 */
package com.privofen.ncg.player;

public class Ncg2InvalidNcgFileException extends Ncg2Exception {

	private static final long serialVersionUID = 1L;

	public Ncg2InvalidNcgFileException(Throwable t) {
		super(t);
	}

	public Ncg2InvalidNcgFileException(String detailMessage, Throwable t) {
		super(detailMessage, t);
	}

	public Ncg2InvalidNcgFileException(String errmsg) {
		super(errmsg);
	}

	public Ncg2InvalidNcgFileException(String errmsg, int errorCode) {
		super(errmsg, errorCode);
	}

	public Ncg2InvalidNcgFileException() {
		super();
	}

}
