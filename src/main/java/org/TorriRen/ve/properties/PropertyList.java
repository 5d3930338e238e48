package org.TorriRen.ve.properties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The properties of a network, a variable, a definition or a utility, in the order added.
 */
public class PropertyList {

	private final List<Property> properties = new ArrayList<>();

	public void add(Property property) {
		properties.add(property);
	}

	/** Adds every property of the iterator; null adds none. */
	public void addAll(Iterator<Property> iterator) {
		if (iterator != null) {
			while (iterator.hasNext()) {
				properties.add(iterator.next());
			}
		}
	}

	/** Returns the properties in the order added. */
	public Iterator<Property> get() {
		return properties.iterator();
	}
}
