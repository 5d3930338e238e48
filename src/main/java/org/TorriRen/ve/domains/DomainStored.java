package org.TorriRen.ve.domains;

/**
 * A domain whose values are stored in an array.
 */
public class DomainStored<T> extends Domain<T> {

	private final T[] values;

	/**
	 * @param values the values of the domain, in index order
	 * @param type the class of the values, which fixes T
	 * @param copyValues whether the array is copied rather than shared
	 */
	public DomainStored(T[] values, Class<T> type, boolean copyValues) {
		this.values = copyValues ? values.clone() : values;
	}

	@Override
	public int getSize() {
		return values.length;
	}

	@Override
	public T getValue(int index) {
		return values[index];
	}
}
