/*
 * Checked exception HttpUtils throws for HTTP 5xx responses, failed connections and stream read
 * errors.
 */
package com.hp.cdsplus.util.http;

public class HttpRetryException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpRetryException(Throwable t) {
		super(t);
	}

	public HttpRetryException(String message, Throwable t) {
		super(message, t);
	}

	/**
	 * The new Throwable cause records where this exception was built.
	 */
	public HttpRetryException(String message) {
		super(message, new Throwable().fillInStackTrace());
	}
}
