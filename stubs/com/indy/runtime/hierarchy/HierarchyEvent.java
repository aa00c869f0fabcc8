/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.runtime.hierarchy;

/**
 * One event of a document tree: the start or end of the document, the start of an element (a
 * plain one or a data element, which carries a value), or the end of an element.
 */
public class HierarchyEvent {
	public enum Kind {
		START_DOCUMENT, END_DOCUMENT, START_ELEMENT, START_DATA_ELEMENT, END_ELEMENT
	}

	private final Kind kind;
	/** The element's name; null for the document events. */
	public final String name;

	public HierarchyEvent(Kind kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public boolean isStartDocumentEvent() {
		return kind == Kind.START_DOCUMENT;
	}

	public boolean isEndDocumentEvent() {
		return kind == Kind.END_DOCUMENT;
	}

	/** True for data elements too. */
	public boolean isStartElementEvent() {
		return kind == Kind.START_ELEMENT || kind == Kind.START_DATA_ELEMENT;
	}

	public boolean isStartDataElementEvent() {
		return kind == Kind.START_DATA_ELEMENT;
	}

	public boolean isEndElementEvent() {
		return kind == Kind.END_ELEMENT;
	}
}
