/*
 * Checked exception HttpUtils throws for HTTP 4xx responses and for XML parse or parser-setup
 * failures.
 */
package com.hp.cdsplus.util.http;

public class HttpNonRetryException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpNonRetryException(Throwable t) {
		super(t);
	}

	public HttpNonRetryException(String message, Throwable t) {
		super(message, t);
	}

	/**
	 * Uses a new Throwable as the cause so the stack trace records where this was built.
	 */
	public HttpNonRetryException(String message) {
		super(message, new Throwable().fillInStackTrace());
	}
}
