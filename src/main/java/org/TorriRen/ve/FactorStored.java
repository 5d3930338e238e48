package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

/**
 * A factor whose values are stored in an array, the last variable varying fastest.
 */
public class FactorStored extends Factor {

	/** The values, one for each setting of the variables. */
	protected final double[] values;

	/**
	 * @param variables the variables of the factor
	 * @param copyVariables whether the array of variables is copied
	 * @param values one value for each setting of the variables, the last variable varying fastest
	 * @param copyValues whether the array of values is copied
	 */
	public FactorStored(Variable[] variables, boolean copyVariables, double[] values, boolean copyValues) {
		super(variables, copyVariables);
		if (values.length != getSize()) {
			throw new IllegalArgumentException("The factor needs " + getSize() + " values, but " + values.length + " were given.");
		}
		this.values = copyValues ? values.clone() : values;
	}

	/**
	 * @param variables the variables of the factor
	 * @param copyVariables whether the array of variables is copied
	 * @param values the numbers of the table, in the stored order, split by <code>separator</code>
	 * @param separator the pattern between two numbers, e.g. a comma
	 */
	public FactorStored(Variable[] variables, boolean copyVariables, String values, Pattern separator) {
		this(variables, copyVariables, parseValues(values, separator), false);
	}

	private static double[] parseValues(String values, Pattern separator) {
		String[] items = items(values, separator);
		double[] result = new double[items.length];
		for (int i = 0; i < items.length; ++i) result[i] = Double.parseDouble(items[i]);
		return result;
	}

	/** The items of the text between the separators, trimmed, without the blank ones. */
	static String[] items(String text, Pattern separator) {
		List<String> items = new ArrayList<>();
		for (String item : separator.split(text.trim())) {
			if (!item.isBlank()) items.add(item.trim());
		}
		return items.toArray(new String[0]);
	}

	@Override
	public double getValue(long index) {
		if (index < 0 || index >= values.length) {
			throw new IllegalArgumentException("Given index is outside of the proper range.");
		}
		return values[(int) index];
	}

	@Override
	public FactorIterator iterator() {
		return new FactorIterator() {
			private int curpos = 0;

			@Override
			public boolean hasNext() {
				return curpos < values.length;
			}

			@Override
			public double next() {
				if (curpos >= values.length) throw new NoSuchElementException();
				return values[curpos++];
			}

			@Override
			public long currPos() {
				return curpos;
			}

			@Override
			public void backTo(long pos) {
				if (pos < 0 || pos >= values.length) throw new IllegalArgumentException();
				curpos = (int) pos;
			}
		};
	}
}
