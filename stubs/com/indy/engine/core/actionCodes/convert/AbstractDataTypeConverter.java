/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.engine.core.actionCodes.convert;

import com.semarchy.xdi.engine.common.exceptions.EngineExceptionI;

/**
 * Base of the engine's data type converters: maps type names to codes, and gives the parsers and
 * the printer of the values of those types.
 */
public abstract class AbstractDataTypeConverter {

	public abstract int getDataType(String typeName);

	public abstract ParserProvider getParserProvider();

	public abstract Unparser getUnparser() throws EngineExceptionI;
}
