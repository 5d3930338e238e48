/*
 * Walks an array from index 0 up to, but not including, a given length, so only a filled prefix is
 * visited; next throws NoSuchElementException once the cursor reaches that length.
 */
package org.TorriRen.ve.tools;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the first <code>length</code> elements of an array.
 */
public class ItrArray<T> implements Iterator<T> {

	private final T[] array;

	private final int length;

	private int cursor = 0;

	public ItrArray(T[] array, int length) {
		this.array = array;
		this.length = length;
	}

	@Override
	public boolean hasNext() {
		return cursor < length;
	}

	@Override
	public T next() {
		if (cursor >= length) throw new NoSuchElementException();
		return array[cursor++];
	}
}
