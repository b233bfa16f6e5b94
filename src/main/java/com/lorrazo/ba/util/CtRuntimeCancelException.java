package com.lorrazo.ba.util;

/**
 * Marks a canceled operation; returned as a task result rather than thrown.
 */
public class CtRuntimeCancelException extends CtRuntimeException {
	public CtRuntimeCancelException() {
		super("操作已取消");
	}
}
