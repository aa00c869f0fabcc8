/*
 * Stand-in for the host engine's class of the same name, which no registry serves. Written from
 * this project's callers only.
 */
package com.indy.runtime.hierarchy;

import com.indy.runtime.hierarchy.event.StartElementEvent;

public class HierarchyEventFactory {

	public HierarchyEvent createStartElement(String name, int type) {
		return new StartElementEvent(name, type, false, null, null);
	}

	public HierarchyEvent createEndElement(String name) {
		return new HierarchyEvent(HierarchyEvent.Kind.END_ELEMENT, name);
	}

	public HierarchyEvent createData(String name, int type, Object data) {
		return new StartElementEvent(name, type, true, data, null);
	}
}
