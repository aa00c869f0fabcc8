package com.torrimex.avro.reader.visitor;

import static org.junit.Assert.assertEquals;

import com.indy.engine.core.actionCodes.convert.ParserProvider;
import com.indy.engine.core.actionCodes.convert.Unparser;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;

public class AvroDatatTypeConverterTest {

	@Test
	public void resolvesAvroTypesToXmlParsersAndPrinters() throws Exception {
		AvroDatatTypeConverter converter = new AvroDatatTypeConverter();
		assertEquals(AvroXMLConverter.AvroType.LONG.ordinal(), converter.getDataType("long"));

		ParserProvider parsers = converter.getParserProvider();
		Calendar date = (Calendar) parsers.getParser("int_date").parse("2020-03-01");
		assertEquals(2020, date.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
		// An XML name that is no Avro type falls back to the XML types; an unknown one to string.
		Calendar dateTime = (Calendar) parsers.getParser("dateTime").parse("2020-03-01T10:15:00Z");
		assertEquals(10, dateTime.get(Calendar.HOUR_OF_DAY));
		assertEquals("2020-03-01", parsers.getParser("nosuchtype").parse("2020-03-01"));
		// A long is an XML double, an int an XML int.
		assertEquals(5.0, parsers.getParser(converter.getDataType("long")).parse("5"));
		assertEquals(5, parsers.getParser(converter.getDataType("int")).parse("5"));

		Unparser unparser = converter.getUnparser();
		assertEquals("true", unparser.printBoolean(true, 4));
		assertEquals("12.50", unparser.printDecimal(new BigDecimal("12.50"), 6));
		assertEquals("AQI=", unparser.printBytes(new byte[] { 1, 2 }, 7));
	}
}
