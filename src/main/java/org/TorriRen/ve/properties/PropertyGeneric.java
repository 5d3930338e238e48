package org.TorriRen.ve.properties;

/**
 * A property whose value is kept as text.
 */
public class PropertyGeneric extends Property {

	private final String value;

	public PropertyGeneric(String name, String value) {
		super(name);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	protected String valueToString() {
		return value;
	}
}
