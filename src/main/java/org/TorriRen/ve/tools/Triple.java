/*
 * Extends Pair with a third value, so a Triple also serves wherever a Pair is expected.
 */
package org.TorriRen.ve.tools;

/**
 * Three values held together.
 */
public class Triple<A, B, C> extends Pair<A, B> {

	private final C third;

	public Triple(A first, B second, C third) {
		super(first, second);
		this.third = third;
	}

	public C getThirdElement() {
		return third;
	}
}
