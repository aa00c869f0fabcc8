/*
 * Maps Avro types and logical types to integer type codes, and converts single Avro values to and
 * from XML text. A type name such as "long" or "bytes_decimal_5_2" is parsed once into an
 * InternalType holding its base AvroType, optional AvroLogicalType, precision, scale and numeric
 * code, then cached both by name and by code. Callers first turn a schema type, a runtime value or
 * a name into an InternalType or code. The code-based printData, parseData, isArrayType and
 * isDataType then look that InternalType up again. printData renders values through
 * DatatypeConverter or FormatHandler, and parseData rebuilds Avro runtime objects such as Utf8,
 * ByteBuffer, EnumSymbol or Fixed.
 */
package com.torrimex.avro.reader.visitor;

import com.indy.runtime.hierarchy.IXMLConverter;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.util.Utf8;

/**
 * A single shared INSTANCE is exposed. Its two caches fill as new type names are resolved, and
 * nothing in this class removes entries.
 */
public class AvroXMLConverter implements IXMLConverter {
	/*
	 * Enumeration of Avro Logical types. Each logical type contains the following values: - XMLDataType: See IXMLConverter
	 */
	public static enum AvroLogicalType {

		/**
		 * Declaration order is part of the type codes: getInternalType(String) adds each
		 * constant's ordinal to the AvroType count, so reordering or inserting constants changes
		 * every logical code.
		 */
		TIMESTAMPMILLIS(1), // Logical timestamp-millis
		DATE(2), // Logical date
		TIMEMILLIS(3), // Logical time-millis
		DECIMAL(6), // Logical decimal
		LOCALTIMESTAMPMILLIS(1), // Logical local-timestamp-millis
		TIMEMICROS(3), // Logical time-micros
		TIMESTAMPMICROS(1), // Logical timestamp-micros
		UUID(11), // Logical uuid
		LOCALTIMESTAMPMICROS(1); // Logical local-timestamp-micros

		/**
		 * Several constants share a code: every timestamp variant maps to 1 and both time variants
		 * map to 3, so this value alone does not tell them apart.
		 */
		int XMLDataType = -1;

		AvroLogicalType(int XMLDataType) {
			this.XMLDataType = XMLDataType;
		}
	}

	/**
	 * Enumeration that contains each avro type isContainer: the type is a container type (@see avro container type) isArray: the type is an array type (@see array) isData: the type is valid as data (i.e: a long,
	 * string...) no array, container are considered data types. realType: the raw type of avro (@see Schema.Type) XMLDataType: See IXMLConverter
	 */
	public static enum AvroType {
		/**
		 * Ordinals here are the type codes of plain types (RECORD is 0, NULL is 15, 16 constants
		 * in all), so the order must stay fixed.
		 */
		RECORD(true, false, Schema.Type.RECORD), ARRAY(true, true, Schema.Type.ARRAY), MAP(true, true, Schema.Type.MAP), ENUM(Schema.Type.ENUM, 11), FIXED(Schema.Type.FIXED,
				7), STRING(Schema.Type.STRING, 11), LONG(Schema.Type.LONG, 5), DOUBLE(Schema.Type.DOUBLE,
						5), FLOAT(Schema.Type.FLOAT, 10), INT(Schema.Type.INT, 13), BOOLEAN(Schema.Type.BOOLEAN,
								4), BYTES(Schema.Type.BYTES, 7), KEY(true, false, null,
										11), INDEX(true, false, null, 11), FIELD(true, false, null), NULL(false, false,
												Schema.Type.NULL);

		public Schema.Type getRealType() {
			return this.realType;
		}

		boolean isContainer;

		public boolean isContainer() {
			return this.isContainer;
		}

		public String getName() {
			return this.name;
		}

		boolean isArray;
		boolean isData;
		String name;
		Schema.Type realType;
		int XMLDataType = -1;

		static Map<String, AvroType> logicals = Collections.synchronizedMap(new HashMap<String, AvroXMLConverter.AvroType>());

