/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.semarchy.xdi.engine.common.exceptions;

/**
 * The engine's checked exception.
 */
public class EngineExceptionI extends Exception {
	private static final long serialVersionUID = 1L;

	public EngineExceptionI(String message, Throwable cause) {
		super(message, cause);
	}
}
