package org.TorriRen.ve;

import java.util.Iterator;

/**
 * The factors of one elimination and the order in which its variables are eliminated.
 */
final class FactorStore {

	/** Whether a variable remains to be eliminated. */
	boolean hasNext() {
		throw new UnsupportedOperationException("issue 5");
	}

	/** The next variable to eliminate. */
	Variable next() {
		throw new UnsupportedOperationException("issue 5");
	}

	/** The factors holding the variable last returned by next(), taken out of the store. */
	Iterator<Factor> enumFactorsRemoved() {
		throw new UnsupportedOperationException("issue 5");
	}

	/** Adds a factor computed by an elimination. */
	void addFactorComputed(Factor factor) {
		throw new UnsupportedOperationException("issue 5");
	}

	/** The factors left once every variable is eliminated. */
	Iterator<Factor> enumFactorsFinal() {
		throw new UnsupportedOperationException("issue 5");
	}
}