		private AvroType(boolean isContainer, boolean isArray, Schema.Type realType, int XMLDataType) {
			this.isContainer = isContainer;
			this.isArray = isArray;
			// A type is data when it has an XML code or is NULL. KEY and INDEX therefore count as
			// data although flagged as containers, while RECORD, ARRAY, MAP and FIELD do not.
			this.isData = XMLDataType != -1 || (realType != null && realType == Schema.Type.NULL);
			// The lowercase constant name is what getInternalType(String) expects as the first "_"
			// part of a type name.
			this.name = this.name().toLowerCase();
			this.realType = realType;
			this.XMLDataType = XMLDataType;
		}

		private AvroType(boolean isContainer, boolean isArray, Schema.Type type) {
			this(isContainer, isArray, type, -1);
		}

		private AvroType() {
			this(false, false, null);
		}

		private AvroType(Schema.Type realType) {
			this(false, false, realType);
		}

		private AvroType(Schema.Type realType, int XMLDataType) {
			this(false, false, realType, XMLDataType);
		}
	}

	/*
	 * Class that contains avro metadata. - avroType (@see AvroType) - avroCode an unique code associated to a type - avroName: the complete name of the field, such as: bytes_decimal_3_4 for a byte
	 * logicaltype decimal with a precision of 3, and a scale of 4 - Scale/Precision: Only applicable to "decimal" types - logicalType: If this type is handled by a logicaltype, this field is set.
	 */
	public static class InternalType {
		public String getName() {
			return this.avroName;
		}

		public int getTypeCode() {
			return this.avroCode;
		}

		public Schema.Type getRealType() {
			return this.avroType.getRealType();
		}

		public AvroType avroType;
		public int avroCode;
		public String avroName;
		public AvroLogicalType logicalType;
		public int scale;
		public int precision;

		public boolean isArray() {
			return this.avroType.isArray;
		}

		public boolean isData() {
			return this.avroType.isData;
		}

		public boolean javaString;

		/**
		 * A logical type's code takes priority, so "long_timestampmillis" yields 1 rather than
		 * LONG's 5.
		 */
		public int getXmlDataType() {
			if (this.logicalType != null) {
				return this.logicalType.XMLDataType;
			}
			return this.avroType.XMLDataType;
		}

		public boolean isContainer() {
			return this.avroType.isContainer;
		}
	}

	/**
	 * A null value passes. Only a non-null value of another class throws, and the handler then
	 * receives the null.
	 */
	private static void checkType(Object data, Class<?> expected, String logicalType) {
		if (data != null && !expected.isInstance(data)) {
			throw new RuntimeException("Impossible to convert: " + data.getClass().getName() + " to " + logicalType);
		}
	}

	public static AvroXMLConverter INSTANCE = new AvroXMLConverter();
	/**
	 * Keyed by the lowercase full type name, such as "bytes_decimal_5_2".
	 */
	Map<String, InternalType> internalTypeCache = Collections.synchronizedMap(new HashMap<String, InternalType>());

	/**
	 * Holds only codes already produced by a name lookup; a code can be resolved here only after
	 * its name has gone through getInternalType(String).
	 */
	Map<Integer, InternalType> internalTypeCodeCache = Collections.synchronizedMap(new HashMap<Integer, InternalType>());

	/**
	 * Returns null for a code not yet registered. getTypeName, printData, parseData, isArrayType
	 * and isDataType then fail with a NullPointerException.
	 */
	public InternalType getInternalType(int _type) {
		return this.internalTypeCodeCache.get(_type);
	}

	public InternalType getInternalType(AvroType _type) {
		return this.getInternalType(_type.getName().toLowerCase());
	}

	public String getTypeName(int type) {
		return this.getInternalType(type).getName();
	}

