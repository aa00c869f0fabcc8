/*
 * Stand-in for the host engine's interface of the same name, which no registry serves. Written
 * from this project's callers only.
 */
package com.indy.engine.core.actionCodes.convert;

/**
 * Gives the parser of a data type, by name or by code.
 */
public interface ParserProvider {
	AbstractParser getParser(String typeName);

	AbstractParser getParser(int type);
}
