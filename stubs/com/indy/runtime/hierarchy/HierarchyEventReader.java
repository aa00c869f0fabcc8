/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.runtime.hierarchy;

import com.indy.runtime.hierarchy.event.StartElementEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * A source of hierarchy events, readable as StAX events.
 */
public abstract class HierarchyEventReader {

	/** The next event, or null at the end. */
	public abstract HierarchyEvent nextHierarchyEvent() throws Exception;

	public abstract void close() throws XMLStreamException;

	/**
	 * A StAX event reader over nextHierarchyEvent(): a start document, the elements of every
	 * event, each data element followed by its value's text, and an end document at the end.
	 */
	public XMLEventReader creatXMLEventReader(IXMLConverter converter) {
		return new XMLEventReader() {
			private final XMLEventFactory factory = XMLEventFactory.newInstance();
			private final Deque<XMLEvent> queue = new ArrayDeque<>();
			private boolean ended;
			{
				queue.add(factory.createStartDocument());
			}

			private boolean fill() throws XMLStreamException {
				while (queue.isEmpty() && !ended) {
					HierarchyEvent event;
					try {
						event = nextHierarchyEvent();
					} catch (XMLStreamException e) {
						throw e;
					} catch (Exception e) {
						throw new XMLStreamException(e);
					}
					if (event == null) {
						ended = true;
						queue.add(factory.createEndDocument());
					} else if (event.isStartElementEvent()) {
						queue.add(factory.createStartElement("", "", event.name));
						if (event.isStartDataElementEvent()) {
							StartElementEvent start = (StartElementEvent) event;
							String text = converter.printData(start.getType(), start.getData());
							if (text != null) {
								queue.add(factory.createCharacters(text));
							}
						}
					} else if (event.isEndElementEvent()) {
						queue.add(factory.createEndElement("", "", event.name));
					}
				}
				return !queue.isEmpty();
			}

			@Override
			public boolean hasNext() {
				try {
					return fill();
				} catch (XMLStreamException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public XMLEvent nextEvent() throws XMLStreamException {
				if (!fill()) {
					throw new NoSuchElementException();
				}
				return queue.poll();
			}

			@Override
			public Object next() {
				try {
					return nextEvent();
				} catch (XMLStreamException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public XMLEvent peek() throws XMLStreamException {
				return fill() ? queue.peek() : null;
			}

			@Override
			public String getElementText() throws XMLStreamException {
				throw new UnsupportedOperationException();
			}

			@Override
			public XMLEvent nextTag() throws XMLStreamException {
				throw new UnsupportedOperationException();
			}

			@Override
			public Object getProperty(String name) {
				throw new IllegalArgumentException(name);
			}

			@Override
			public void close() throws XMLStreamException {
				HierarchyEventReader.this.close();
			}
		};
	}
}