	/**
	 * A name has up to four "_" parts: base type, logical type, precision and scale. Missing
	 * precision or scale stays -1.
	 */
	private InternalType getInternalType(String _typeName) {
		InternalType it = this.internalTypeCache.get(_typeName);
		if (it != null) {
			return it;
		}
		it = new InternalType();
		String typeName = _typeName.toLowerCase();
		String[] parts = typeName.split("_");
		String avroType = parts[0];
		// An unknown base or logical part makes Enum.valueOf throw IllegalArgumentException, and a
		// non-numeric precision or scale throws NumberFormatException; nothing is cached then.
		it.avroType = AvroType.valueOf(avroType.toUpperCase());
		int index = it.avroType.ordinal();
		int precision = -1;
		int scale = -1;
		if (parts.length > 1) {
			String logicType = parts[1];
			it.logicalType = AvroLogicalType.valueOf(logicType.toUpperCase());
			// A logical code is the 16 AvroType constants plus the logical ordinal, so it depends
			// only on the logical type, not on the base type.
			index = AvroType.values().length + it.logicalType.ordinal();

			if (parts.length > 2) {
				precision = Integer.parseInt(parts[2]);
				if (parts.length > 3) {
					scale = Integer.parseInt(parts[3]);
				}
			}
		}
		it.avroName = typeName;
		it.precision = precision;
		it.scale = scale;
		// For "bytes_decimal_3_4": DECIMAL has ordinal 3, so the index is 19, and the code is
		// 19*1000000 + 3*1000 + 4 = 19003004. A precision or scale of 1000 or more would overlap
		// neighbouring fields.
		if (precision > 0) {
			index *= 1000000;
			index += precision * 1000;
			index += scale;
			it.avroCode = index;
		} else {
			it.avroCode = index;
		}
		// Both caches are written together, so a resolved code can then be found by
		// getInternalType(int).
		this.internalTypeCache.put(it.avroName, it);
		this.internalTypeCodeCache.put(it.avroCode, it);
		return it;
	}

	public int getTypeCode(String typeName) {
		InternalType it = this.getInternalType(typeName);
		return it.getTypeCode();
	}

	/**
	 * Logical types take priority over the base type. Containers, FIELD and NULL fall to default
	 * and print as null. A value of the wrong class fails with ClassCastException at the cast.
	 */
	private String printData(InternalType type, Object data) {
		if (type.logicalType != null) {
			return this.handleLogicalType(type, data);
		}
		switch (type.avroType) {
		case ENUM:
			return ((GenericData.EnumSymbol) data).toString();
		case FIXED:
			return DatatypeConverter.printBase64Binary(((GenericData.Fixed) data).bytes());
		case STRING:
		// KEY and INDEX values print exactly like strings, whether held as Utf8 or as String.
		case KEY:
		case INDEX:
			if (data instanceof Utf8) {
				return data.toString();
			} else {
				return DatatypeConverter.printString((String) data);
			}
		case LONG:
			return DatatypeConverter.printLong((Long) data);
		case DOUBLE:
			return DatatypeConverter.printDouble((Double) data);
		case FLOAT:
			return DatatypeConverter.printFloat((Float) data);
		case INT:
			return DatatypeConverter.printInt((Integer) data);
		case BOOLEAN:
			return DatatypeConverter.printBoolean((Boolean) data);
		case BYTES:
			// The ByteBuffer branch reads only the bytes between position and limit and leaves the
			// caller's buffer position unchanged.
			if (data instanceof ByteBuffer) {
				return DatatypeConverter.printBase64Binary(remainingBytes((ByteBuffer) data));
			} else {
				return DatatypeConverter.printBase64Binary((byte[]) data);
			}
		default:
			return null;
		}
	}

	/**
	 * Routes each logical type to its formatter; null comes back only when no logical type is set.
	 */
	private String handleLogicalType(InternalType type, Object data) {
		if (type.logicalType != null) {
			switch (type.logicalType) {
			case TIMESTAMPMILLIS:
				return this.handleTimestampMillis(data);
			case DATE:
				return this.handleDate(data);
			case TIMEMILLIS:
				return this.handleTimeMillis(data);
			case DECIMAL:
				return this.handleDecimal(type, data);
			case LOCALTIMESTAMPMILLIS:
				return this.handleLocalTimestampMillis(data);
			case TIMEMICROS:
				return this.handleTimeMicros(data);
			case TIMESTAMPMICROS:
				return this.handleTimestampMicros(data);
			case UUID:
				return this.handleUuid(data);
			case LOCALTIMESTAMPMICROS:
				return this.handleLocalTimestampMicros(data);
			default:
				break;

			}
		}
		return null;
	}

	/**
	 * Only String and Utf8 are formatted; any other value, or null, yields null instead of an
	 * exception.
	 */
	private String handleUuid(Object data) {
		String result = null;
		if (data != null) {
			if (data instanceof String) {
				result = DatatypeConverter.printString((String) data);
			} else if (data instanceof Utf8) {
				result = DatatypeConverter.printString(data.toString());
			}
		}
		return result;
	}

