/*
 * Unchecked exception carrying a message and its cause; callers need not declare it.
 */
package com.garvalio.framework.exception;

public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
