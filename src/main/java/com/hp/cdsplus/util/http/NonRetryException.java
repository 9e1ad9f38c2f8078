/*
 * Checked exception built from a message, a cause or both; the message-only form adds a new
 * Throwable as its cause.
 */
package com.hp.cdsplus.util.http;

public class NonRetryException extends Exception {
	
	private static final long serialVersionUID = 1L;   
	
	public NonRetryException(Throwable t) {
		super(t);
	}
	
	public NonRetryException(String message, Throwable t) {
		super(message, t);
	}
	
	public NonRetryException(String message) {
		super(message,new Throwable().fillInStackTrace());
	}
}
