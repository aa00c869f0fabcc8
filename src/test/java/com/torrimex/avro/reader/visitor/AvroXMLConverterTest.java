/*
 * Tests the converter's mapping from Avro type names to codes, and of values to text and back:
 * each test gets a code from getTypeCode, then prints with printData or parses with parseData
 * under that code. roundTrip chains both, so a value must come back equal to itself, and unscaled
 * gives the two's-complement unscaled bytes of a decimal.
 */
package com.torrimex.avro.reader.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.TimeZone;

import org.apache.avro.Schema;
import org.junit.Test;

public class AvroXMLConverterTest {
	private final AvroXMLConverter converter = new AvroXMLConverter();

	private Object roundTrip(String typeName, Object value) {
		int code = converter.getTypeCode(typeName);
		return converter.parseData(code, converter.printData(code, value));
	}

	private static ByteBuffer unscaled(String decimal) {
		return ByteBuffer.wrap(new BigDecimal(decimal).unscaledValue().toByteArray());
	}

	@Test
	public void typeNameGivesCodeThatGivesNameBack() {
		for (String name : new String[] { "long", "bytes_decimal_10_2", "long_timestampmillis", "int_date" }) {
			assertEquals(name, converter.getTypeName(converter.getTypeCode(name)));
		}
		assertEquals(19010002, converter.getTypeCode("bytes_decimal_10_2"));
	}

	@Test
	public void eachLogicalTypeComesBackInAnyZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			for (String id : new String[] { "UTC", "America/New_York", "Asia/Kolkata" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				assertEquals(id, 18262, roundTrip("int_date", 18262));
				// 18262 days after the epoch is 2020-01-01 (50 years of 365 days plus 12 leap
				// days); it prints with a Z and parses without one, in each default zone.
				assertEquals(id, "2020-01-01Z", converter.printData(converter.getTypeCode("int_date"), 18262));
				assertEquals(id, 18262, converter.parseData(converter.getTypeCode("int_date"), "2020-01-01"));
				// 3723004 ms is 01:02:03.004; the micros value adds 5 µs.
				assertEquals(id, 3723004, roundTrip("int_timemillis", 3723004));
				assertEquals(id, 3723004005L, roundTrip("long_timemicros", 3723004005L));
				assertEquals(id, 1700000000123L, roundTrip("long_timestampmillis", 1700000000123L));
				assertEquals(id, 1700000000123456L, roundTrip("long_timestampmicros", 1700000000123456L));
				assertEquals(id, -1500L, roundTrip("long_localtimestampmillis", -1500L));
				assertEquals(id, -1500L, roundTrip("long_localtimestampmicros", -1500L));
				assertEquals(id, "1b4e28ba-2fa1-11d2-883f-0016d3cca427", roundTrip("string_uuid", "1b4e28ba-2fa1-11d2-883f-0016d3cca427"));
				assertEquals(id, unscaled("-1234.50"), roundTrip("bytes_decimal_10_2", unscaled("-1234.50")));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void decimalPastItsScaleOrPrecisionIsRefused() {
		int code = converter.getTypeCode("bytes_decimal_4_2");
		// Scale 2 with precision 4 allows at most 99.99: 1.234 has three fraction digits and 123.4
		// needs five digits, so both are refused, as is printing 123.45.
		assertThrows(RuntimeException.class, () -> converter.parseData(code, "1.234"));
		assertThrows(RuntimeException.class, () -> converter.parseData(code, "123.4"));
		assertThrows(RuntimeException.class, () -> converter.printData(code, unscaled("123.45")));
	}

	@Test
	public void bufferSliceOrReadOnlyBufferPrintsOnlyItsRemainingBytes() {
		// Offset 1 and length 2 leave only 0x04 0xD2 between position and limit: unscaled 1234 at
		// scale 2 is 12.34, and those two bytes are BNI= in Base64.
		ByteBuffer slice = ByteBuffer.wrap(new byte[] { 9, 4, (byte) 0xD2, 9 }, 1, 2);
		assertEquals("12.34", converter.printData(converter.getTypeCode("bytes_decimal_4_2"), slice));
		assertEquals("BNI=", converter.printData(converter.getTypeCode("bytes"), slice.asReadOnlyBuffer()));
	}

	@Test
	public void schemaWithoutScaleOrWithAnUnknownLogicalTypeStillGivesAType() {
		Schema decimal = new Schema.Parser().parse("{\"type\":\"bytes\",\"logicalType\":\"decimal\",\"precision\":4}");
		// A missing scale counts as 0, and an unknown logical type falls back to its base type's
		// name.
		assertEquals("bytes_decimal_4_0", converter.getInternalType(decimal.getType(), decimal.getObjectProps()).getName());
		Schema custom = new Schema.Parser().parse("{\"type\":\"string\",\"logicalType\":\"custom\"}");
		assertEquals("string", converter.getInternalType(custom.getType(), custom.getObjectProps()).getName());
	}

	@Test
	public void unknownBaseTypeNameIsRefused() {
		// Only base type names are accepted, so a decimal suffix without one is refused.
		assertThrows(IllegalArgumentException.class, () -> converter.getTypeCode("integer"));
		assertThrows(IllegalArgumentException.class, () -> converter.getTypeCode("decimal_10_2"));
	}
}
