/*
 * Stand-in for the host engine's interface of the same name, which no registry serves. Written
 * from this project's callers only.
 */
package com.indy.runtime.hierarchy;

/**
 * Converts the values of typed elements to XML text, and element names to type codes.
 */
public interface IXMLConverter {
	String printData(int type, Object data);

	int getTypeCode(String typeName);
}
