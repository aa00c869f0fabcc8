/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.runtime.hierarchy.event;

import com.indy.runtime.hierarchy.HierarchyEvent;

/**
 * The start of an element, with its type code and, for a data element, its value: either a typed
 * value (made from Avro) or the element's text (read from XML).
 */
public class StartElementEvent extends HierarchyEvent {
	private final int type;
	private final Object data;
	private final String stringData;

	public StartElementEvent(String name, int type, boolean dataElement, Object data, String stringData) {
		super(dataElement ? Kind.START_DATA_ELEMENT : Kind.START_ELEMENT, name);
		this.type = type;
		this.data = data;
		this.stringData = stringData;
	}

	/** The type code; Integer.MIN_VALUE where the element's name is no type. */
	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	/** The element's text, or else the text of its value. */
	public String getStringData() {
		if (stringData == null && data != null) {
			return data.toString();
		}
		return stringData;
	}

	public boolean isNull() {
		return data == null && stringData == null;
	}
}
