package org.TorriRen.ve.domains;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The finite set of values a variable can take. Values are referred to by their index, from 0 to
 * getSize() - 1.
 */
public abstract class Domain<T> implements Iterable<T> {

	/** Returns the number of values. */
	public abstract int getSize();

	/** Returns the value at the given index. */
	public abstract T getValue(int index);

	/** Returns the length of the longest value as printed. */
	public int getMaxElementLength() {
		int max = 0;
		for (T value : this) {
			max = Math.max(max, value.toString().length());
		}
		return max;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int cursor = 0;

			@Override
			public boolean hasNext() {
				return cursor < getSize();
			}

			@Override
			public T next() {
				if (cursor >= getSize()) throw new NoSuchElementException();
				return getValue(cursor++);
			}
		};
	}

	/** For example "{T, F}". A domain has no ID, so withId changes nothing. */
	public String toString(boolean withId) {
		StringBuilder output = new StringBuilder("{");
		for (int i = 0; i < getSize(); ++i) {
			if (i > 0) output.append(", ");
			output.append(getValue(i));
		}
		return output.append("}").toString();
	}

	@Override
	public String toString() {
		return toString(true);
	}
}
