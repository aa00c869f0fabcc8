/*
 * Stand-in for the host engine's XML utilities, which no registry serves. Written from this
 * project's callers only.
 */
package com.indy.engine.core;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import javanet.staxutils.XMLEventStreamWriter;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Bridges between StAX events and SAX or StAX stream writers.
 */
public class XmlUtils {

	/**
	 * Sends every event of the reader, all top-level elements included, to the SAX handler.
	 */
	public void xmlReaderToContentHandler(XMLEventReader reader, ContentHandler handler) throws XMLStreamException, SAXException {
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			switch (event.getEventType()) {
			case XMLEvent.START_DOCUMENT:
				handler.startDocument();
				break;
			case XMLEvent.END_DOCUMENT:
				handler.endDocument();
				break;
			case XMLEvent.START_ELEMENT:
				AttributesImpl attributes = new AttributesImpl();
				for (Iterator<Attribute> it = event.asStartElement().getAttributes(); it.hasNext();) {
					Attribute attribute = it.next();
					QName name = attribute.getName();
					attributes.addAttribute(name.getNamespaceURI(), name.getLocalPart(), qualifiedName(name), "CDATA", attribute.getValue()); //$NON-NLS-1$
				}
				QName start = event.asStartElement().getName();
				handler.startElement(start.getNamespaceURI(), start.getLocalPart(), qualifiedName(start), attributes);
				break;
			case XMLEvent.CHARACTERS:
			case XMLEvent.CDATA:
			case XMLEvent.SPACE:
				char[] text = event.asCharacters().getData().toCharArray();
				handler.characters(text, 0, text.length);
				break;
			case XMLEvent.END_ELEMENT:
				QName end = event.asEndElement().getName();
				handler.endElement(end.getNamespaceURI(), end.getLocalPart(), qualifiedName(end));
				break;
			default:
				break;
			}
		}
	}

	private static String qualifiedName(QName name) {
		return name.getPrefix().isEmpty() ? name.getLocalPart() : name.getPrefix() + ':' + name.getLocalPart();
	}

	/**
	 * A stream writer that writes into the event writer.
	 */
	public XMLStreamWriter xmlStreamWriterToXmlEventWriter(XMLEventWriter writer) {
		return new XMLEventStreamWriter(writer);
	}
}
