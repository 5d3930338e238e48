package org.TorriRen.ve.properties;

/**
 * The position of a node in a drawing of the network, written as "position = (x, y)".
 */
public class PropertyPosition extends Property {

	static final String NAME = "position";

	private final int posX;

	private final int posY;

	public PropertyPosition(int posX, int posY) {
		super(NAME);
		this.posX = posX;
		this.posY = posY;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	@Override
	protected String valueToString() {
		return "(" + posX + ", " + posY + ")";
	}
}
