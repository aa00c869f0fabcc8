package com.torrimex.avro.reader;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of this package, read from its messages.properties; the other packages'
 * Messages look their own bundles up through {@link #getString(ResourceBundle, String)}.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.torrimex.avro.reader.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		return getString(RESOURCE_BUNDLE, key);
	}

	/**
	 * The text of the key in the bundle, or !key! where the bundle lacks it.
	 */
	public static String getString(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
