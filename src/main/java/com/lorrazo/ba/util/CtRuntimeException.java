package com.lorrazo.ba.util;

/**
 * Unchecked error of the framework; its message is what the user is shown.
 */
public class CtRuntimeException extends RuntimeException {
	public CtRuntimeException(String message) {
		super(message);
	}

	public CtRuntimeException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