	private String handleLocalTimestampMicros(Object data) {
		checkType(data, Long.class, "localtimestamp-micros");
		return FormatHandler.localTimestampMicros((Long) data);
	}

	private String handleLocalTimestampMillis(Object data) {
		checkType(data, Long.class, "localtimestamp-millis");
		return FormatHandler.localTimestampMillis((Long) data);
	}

	private String handleTimestampMicros(Object data) {
		checkType(data, Long.class, "timestamp-micros");
		return FormatHandler.timestampMicros((Long) data);
	}

	private String handleTimeMicros(Object data) {
		checkType(data, Long.class, "time-micros");
		return FormatHandler.timeMicros((Long) data);
	}

	private String handleDecimal(InternalType type, Object data) {
		// Null enters this branch but matches neither array form, so it ends in the generic
		// "error" exception.
		if (data == null || data instanceof ByteBuffer || data instanceof byte[]) {
			byte[] b;
			if (data instanceof ByteBuffer) {
				b = remainingBytes((ByteBuffer) data);
			} else if (data instanceof byte[]) {
				b = (byte[]) data;
			} else {
				throw new RuntimeException("error");
			}
			// BigInteger reads the bytes as a big-endian two's-complement unscaled value. For
			// example, bytes 0x04 0xD2 give 1234, which at scale 2 is 12.34 with precision 4, so a
			// declared precision of 3 throws.
			java.math.BigInteger bi = new java.math.BigInteger(b);
			BigDecimal bd = new BigDecimal(bi, type.scale);
			if (bd.precision() > type.precision) {
				throw new RuntimeException("Error precision: " + bd.precision() + " > " + type.precision);
			}
			return DatatypeConverter.printDecimal(bd);
		}

		throw new RuntimeException("Impossible to convert: " + data.getClass().getName() + " to decimal");
	}

	/**
	 * The bytes between the buffer's position and limit, read without moving the position.
	 */
	private static byte[] remainingBytes(ByteBuffer buffer) {
		byte[] b = new byte[buffer.remaining()];
		// The duplicate shares the content but has its own position, so reading from it leaves the
		// original buffer where it was.
		buffer.duplicate().get(b);
		return b;
	}

	private String handleDate(Object data) {
		checkType(data, Integer.class, "date");
		return FormatHandler.dateFromEpochDays((Integer) data);
	}

	private String handleTimeMillis(Object data) {
		checkType(data, Integer.class, "time-millis");
		return FormatHandler.timeMillis((Integer) data);
	}

	private String handleTimestampMillis(Object data) {
		checkType(data, Long.class, "timestamp-millis");
		return FormatHandler.timestampMillis((Long) data);
	}

	/**
	 * A null value returns null before the code is looked up, so it prints as null even for an
	 * unregistered code.
	 */
	public String printData(int _type, Object data) {
		if (data != null) {
			InternalType type = this.getInternalType(_type);
			return printData(type, data);
		}
		return null;
	}

	/**
	 * The schema supplies the enum and fixed definitions and the string property. A logical type
	 * whose base type does not match throws instead of falling back to the base type.
	 */
	public Object parseData(InternalType type, String data, Schema schema) {
		if (type.logicalType != null) {

			// Logical type handling
			switch (type.logicalType) {
			case TIMESTAMPMILLIS:
				return this.parseTimestampMillis(type, data);
			case DATE:
				return this.parseDate(type, data);
			case TIMEMILLIS:
				return this.parseTimeMillis(type, data);
			case DECIMAL:
				return this.parseDecimal(type, data);
			case LOCALTIMESTAMPMILLIS:
				return this.parseLocalTimestampMillis(type, data);
			case TIMEMICROS:
				return this.parseTimeMicros(type, data);
			case TIMESTAMPMICROS:
				return this.parseTimestampMicros(type, data);
			case UUID:
				return this.parseUuid(type, data);
			case LOCALTIMESTAMPMICROS:
				return this.parseLocalTimestampMicros(type, data);
			default:
				break;

			}
		}
		// INDEX, RECORD, ARRAY, MAP, FIELD and NULL reach default and parse to null, although
		// INDEX values are printed.
		switch (type.avroType) {

		// Complex types
		case ENUM:
			return new GenericData.EnumSymbol(schema, data);
		case FIXED:
			byte[] b = DatatypeConverter.parseBase64Binary(data);
			return new GenericData.Fixed(schema, b);

		// String handling
		case STRING:
		case KEY:
			String str = schema != null ? (String) schema.getObjectProp("avro.java.string") : null; // check if java.string property is specified
			if (str != null && str.equals("String")) {
				return data; // if property found and the value is "String"
			} else {
				// Without the property the value becomes a Utf8 holding the text's UTF-8 bytes.
				Utf8 utf8 = new Utf8();
				utf8.set(data);
				return utf8;
			}

		// Basic types
		case LONG:
			return DatatypeConverter.parseLong(data);
		case DOUBLE:
			return DatatypeConverter.parseDouble(data);
		case FLOAT:
			return DatatypeConverter.parseFloat(data);
		case INT:
			return DatatypeConverter.parseInt(data);
		case BOOLEAN:
			return DatatypeConverter.parseBoolean(data);
		case BYTES:
			// The text is Base64-decoded and wrapped, so the buffer's position is 0 and its limit
			// is the decoded length.
			b = DatatypeConverter.parseBase64Binary(data);
			return ByteBuffer.wrap(b);
		default:
			return null;
		}
	}

