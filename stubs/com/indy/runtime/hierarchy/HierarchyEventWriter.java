/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.runtime.hierarchy;

import com.indy.runtime.hierarchy.event.StartElementEvent;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * A sink of hierarchy events, writable as StAX events.
 */
public abstract class HierarchyEventWriter {

	public abstract void handle(HierarchyEvent event) throws Exception;

	public abstract void close() throws Exception;

	/**
	 * A StAX event writer that turns the XML events added to it into hierarchy events. An element
	 * with no child element is a data element carrying its text; an element with children is a
	 * plain start element carrying the text before its first child. Whitespace-only text counts
	 * as none, so a start is held until the next tag tells which it is.
	 */
	public XMLEventWriter createXMLEventWriter(IXMLConverter converter) {
		return new XMLEventWriter() {
			/** The name of the element started last, while it has no child yet. */
			private String pending;
			private final StringBuilder text = new StringBuilder();

			private void start(boolean dataElement) throws Exception {
				int type;
				try {
					type = converter.getTypeCode(pending);
				} catch (RuntimeException e) {
					type = Integer.MIN_VALUE;
				}
				String data = text.toString().isBlank() ? "" : text.toString(); //$NON-NLS-1$
				handle(new StartElementEvent(pending, type, dataElement, null, data));
				pending = null;
			}

			@Override
			public void add(XMLEvent event) throws XMLStreamException {
				try {
					switch (event.getEventType()) {
					case XMLEvent.START_DOCUMENT:
						handle(new HierarchyEvent(HierarchyEvent.Kind.START_DOCUMENT, null));
						break;
					case XMLEvent.END_DOCUMENT:
						handle(new HierarchyEvent(HierarchyEvent.Kind.END_DOCUMENT, null));
						break;
					case XMLEvent.START_ELEMENT:
						if (pending != null) {
							start(false);
						}
						pending = event.asStartElement().getName().getLocalPart();
						text.setLength(0);
						break;
					case XMLEvent.CHARACTERS:
					case XMLEvent.CDATA:
					case XMLEvent.SPACE:
						if (pending != null) {
							text.append(event.asCharacters().getData());
						}
						break;
					case XMLEvent.END_ELEMENT:
						if (pending != null) {
							start(true);
						}
						handle(new HierarchyEvent(HierarchyEvent.Kind.END_ELEMENT, event.asEndElement().getName().getLocalPart()));
						break;
					default:
						break;
					}
				} catch (XMLStreamException e) {
					throw e;
				} catch (Exception e) {
					throw new XMLStreamException(e);
				}
			}

			@Override
			public void add(XMLEventReader reader) throws XMLStreamException {
				while (reader.hasNext()) {
					add(reader.nextEvent());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() throws XMLStreamException {
				try {
					HierarchyEventWriter.this.close();
				} catch (XMLStreamException e) {
					throw e;
				} catch (Exception e) {
					throw new XMLStreamException(e);
				}
			}

			@Override
			public String getPrefix(String uri) {
				return null;
			}

			@Override
			public void setPrefix(String prefix, String uri) {
			}

			@Override
			public void setDefaultNamespace(String uri) {
			}

			@Override
			public void setNamespaceContext(NamespaceContext context) {
			}

			@Override
			public NamespaceContext getNamespaceContext() {
				return null;
			}
		};
	}
}
