/*
 * StAX output factory whose event writers encode the written XML as Avro records in a data file on
 * the given byte stream. The Avro schema must first be stored as JSON text under the AVRO_SCHEMA
 * property through setProperty, and each event-writer call parses it anew. Stream writers are made
 * by adapting such an event writer through the platform XML utilities. Character writers are
 * refused with an XMLStreamException.
 */
package com.torrimex.avro.writer;

import com.indy.engine.core.UtilsService;
import com.torrimex.avro.reader.visitor.AvroXMLConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

import org.apache.avro.Schema;

/**
 * <code>AvroXMLOutputFactory</code> la factory du StAX de l'XML.
 */
public class AvroXMLOutputFactory extends XMLOutputFactory {

	@Override
	public XMLEventWriter createXMLEventWriter(Result result) throws XMLStreamException {
		return null;
	}

	@Override
	public XMLEventWriter createXMLEventWriter(OutputStream outputStream) throws XMLStreamException {
		try {
			// JSON schema text previously stored through setProperty.
			String stringSchema = (String) this.getProperty("AVRO_SCHEMA"); //$NON-NLS-1$
			Schema schema = new Schema.Parser().parse(stringSchema);

			// The Avro writer writes the container header at once, so a bad stream fails here as
			// an IOException, rethrown below as XMLStreamException.
			return new AvroHierarchyEventWriter(schema, outputStream).createXMLEventWriter(AvroXMLConverter.INSTANCE);

		} catch (IOException e) {
			throw new XMLStreamException(e);
		}

	}
 

	@Override
	public XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException {
		throw new XMLStreamException(Messages.getString("AvroXMLOutputFactory.0")); //$NON-NLS-1$
	}

	@Override
	public XMLEventWriter createXMLEventWriter(OutputStream outputStream, String encoding) throws XMLStreamException {
		// The encoding argument is not used; the output is Avro binary.
		return this.createXMLEventWriter(outputStream);
	}

	@Override
	public XMLStreamWriter createXMLStreamWriter(Writer writer) throws XMLStreamException {
		return null;
	}

	@Override
	public XMLStreamWriter createXMLStreamWriter(OutputStream outputStream) throws XMLStreamException {
		return this.createXMLStreamWriter(outputStream, null);
	}

	@Override
	public XMLStreamWriter createXMLStreamWriter(Result result) throws XMLStreamException {
		return null;
	}

	@Override
	public XMLStreamWriter createXMLStreamWriter(OutputStream outputStream, String encoding) throws XMLStreamException {
		try {
			return UtilsService//
					.getXmlUtils()//
					.xmlStreamWriterToXmlEventWriter(//
							this.createXMLEventWriter(outputStream) //
					);
		} catch (XMLStreamException e) {
			// Rethrown as is, so the next clause does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new XMLStreamException(e);
		}
	}

	/**
	 * Properties of this factory
	 */
	Map<String, Object> properties = new HashMap<>();

	@Override
	public Object getProperty(String name) throws IllegalArgumentException {
		// Unknown names give null rather than throwing.
		return this.properties.get(name);
	}

	@Override
	public boolean isPropertySupported(String name) {
		// Reports false for every name, yet setProperty still stores any value it is given.
		return false;
	}

	@Override
	public void setProperty(String name, Object value) throws IllegalArgumentException {
		this.properties.put(name, value);
	}

}