	private String parseUuid(InternalType type, String data) {
		if (type.avroType != AvroType.STRING) {
			throw new RuntimeException("uuid can't be converted to: " + type.avroType);
		}
		// Requires a string base type and returns the text as a String, never as a Utf8.
		return DatatypeConverter.printString(data);
	}

	private Object parseLocalTimestampMicros(InternalType type, String data) {
		if (type.avroType != AvroType.LONG) {
			throw new RuntimeException("localtimestamp-micros can't be converted to: " + type.avroType);
		}
		return FormatHandler.toLocalTimestampMicros(data);
	}

	private Object parseLocalTimestampMillis(InternalType type, String data) {
		if (type.avroType != AvroType.LONG) {
			throw new RuntimeException("localtimestamp-millis can't be converted to: " + type.avroType);
		}
		return FormatHandler.toLocalTimestampMillis(data);
	}

	private Object parseTimestampMicros(InternalType type, String data) {
		if (type.avroType != AvroType.LONG) {
			throw new RuntimeException("timestamp-micros can't be converted to: " + type.avroType);
		}
		return FormatHandler.toTimestampMicros(data);
	}

	private Object parseTimeMicros(InternalType type, String data) {
		if (type.avroType != AvroType.LONG) {
			throw new RuntimeException("time-micros can't be converted to: " + type.avroType);
		}
		return FormatHandler.toTimeMicros(data);
	}

	private Object parseDecimal(InternalType type, String data) {
		if (type.avroType != AvroType.BYTES) {
			throw new RuntimeException("decimal can't be converted to: " + type.avroType);
		} else {
			BigDecimal bd = DatatypeConverter.parseDecimal(data);
			// A value with more fractional digits than the declared scale is rejected rather than
			// rounded. This also keeps setScale below from having to round, which without a
			// rounding mode would throw ArithmeticException.
			if (bd.scale() > type.scale) {
				throw new RuntimeException("Error scale: " + bd.scale() + " > " + type.scale);
			} else if (bd.setScale(type.scale).precision() > type.precision) {
				// Precision counts the digits at the declared scale, as handleDecimal reads them back.
				throw new RuntimeException("Error precision: " + bd.setScale(type.scale).precision() + " > " + type.precision);
			} else {
				// For "12.3" with precision 4 and scale 2: the scale is 1 and 12.30 has precision
				// 4, so the checks pass. Shifting gives 1230, stored as the two's-complement bytes
				// 0x04 0xCE that handleDecimal reads back as 12.30.
				bd = bd.movePointRight(type.scale);
				byte[] b = bd.toBigInteger().toByteArray();
				return ByteBuffer.wrap(b);
			}
		}
	}

	/**
	 * A date must sit on an int base type; FormatHandler turns the text into days since the epoch.
	 */
	private Object parseDate(InternalType type, String data) {
		if (type.avroType != AvroType.INT) {
			throw new RuntimeException("date can't be converted to: " + type.avroType);
		}
		return FormatHandler.toEpochDays(data);
	}

