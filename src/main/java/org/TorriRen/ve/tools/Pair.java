/*
 * Holds two values of any types, fixed at construction and read back through getters; Triple
 * extends it.
 */
package org.TorriRen.ve.tools;

/**
 * Two values held together.
 */
public class Pair<A, B> {

	private final A first;

	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirstElement() {
		return first;
	}

	public B getSecondElement() {
		return second;
	}
}
