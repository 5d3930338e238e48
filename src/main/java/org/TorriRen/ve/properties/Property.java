package org.TorriRen.ve.properties;

/**
 * A named property of a network, a variable or a definition, written as "name = value".
 */
public abstract class Property {

	private final String name;

	protected Property(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Returns the value as written after "name = ". */
	protected abstract String valueToString();

	@Override
	public String toString() {
		return name + " = " + valueToString();
	}

	/**
	 * Reads the text "name = value", as the network formats write it: a position "(x, y)" gives a
	 * PropertyPosition, anything else a PropertyGeneric. Text without "=" is a name with an empty
	 * value.
	 */
	public static Property parse(String text) {
		int equals = text.indexOf('=');
		String name = (equals < 0 ? text : text.substring(0, equals)).trim();
		String value = equals < 0 ? "" : text.substring(equals + 1).trim();
		if (name.equals(PropertyPosition.NAME) && value.startsWith("(") && value.endsWith(")")) {
			String[] coordinates = value.substring(1, value.length() - 1).split(",");
			try {
				if (coordinates.length == 2) {
					return new PropertyPosition(Integer.parseInt(coordinates[0].trim()), Integer.parseInt(coordinates[1].trim()));
				}
			} catch (NumberFormatException e) {
				// not a position in whole numbers: kept as a generic property
			}
		}
		return new PropertyGeneric(name, value);
	}
}
