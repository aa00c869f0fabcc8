package com.torrimex.avro.writer;

import java.util.ResourceBundle;

/**
 * Externalized strings of this package, read from its messages.properties.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.torrimex.avro.writer.messages"); //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key) {
		return com.torrimex.avro.reader.Messages.getString(RESOURCE_BUNDLE, key);
	}
}
