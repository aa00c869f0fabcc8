package com.torrimex.avro.example;

import com.torrimex.avro.reader.AvroXMLReader;
import com.torrimex.avro.writer.AvroXMLOutputFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Does the host engine's part, and no more: converts an Avro data file to XML and back.
 *
 * <pre>
 * toxml DATA.avro                      prints the records as one XML document
 * toavro SCHEMA.avsc DATA.xml OUT.avro writes each child of the XML root as one record
 * </pre>
 */
public final class AvroXmlExample {
	/** The element that holds the records in one document. */
	static final String ROOT = "records"; //$NON-NLS-1$

	private AvroXmlExample() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[0].equals("toxml")) { //$NON-NLS-1$
			toXml(Path.of(args[1]));
		} else if (args.length == 4 && args[0].equals("toavro")) { //$NON-NLS-1$
			toAvro(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
		} else {
			System.err.println("usage: toxml DATA.avro | toavro SCHEMA.avsc DATA.xml OUT.avro"); //$NON-NLS-1$
			System.exit(2);
		}
	}

	static void toXml(Path avro) throws Exception {
		// The reader gives one top-level element a record: the filter wraps them in one root.
		XMLFilterImpl wrapped = new XMLFilterImpl(new AvroXMLReader()) {
			private final Attributes none = new AttributesImpl();

			@Override
			public void startDocument() throws SAXException {
				super.startDocument();
				super.startElement("", ROOT, ROOT, none); //$NON-NLS-1$
			}

			@Override
			public void endDocument() throws SAXException {
				super.endElement("", ROOT, ROOT); //$NON-NLS-1$
				super.endDocument();
			}
		};
		try (InputStream in = new FileInputStream(avro.toFile())) {
			TransformerFactory.newInstance().newTransformer().transform(new SAXSource(wrapped, new InputSource(in)),
					new StreamResult(System.out));
		}
		System.out.println();
	}

	static void toAvro(Path schema, Path xml, Path avro) throws Exception {
		AvroXMLOutputFactory factory = new AvroXMLOutputFactory();
		factory.setProperty("AVRO_SCHEMA", Files.readString(schema)); //$NON-NLS-1$
		try (OutputStream out = new FileOutputStream(avro.toFile()); InputStream in = new FileInputStream(xml.toFile())) {
			XMLEventWriter writer = factory.createXMLEventWriter(out);
			XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(in);
			// Every event inside the root element is added: each child of the root is one record.
			int depth = 0;
			while (reader.hasNext()) {
				XMLEvent event = reader.nextEvent();
				if (event.isEndElement()) {
					depth--;
				}
				if (depth > 0) {
					writer.add(event);
				}
				if (event.isStartElement()) {
					depth++;
				}
			}
			writer.close();
		}
	}
}
