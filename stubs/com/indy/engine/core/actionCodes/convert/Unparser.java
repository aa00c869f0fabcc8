/*
 * Stand-in for the host engine's interface of the same name, which no registry serves. Written
 * from this project's callers only.
 */
package com.indy.engine.core.actionCodes.convert;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Prints values as the text of their XML Schema data type; targetType is the code of that type.
 */
public interface Unparser {
	String printBoolean(boolean b, int targetType);

	String printDateTime(Calendar cal, int targetType);

	String printDecimal(BigDecimal dec, int targetType);

	String printDouble(Double value, int targetType);

	String printFloat(Float value, int targetType);

	String printString(String text, int targetType);

	String printBytes(byte[] bytes, int targetType);
}
