/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.engine.actionCodes.utils;

import com.indy.engine.core.actionCodes.convert.AbstractDataTypeConverter;
import com.indy.engine.core.actionCodes.convert.AbstractParser;
import com.indy.engine.core.actionCodes.convert.ParserProvider;
import com.indy.engine.core.actionCodes.convert.Unparser;
import com.semarchy.xdi.engine.common.exceptions.EngineExceptionI;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;
import java.util.function.Function;

import javax.xml.bind.DatatypeConverter;

/**
 * The XML Schema data types known to the engine, with their codes, parsers and printer.
 */
public class XmlDataTypeProvider {
	private static final int DATETIME = 1;
	private static final int DATE = 2;
	private static final int TIME = 3;

	private static final Map<String, Integer> TYPES = Map.of("dateTime", DATETIME, "date", DATE, "time", TIME, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"boolean", 4, "double", 5, "decimal", 6, "base64Binary", 7, "float", 10, "string", 11, "int", 13); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private static final Map<Integer, AbstractParser> PARSERS = Map.of(DATETIME, parser(DatatypeConverter::parseDateTime),
			DATE, parser(DatatypeConverter::parseDate), TIME, parser(DatatypeConverter::parseTime), 4, parser(DatatypeConverter::parseBoolean),
			5, parser(DatatypeConverter::parseDouble), 6, parser(DatatypeConverter::parseDecimal), 7, parser(DatatypeConverter::parseBase64Binary),
			10, parser(DatatypeConverter::parseFloat), 11, parser(DatatypeConverter::parseString), 13, parser(DatatypeConverter::parseInt));

	private static AbstractParser parser(Function<String, Object> parse) {
		return new AbstractParser() {
			@Override
			public Object parse(String text) throws EngineExceptionI {
				try {
					return parse.apply(text);
				} catch (RuntimeException e) {
					throw new EngineExceptionI(text, e);
				}
			}
		};
	}

	/** The code of an XML Schema data type name, -1 for an unknown name. */
	public int getDataType(String xmlTypeName) {
		return TYPES.getOrDefault(xmlTypeName, -1);
	}

	/**
	 * Prints values as XML Schema text.
	 */
	public static class DefaultXmlConverter implements Unparser {

		public DefaultXmlConverter(AbstractDataTypeConverter converter) {
		}

		@Override
		public String printBoolean(boolean b, int targetType) {
			return DatatypeConverter.printBoolean(b);
		}

		@Override
		public String printDateTime(Calendar cal, int targetType) {
			switch (targetType) {
			case DATE:
				return DatatypeConverter.printDate(cal);
			case TIME:
				return DatatypeConverter.printTime(cal);
			default:
				return DatatypeConverter.printDateTime(cal);
			}
		}

		@Override
		public String printDecimal(BigDecimal dec, int targetType) {
			return DatatypeConverter.printDecimal(dec);
		}

		@Override
		public String printDouble(Double value, int targetType) {
			return DatatypeConverter.printDouble(value);
		}

		@Override
		public String printFloat(Float value, int targetType) {
			return DatatypeConverter.printFloat(value);
		}

		@Override
		public String printString(String text, int targetType) {
			return DatatypeConverter.printString(text);
		}

		@Override
		public String printBytes(byte[] bytes, int targetType) {
			return DatatypeConverter.printBase64Binary(bytes);
		}
	}

	/**
	 * Gives the parser of each XML Schema data type; a name goes through the converter's code.
	 */
	public static class DefaultXmlParserProvider implements ParserProvider {
		private final AbstractDataTypeConverter converter;

		public DefaultXmlParserProvider(AbstractDataTypeConverter converter) {
			this.converter = converter;
		}

		@Override
		public AbstractParser getParser(String typeName) {
			return getParser(converter.getDataType(typeName));
		}

		/** The parser of that XML data type, null for an unknown code. */
		@Override
		public AbstractParser getParser(int type) {
			return PARSERS.get(type);
		}
	}
}
