/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.engine.core;

/**
 * Entry point to the engine's shared utilities.
 */
public final class UtilsService {
	private static final XmlUtils XML_UTILS = new XmlUtils();

	private UtilsService() {
	}

	public static XmlUtils getXmlUtils() {
		return XML_UTILS;
	}
}
