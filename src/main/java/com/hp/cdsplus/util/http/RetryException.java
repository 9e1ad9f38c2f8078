/*
 * Checked exception built from a message, a cause or both; the message-only form adds a new
 * Throwable as its cause.
 */
package com.hp.cdsplus.util.http;

public class RetryException extends Exception {
	
	private static final long serialVersionUID = 1L;  
	
	public RetryException(Throwable t) {
		super(t);
	}
	public RetryException(String message, Throwable t) {
		super(message, t);
	}
	
	public RetryException(String message) {
		super(message,new Throwable().fillInStackTrace());
	}
}