	private Object parseTimeMillis(InternalType type, String data) {
		if (type.avroType != AvroType.INT) {
			throw new RuntimeException("time-millis can't be converted to: " + type.avroType);
		}
		return FormatHandler.toTimeMillis(data);
	}

	private Object parseTimestampMillis(InternalType type, String data) {
		if (type.avroType != AvroType.LONG) {
			throw new RuntimeException("timestamp-millis can't be converted to: " + type.avroType);
		}
		return FormatHandler.toTimestampMillis(data);
	}

	/**
	 * With no schema, enums and fixed values are built with a null schema, and strings always come
	 * back as Utf8.
	 */
	public Object parseData(int _type, String data) {
		if (data != null) {
			InternalType type = this.getInternalType(_type);
			return parseData(type, data, null);
		}
		return null;
	}

	/**
	 * Only ARRAY and MAP have the array flag; RECORD, KEY and INDEX are containers but not arrays.
	 */
	public boolean isArrayType(int type) {
		return this.getInternalType(type).isArray();
	}

	public boolean isDataType(int type) {
		return this.getInternalType(type).isData();
	}

	public int getTypeCode(AvroType type) {
		return this.getInternalType(type).getTypeCode();
	}

	/**
	 * props must not be null. Hyphens are removed so that "timestamp-millis" on a long yields
	 * "long_timestampmillis"; a logical type with no AvroLogicalType constant is read as its base
	 * type. Decimals need an Integer "precision" prop; a missing "scale" is 0.
	 */
	public InternalType getInternalType(Schema.Type _type, Map<String, Object> props) {
		// The logicalType prop must be a String; any other class fails the cast with
		// ClassCastException.
		String logicalType = (String) props.get("logicalType");
		String logicalName = logicalType != null ? logicalType.replace("-", "") : null;
		if (logicalName != null && Arrays.stream(AvroLogicalType.values()).anyMatch(l -> l.name().equalsIgnoreCase(logicalName))) {
			String t = _type.getName().toLowerCase() + "_" + logicalName;
			// This compares the original name, which for decimal has no hyphen. For example, bytes
			// with precision 5 and scale 2 resolve through "bytes_decimal_5_2".
			if (logicalType.equals("decimal")) {
				Integer precision = (Integer) props.get("precision");
				Integer scale = (Integer) props.getOrDefault("scale", 0);
				return this.getInternalType(t + "_" + precision + "_" + scale);
			} else {
				return this.getInternalType(t);
			}
		} else {
			return this.getInternalType(_type.getName().toLowerCase());
		}
	}

	/**
	 * A Schema.Type with no AvroType of the same name, such as UNION, makes valueOf throw
	 * IllegalArgumentException.
	 */
	public InternalType getInternalType(Schema.Type _type) {
		AvroType type = AvroType.valueOf(_type.getName().toUpperCase());
		return this.getInternalType(type);
	}

	/**
	 * Classifies a runtime value by its Java class, and only into plain AvroTypes, never KEY,
	 * INDEX, FIELD, NULL or a logical type. String and Utf8 both map to STRING; null and unlisted
	 * classes throw.
	 */
	public InternalType getInternalType(Object node) {
		AvroType type = null;
		if (node instanceof GenericData.Array) {
			type = AvroType.ARRAY;
		} else if (node instanceof Map) {
			type = AvroType.MAP;
		} else if (node instanceof GenericRecord) {
			type = AvroType.RECORD;
		} else if (node instanceof GenericData.Fixed) {
			type = AvroType.FIXED;
		} else if (node instanceof GenericData.EnumSymbol) {
			type = AvroType.ENUM;
		} else if (node instanceof Integer) {
			type = AvroType.INT;
		} else if (node instanceof Long) {
			type = AvroType.LONG;
		} else if (node instanceof byte[] || node instanceof ByteBuffer) {
			type = AvroType.BYTES;
		} else if (node instanceof Boolean) {
			type = AvroType.BOOLEAN;
		} else if (node instanceof Double) {
			type = AvroType.DOUBLE;
		} else if (node instanceof Float) {
			type = AvroType.FLOAT;
		} else if (node instanceof String) {
			type = AvroType.STRING;
		} else if (node instanceof Utf8) {
			type = AvroType.STRING;
		} else {
			throw new RuntimeException("Error impossible to determine type of: " + node);
		}
		return this.getInternalType(type);
	}
}
