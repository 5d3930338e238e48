package org.TorriRen.ve;

/**
 * Iterates over the values of a factor in the stored order: the last variable of the factor varies
 * fastest. The position of the iterator is the index of the value that next() returns.
 */
public interface FactorIterator {

	/** Returns whether another value follows the current position. */
	boolean hasNext();

	/** Returns the value at the current position and moves to the next one. */
	double next();

	/** Returns the current position, the index of the value that next() returns. */
	long currPos();

	/** Moves the iterator to the given position, which must be an index of the factor. */
	void backTo(long pos);
}
