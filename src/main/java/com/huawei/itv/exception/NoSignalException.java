/*
 * Checked exception with no state of its own; each of its four constructors passes message and
 * cause unchanged to Exception.
 */
package com.huawei.itv.exception;

public class NoSignalException extends Exception {
	
	private static final long serialVersionUID = 7852770616331958693L;
	
	public NoSignalException() {
		super();
	}

	public NoSignalException(String detailMessage) {
		super(detailMessage);
	}

	public NoSignalException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoSignalException(Throwable throwable) {
		super(throwable);
	}

}
