package org.TorriRen.ve.tools;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over every element of an array but the one at index <code>skip</code>.
 */
public class ItrArraySkip<T> implements Iterator<T> {

	private final T[] array;

	private final int skip;

	private int cursor;

	public ItrArraySkip(T[] array, int skip) {
		this.array = array;
		this.skip = skip;
		cursor = (skip == 0) ? 1 : 0;
	}

	@Override
	public boolean hasNext() {
		return cursor < array.length;
	}

	@Override
	public T next() {
		if (cursor >= array.length) throw new NoSuchElementException();
		T result = array[cursor++];
		if (cursor == skip) cursor++;
		return result;
	}
}
