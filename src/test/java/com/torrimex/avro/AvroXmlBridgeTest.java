package com.torrimex.avro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.indy.runtime.hierarchy.HierarchyEvent;
import com.indy.runtime.hierarchy.HierarchyEventWriter;
import com.indy.runtime.hierarchy.event.StartElementEvent;
import com.torrimex.avro.reader.AvroToHierarchyEventReader;
import com.torrimex.avro.reader.AvroXMLReader;
import com.torrimex.avro.reader.visitor.AvroXMLConverter;
import com.torrimex.avro.writer.AvroHierarchyEventsToGenericRecord;
import com.torrimex.avro.writer.AvroXMLOutputFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AvroXmlBridgeTest {
	static final Schema SCHEMA = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"User\",\"namespace\":\"ns\",\"fields\":["
			+ "{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"age\",\"type\":\"int\"},{\"name\":\"email\",\"type\":[\"null\",\"string\"]},"
			+ "{\"name\":\"tags\",\"type\":{\"type\":\"array\",\"items\":\"string\"}},{\"name\":\"scores\",\"type\":{\"type\":\"map\",\"values\":\"long\"}},"
			+ "{\"name\":\"color\",\"type\":{\"type\":\"enum\",\"name\":\"Color\",\"symbols\":[\"RED\",\"BLUE\"]}},"
			+ "{\"name\":\"hash\",\"type\":{\"type\":\"fixed\",\"name\":\"Hash\",\"size\":4}},"
			+ "{\"name\":\"address\",\"type\":{\"type\":\"record\",\"name\":\"Address\",\"fields\":[{\"name\":\"city\",\"type\":\"string\"}]}},"
			+ "{\"name\":\"created\",\"type\":{\"type\":\"long\",\"logicalType\":\"timestamp-millis\"}},"
			+ "{\"name\":\"balance\",\"type\":{\"type\":\"bytes\",\"logicalType\":\"decimal\",\"precision\":10,\"scale\":2}}]}");
	static final String ALICE = "{\"name\":\"Alice\",\"age\":30,\"email\":{\"string\":\"alice@example.com\"},\"tags\":[\"admin\",\"dev\"],"
			+ "\"scores\":{\"math\":90},\"color\":\"RED\",\"hash\":\"\\u0001\\u0002\\u0003\\u0004\",\"address\":{\"city\":\"Springfield\"},"
			+ "\"created\":1709288130250,\"balance\":\"\\u0001\\u00e2\\u003a\"}";
	static final String BOB = "{\"name\":\"Bob\",\"age\":41,\"email\":null,\"tags\":[],\"scores\":{},\"color\":\"BLUE\",\"hash\":\"\\u0000\\u0000\\u0000\\u0000\","
			+ "\"address\":{\"city\":\"\"},\"created\":0,\"balance\":\"\\u00fd\\u003f\"}";
	static byte[] file;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void writeFile() throws IOException {
		GenericDatumReader<GenericRecord> json = new GenericDatumReader<>(SCHEMA);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DataFileWriter<GenericRecord> writer = new DataFileWriter<GenericRecord>(new GenericDatumWriter<>(SCHEMA)).create(SCHEMA, out)) {
			for (String record : new String[] { ALICE, BOB }) {
				Decoder decoder = DecoderFactory.get().jsonDecoder(SCHEMA, record);
				writer.append(json.read(null, decoder));
			}
		}
		file = out.toByteArray();
	}

	static List<GenericRecord> records(byte[] avro) throws IOException {
		List<GenericRecord> records = new ArrayList<>();
		try (DataFileStream<GenericRecord> stream = new DataFileStream<>(new ByteArrayInputStream(avro), new GenericDatumReader<>())) {
			stream.forEach(records::add);
		}
		return records;
	}

	/** The SAX events, written as XML text. */
	static class Recorder extends DefaultHandler {
		final StringBuilder xml = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			xml.append('<').append(qName).append('>');
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			xml.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			xml.append("</").append(qName).append('>');
		}
	}

	static String parse(InputSource source) throws Exception {
		AvroXMLReader reader = new AvroXMLReader();
		Recorder recorder = new Recorder();
		reader.setContentHandler(recorder);
		reader.parse(source);
		return recorder.xml.toString();
	}

	@Test
	public void saxReaderGivesEachRecordAsAnElement() throws Exception {
		String xml = parse(new InputSource(new ByteArrayInputStream(file)));
		assertEquals(2, xml.split("<rec_ns.User>", -1).length - 1);
		assertTrue(xml, xml.startsWith("<rec_ns.User><name><string>Alice</string></name><age><int>30</int></age>"
				+ "<email><string>alice@example.com</string></email><tags><array><index>0<string>admin</string></index>"
				+ "<index>1<string>dev</string></index></array></tags><scores><map><key>math<long>90</long></key></map></scores>"
				+ "<color><enu_ns.Color>RED</enu_ns.Color></color><hash><fix_ns.Hash>AQIDBA==</fix_ns.Hash></hash>"
				+ "<address><rec_ns.Address><city><string>Springfield</string></city></rec_ns.Address></address><created><long_timestampmillis>"));
		assertTrue(xml, xml.contains("<balance><bytes_decimal_10_2>1234.50</bytes_decimal_10_2></balance></rec_ns.User>"));
		assertTrue(xml, xml.contains("<email><null></null></email><tags><array></array></tags><scores><map></map></scores>"));
		assertTrue(xml, xml.endsWith("<bytes_decimal_10_2>-7.05</bytes_decimal_10_2></balance></rec_ns.User>"));

		assertThrows(SAXException.class, () -> new AvroXMLReader().parse(new InputSource(new ByteArrayInputStream(file))));
	}

	@Test
	public void parseBySystemIdGivesTheSameEvents() throws Exception {
		File avro = folder.newFile("users.avro");
		Files.write(avro.toPath(), file);
		assertEquals(parse(new InputSource(new ByteArrayInputStream(file))), parse(new InputSource(avro.toURI().toString())));
	}

	@Test
	public void hierarchyEventReaderGivesTheEventsOfEachRecordThenNull() throws Exception {
		AvroToHierarchyEventReader reader = new AvroToHierarchyEventReader(new ByteArrayInputStream(file));
		List<String> trace = new ArrayList<>();
		for (HierarchyEvent event = reader.nextHierarchyEvent(); event != null; event = reader.nextHierarchyEvent()) {
			if (event.isStartDataElementEvent()) {
				trace.add("<" + event.name + "=" + ((StartElementEvent) event).getStringData());
			} else {
				trace.add((event.isStartElementEvent() ? "<" : "/") + event.name);
			}
		}
		assertNull(reader.nextHierarchyEvent());
		reader.close();
		assertEquals(List.of("<rec_ns.User", "<name", "<string=Alice", "/string", "/name", "<age", "<int=30", "/int", "/age"), trace.subList(0, 9));
		assertEquals(List.of("<tags", "<array", "<index=0", "<string=admin", "/string", "/index"), trace.subList(13, 19));
		assertEquals(List.of("<scores", "<map", "<key=math", "<long=90", "/long", "/key", "/map", "/scores"), trace.subList(25, 33));
		assertEquals(2, Collections.frequency(trace, "<rec_ns.User"));
		assertEquals("/rec_ns.User", trace.get(trace.size() - 1));
	}

	static AvroXMLOutputFactory factory() {
		AvroXMLOutputFactory factory = new AvroXMLOutputFactory();
		factory.setProperty("AVRO_SCHEMA", SCHEMA.toString());
		return factory;
	}

	static XMLEventReader xmlOf(byte[] avro) throws IOException {
		return new AvroToHierarchyEventReader(new ByteArrayInputStream(avro)).creatXMLEventReader(AvroXMLConverter.INSTANCE);
	}

	@Test
	public void outputFactoryWritesTheXmlEventsBackAsTheSameRecords() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEventWriter writer = factory().createXMLEventWriter(out);
		writer.add(xmlOf(file));
		writer.close();
		assertEquals(records(file), records(out.toByteArray()));

		assertThrows(XMLStreamException.class, () -> factory().createXMLEventWriter(new StringWriter()));
	}

	@Test
	public void streamWriterWrittenByHandMakesTheSameFile() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLStreamWriter writer = factory().createXMLStreamWriter(out);
		for (XMLEventReader reader = xmlOf(file); reader.hasNext();) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartDocument()) {
				writer.writeStartDocument();
			} else if (event.isStartElement()) {
				writer.writeStartElement(event.asStartElement().getName().getLocalPart());
			} else if (event.isCharacters()) {
				writer.writeCharacters(event.asCharacters().getData());
			} else if (event.isEndElement()) {
				writer.writeEndElement();
			} else if (event.isEndDocument()) {
				writer.writeEndDocument();
			}
		}
		writer.close();
		assertEquals(records(file), records(out.toByteArray()));
	}

	/** The hierarchy events of one XML record, as the writer reads them. */
	static List<HierarchyEvent> events(String xml) throws XMLStreamException {
		List<HierarchyEvent> events = new ArrayList<>();
		new HierarchyEventWriter() {
			@Override
			public void handle(HierarchyEvent event) {
				events.add(event);
			}

			@Override
			public void close() {
			}
		}.createXMLEventWriter(AvroXMLConverter.INSTANCE).add(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml)));
		return events;
	}

	@Test
	public void recordBuilderFillsDefaultsChoosesUnionBranchByNameAndRefusesUnknownFields() throws Exception {
		Schema schema = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Holder\",\"namespace\":\"ns\",\"fields\":["
				+ "{\"name\":\"item\",\"type\":[\"null\",{\"type\":\"record\",\"name\":\"A\",\"fields\":[{\"name\":\"v\",\"type\":\"int\"}]},"
				+ "{\"type\":\"record\",\"name\":\"B\",\"fields\":[{\"name\":\"v\",\"type\":\"string\"}]}]},"
				+ "{\"name\":\"count\",\"type\":\"int\",\"default\":7},"
				+ "{\"name\":\"e\",\"type\":{\"type\":\"enum\",\"name\":\"E\",\"symbols\":[\"A\",\"B\"]},\"default\":\"B\"},"
				+ "{\"name\":\"b\",\"type\":\"bytes\",\"default\":\"\\u0001\"},"
				+ "{\"name\":\"n\",\"type\":[\"null\",\"string\"],\"default\":null}]}");
		AvroHierarchyEventsToGenericRecord builder = new AvroHierarchyEventsToGenericRecord(schema);

		GenericRecord record = builder.createRecord(events("<rec_ns.Holder><item><rec_B><v><string>x</string></v></rec_B></item></rec_ns.Holder>"));
		assertEquals("ns.B", ((GenericRecord) record.get("item")).getSchema().getFullName());
		assertEquals("x", ((GenericRecord) record.get("item")).get("v").toString());
		assertEquals(7, record.get("count"));
		assertEquals(new GenericData.EnumSymbol(schema.getField("e").schema(), "B"), record.get("e"));
		assertEquals(ByteBuffer.wrap(new byte[] { 1 }), record.get("b"));
		assertNull(record.get("n"));

		assertThrows(IOException.class, () -> builder.createRecord(events("<rec_ns.Holder><size><int>1</int></size></rec_ns.Holder>")));
	}
}
