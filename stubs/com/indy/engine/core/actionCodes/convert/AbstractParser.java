/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.engine.core.actionCodes.convert;

import com.semarchy.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * Parses the text of one XML data type into its value.
 */
public abstract class AbstractParser {

	public abstract Object parse(String text) throws EngineExceptionI;
}
