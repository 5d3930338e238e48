package org.TorriRen.ve;

import java.util.Arrays;
import java.util.Formatter;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.TorriRen.ve.tools.ItrArray;

/** Represents a functional over a set of variables. It may represent a conditional distribution, a joint
 *  distribution of a set of variables, a marginal distribution and so on.
 */
public abstract class Factor implements Comparable<Factor>, NamedAndUnique {

	static final boolean SAVING_FOR_TRACING_DEFAULT = false;

	/**
	 * Base width for the value column; toString widens it when values have more integer digits.
	 */
	static final int PRECISION_DEFAULT = 3;

	/** List of variables on which a function is defined. */
	protected final Variable[] variables;


	/** Returns the number of variables in the factor.
	 * @return Number of variables.
	 */
	public final int getVariablesNum() {
		return variables.length;
	}


	/** Returns a variable specified by the given index.
	 * @param i Index of the variable in the factor.
	 * @return The variable.
	 */
	public final Variable getVariable(int i) {
		// Valid indexes run from 0 to getVariablesNum() - 1.
		if (i < 0 || i >= variables.length) {
			throw new IllegalArgumentException("Variable's index is out of range (" + i + ")!");
		} else {
			return variables[i];
		}
	}


	/** Returns an iterator over the factor's variables.
	 * @return Variables of the factor.
	 */
	public final Iterator<Variable> getVariables() {
		return new ItrArray<>(variables, variables.length);
	}


	/** Returns a copy of the array with factor's variables.
	 * @return Array of variables.
	 */
	public final Variable[] getVariablesArray() {
		// Returns a copy so callers cannot replace the factor's arguments.
		Variable[] result = new Variable[variables.length];

		System.arraycopy(variables, 0, result, 0, variables.length);

		return result;
	}


	/**
	 * Product of the domain sizes of all variables, e.g. domains of size 2, 3 and 4 give 24. A
	 * factor with no variables has size 1.
	 */
	private final long size;

	/** Returns the number of elements in the factor.
	 * @return Number of elements stored in the factor.
	 */
	public final long getSize() {
		return size;
	}


	/** Returns the product of the domain sizes of the given variables. */
	static long sizeOf(Variable[] variables) {
		long size = 1;
		for (Variable variable : variables) size *= variable.getDomain().getSize();
		return size;
	}


	/** Returns the value of the factor at the given index.
	 * @param index Index.
	 * @return Value of the factor at the specified index.
	 */
	public double getValue(long index) {
		// Each call builds a fresh iterator and moves it to the index, so every random access pays
		// for one iterator.
		if (index < 0 || index >= size) {
			throw new IllegalArgumentException("Given index is outside of the proper range.");
		} else {
			FactorIterator iterator = iterator();

			iterator.backTo(index);

			return iterator.next();
		}
	}


	/** Returns a new iterator over the factor's values. For more info about iterators see FactorIterator interface. */
	public abstract FactorIterator iterator();


	/** Source of the unique IDs of factors. */
	private static AtomicInteger nextId = new AtomicInteger(0);

	private final int uniqueId;

	@Override
	public final int getId() {
		return uniqueId;
	}


	/** Constructs a factor with the specified set of variables.
	 * @param variables A set of variables the factor is defined on (factor's arguments).
	 * @param copyVariables Whether or not the variables at hand should be copied.
	 */
	public Factor(Variable[] variables, boolean copyVariables) {
		// Copies the variables if requested
		if (copyVariables) {
			// With copyVariables false the caller's array is shared, so the caller must not change
			// it afterwards.
			this.variables = new Variable[variables.length];

			System.arraycopy(variables, 0, this.variables, 0, variables.length);
		} else {
			this.variables = variables;
		}

		// Determines the size of the factor
		long tSize = 1;

		// Multiplies the domain sizes, starting from 1.
		for (Variable variable : this.variables) {
			if (Long.MAX_VALUE / variable.getDomain().getSize() < tSize) {
				throw new OutOfMemoryError("New factor size is too large (greater than Long.Max_VALUE).");
			}

			tSize *= variable.getDomain().getSize();
		}

		size = tSize;

		// IDs come from a shared atomic counter, so every factor gets a distinct ID even when
		// factors are created on several threads. equals, hashCode and compareTo all rely on it.
		uniqueId = nextId.getAndIncrement();
	}


	/**
	 * Set only by reorder().
	 */
	protected boolean hasBeenReordered = false;

	/** Returns true only if the factor was created via the reorder() method. */
	public final boolean hasBeenReordered() {
		return hasBeenReordered;
	}


	/**
	 * Maps each index of this reordered factor to the index holding the same value in
	 * reorderedFactor.
	 */
	protected int[] newToOldIndex = null;

	/** If factors' arguments were reordered, as a result of some operation producing this factor, and the
	 *  <code>saveForTreacing</code> flag was specified, this method returns the index of the original factor
	 *  preserving the value at the <code>newIndex</code> index of the new reordered factor.
	 */
	public int getReorderedIndex(int newIndex) {
		// Throws when tracing was off or the factor was too large for an int mapping.
		if (newToOldIndex == null) {
			throw new UnsupportedOperationException("Information was not saved for tracing.");
		} else if (newIndex < 0 || newIndex >= newToOldIndex.length) {
			throw new IllegalArgumentException("Given index " + newIndex + " is invalid.");
		} else {
			return newToOldIndex[newIndex];
		}
	}


	protected Factor reorderedFactor = null;

	/** Returns the original factor from which this one was reordered, if the related operation was performed with the
	 *  <code>saveForTreacing</code> flag specified.
	 */
	public Factor getReorderedFactor() {
		if (hasBeenReordered == false) {
			throw new UnsupportedOperationException("Factor hasn't been reordered.");
		} else if (reorderedFactor == null) {
			throw new UnsupportedOperationException("Factors are not being saved for tracing.");
		} else {
			return reorderedFactor;
		}
	}


	/** Returns a FactorStored with the appropriate values reordered. The variables are ordered as given by
	 *  Variable.sort().
	 * @param saveForTracing Whether or not the factor should maintain information about the order of the variables,
	 *                       required for tracing;
	 *                       (new index in the new factor ==> old index in the current factor)
	 * @return A new reordered factor.
	 */
	public Factor reorder(boolean saveForTracing) {
		return reorder(Variable.sort(variables), false, saveForTracing);
	}


	/** Reorders the values of the factor according to the specified order.
	 * @param newOrder New order of the variables.
	 * @param copyOrder Whether to copy the order.
	 * @param saveForTracing Flag that if set causes the method to save extra information to be used for tracing.
	 * @return A new reordered factor.
	 */
	public Factor reorder(Variable[] newOrder, boolean copyOrder, boolean saveForTracing) {
		// The index mapping can only be kept for factors addressable by an int
		int[] newToOldIndex = null;

		// An int[] can only be allocated for sizes up to Integer.MAX_VALUE.
		if (saveForTracing && Integer.MAX_VALUE >= size) {
			newToOldIndex = new int[(int) size];
		}

		FactorStored result = new FactorStored(newOrder, copyOrder, reorderValues(this, newOrder, newToOldIndex), false);

		if (saveForTracing) {
			// The source factor stays reachable from the result for as long as the result lives.
			result.reorderedFactor = this;
			result.newToOldIndex = newToOldIndex;
		}

		// Set regardless of tracing, so getReorderedFactor can tell "not reordered" apart from
		// "not saved".
		result.hasBeenReordered = true;

		return result;
	}


	/** Checks the order of the variables.
	 *
	 * @return Whether or not the variables are in strictly ascending order.
	 */
	public final boolean isProperlyOrdered() {
		// The order is strict, so two equal neighbours count as not properly ordered.
		for (int i = 1; i < variables.length; ++i) {
			if (variables[i - 1].compareTo(variables[i]) >= 0) {
				return false;
			}
		}

		return true;
	}


	/** Returns whether specified variable is used in defining the factor.
	 *  @param v Variable.
	 */
	public final boolean contains(Variable v) {
		// The binary search relies on the variables being in ascending order, as isProperlyOrdered
		// checks. On an unordered factor it can miss a variable that is present.
		if (Arrays.binarySearch(variables, v) >= 0) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public final String getName(boolean withId) {
		StringBuilder nameString;

		if (withId) {
			// The result looks like "[7](A, B)"; without IDs it is "(A, B)", and with no variables
			// it is "()".
			nameString = new StringBuilder("[").append(uniqueId).append("](");
		} else {
			nameString = new StringBuilder("(");
		}

		if (variables.length > 0) {
			nameString.append(variables[0].getName(withId));
		}

		for (int i = 1; i < variables.length; ++i) {
			nameString.append(", ").append(variables[i].getName(withId));
		}

		return nameString.append(")").toString();
	}


	/** Factor's name is compiled of its arguments.
	 * @return Functional name.
	 */
	@Override
	public final String getName() {
		StringBuilder nameString = new StringBuilder("(");

		if (variables.length > 0) {
			nameString.append(variables[0].getName());
		}

		for (int i = 1; i < variables.length; ++i) {
			nameString.append(", ").append(variables[i].getName());
		}

		return nameString.append(")").toString();
	}


	@Override
	public final int hashCode() {
		// Consistent with equals, which also compares only the unique ID.
		return uniqueId;
	}


	/** Provides the factor as a formatted string. In the returned string, value of each factor's item is represented
	 * by a line. The last element of each line contains the value. The rest of the line stores
	 * values of the variables for the item's index.
	 *
	 * @param indent Indent, which all the lines of the string will be prepended with.
	 * @param precision Precision used for the width of the value column.
	 * @param withId Whether the unique functional ID's of the variables should be shown (appended to the names).
	 * @return A formated string describing the factor.
	 */
	public final String toString(String indent, int precision, boolean withId) {
		Formatter output = new Formatter();

		// Grows to the widest integer part seen among the values; see the re-run at the end.
		int valueDigits = precision;

		output.format("%s", indent);

		// Generates variables names
		String[] columnFormat = new String[variables.length + 1];

		int totalWidth = 0;


		for (int i = 0; i < variables.length; ++i) {
			String name = variables[i].getName(withId);

			// The child variable is shown as |name|, which costs two extra characters of width.
			if (this instanceof FactorDirected && ((FactorDirected) this).getChildIndex() == i) {
				int width = Math.max(name.length() + 2, variables[i].getDomain().getMaxElementLength()) + 1;

				columnFormat[i] = "%-" + width + "s";

				totalWidth += width;

				output.format(columnFormat[i], "|" + name + "|");
			} else {
				int width = Math.max(name.length(), variables[i].getDomain().getMaxElementLength()) + 1;

				columnFormat[i] = "%-" + width + "s";

				totalWidth += width;

				output.format(columnFormat[i], name);
			}
		}

		if (variables.length > 0) {
			// The two-character separator before the value column is counted in the width.
			output.format("%s", "| ");
			totalWidth += 2;
		}

		columnFormat[variables.length] = "%s";

		// The value column is at least 5 wide, the length of "Value". For example, precision 3
		// gives width 5 and precision 6 gives width 7.
		output.format("%" + Math.max(precision + 1, 5) + "s\n", "Value");

		// Marks header
		char[] array = new char[totalWidth + Math.max(precision + 1, 5)];
		// The dash line spans every variable column plus the value column.
		Arrays.fill(array, '-');

		output.format("%s\n", indent + String.valueOf(array));

		// Table values and formats
		int[] index = new int[variables.length];

		FactorIterator iter = iterator();

		while (iter.hasNext()) {
			// Indents
			output.format("%s", indent);

			// Writes along line
			for (int i = 0; i < variables.length; ++i) {
				// index holds the current position in each variable's domain for this row.
				output.format(columnFormat[i], variables[i].getDomain().getValue(index[i]));
			}

			if (variables.length > 0) {
				output.format("%s", "| ");
			}

			double value = iter.next();

			// Counts the characters before the decimal point, including a minus sign. For example,
			// 12345.6 gives 5 and -1234.5 also gives 5.
			valueDigits = Math.max(valueDigits, String.format("%.1f", value).indexOf('.'));

			output.format(columnFormat[variables.length], value);

			// Increments indexes for the next iteration
			if (iter.hasNext()) {
				// Newlines go only between rows, so the table has no trailing newline.
				output.format("\n", "");

				boolean allMax = true; // whether hit max. indexes for each variable

				// Odometer step with the last variable varying fastest, matching the iterator's
				// value order. For domains of size 2 and 3, position (0,2) is followed by (1,0).
				for (int i = variables.length - 1; i >= 0 && allMax; --i) {
					if (index[i] < (variables[i].getDomain().getSize() - 1)) {
						++index[i];

						for (int j = i + 1; j < variables.length; ++j) {
							index[j] = 0;
						}

						allMax = false;
					}
				}
			}
		}

		// Values wider than the header: redo the table with the wider column
		if (valueDigits != precision && valueDigits + 1 > 5)  {
			// For a value of 123456.0, valueDigits is 6, so the table is rebuilt with precision 6
			// and a value column 7 wide. The second pass starts at 6 and finds nothing wider, so
			// the recursion stops.
			return toString(indent, valueDigits, withId);
		}

		return output.toString();
	}


	/** Provides the factor as a formatted string, using the default precision.
	 *
	 * @param indent Indent, which all the lines of the string will be prepended with.
	 * @param withId Whether the unique functional ID's of the variables should be shown (appended to the names).
	 * @return A formated string describing the factor.
	 */
	public final String toString(String indent, boolean withId) {
		return toString(indent, PRECISION_DEFAULT, withId);
	}


	/** Provides the factor as a formatted string, with no indent and the default precision.
	 *
	 * @param withId Whether the unique functional ID's of the variables should be shown (appended to the names).
	 * @return A formated string describing the factor.
	 */
	@Override
	public final String toString(boolean withId) {
		return toString("", PRECISION_DEFAULT, withId);
	}


	/** Provides the factor as a formatted string, with no indent, the default precision and IDs shown.
	 *
	 * @return A formated string describing the factor.
	 */
	@Override
	public final String toString() {
		return toString("", PRECISION_DEFAULT, true);
	}


	/** Cloning is not supported, since every factor has its own unique ID. */
	@Override
	public final Object clone() {
		throw new UnsupportedOperationException("Factor has its own unique ID. It can't be cloned. Also, it is virtually immutable so there is no much point in cloning.");
	}


	/** Two factors will be found equal only if they have the same unique ID.
	 * @return Whether the factors represent one same instance.
	 */
	@Override
	public final boolean equals(Object o) {
		// Only the same ID counts as equal. Two factors with identical contents are still
		// different; use equalTo to compare contents.
		if (uniqueId == ((Factor) o).uniqueId) {
			return true;
		} else {
			return false;
		}
	}


	/** Orders factors by their unique IDs. */
	@Override
	public final int compareTo(Factor f) {
		// Lower IDs come first, so factors sort in the order they received their IDs.
		return uniqueId - f.getId();
	}


	/** Two factors will be found equal only if they possess equal arguments in the same order and equal values
	 *  at every index.
	 * @param f Functional.
	 * @return True if the identical representation is found for the entities.
	 */
	public final boolean equalTo(Factor f) {
		// The comparison depends on argument order: (A,B) and (B,A) never match, even if they
		// describe the same function.
		Iterator<Variable> thisVariables = getVariables();
		Iterator<Variable> factorVariables = f.getVariables();

		while (thisVariables.hasNext() && factorVariables.hasNext()) {
			if (!thisVariables.next().equals(factorVariables.next())) {
				return false;
			}
		}

		// Both factors must have the same number of variables.
		if (thisVariables.hasNext() == factorVariables.hasNext()) {
			FactorIterator thisIterator = iterator();

			FactorIterator factorIterator = f.iterator();

			while (thisIterator.hasNext() && factorIterator.hasNext()) {
				// Values are compared exactly, with no tolerance.
				if (thisIterator.next() != factorIterator.next()) {
					return false;
				}
			}

			if (thisIterator.hasNext() == factorIterator.hasNext()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	/** Checks whether the factor's values do not depend on the specified variable.
	 * @param variable Variable to be checked.
	 * @return True if the variable can be removed from the factor.
	 */
	public final boolean isRedundant(Variable variable) {
		// Finds the position of the variable and the sizes before and after it
		int before = 1;

		// For variables (A,X,C) with domain sizes 2, 3 and 4, checking X gives before = 2, dom = 3
		// and after = 4.
		int dom = variable.getDomain().getSize();

		int after = 1;

		int pos = 0;

		while (pos < variables.length && variables[pos] != variable) {
			before *= variables[pos++].getDomain().getSize();
		}

		// The variable must be an argument of the factor.
		if (pos == variables.length) {
			throw new IllegalArgumentException("Variable is not in the factor!");
		}

		pos += 1;

		while (pos < variables.length) {
			after *= variables[pos++].getDomain().getSize();
		}

		// Creates an iterator for each different value of the variable and loops through.
		// Order of nested loops: before, variable values, after.
		FactorIterator[] its = new FactorIterator[dom];

		// One iterator per value of the variable, so all values can be read in lockstep.
		for(int i = 0; i < dom; ++i) {
			its[i] = iterator();
		}

		pos = 0;

		// Assumes the last variable varies fastest. For each b, iterator i starts at (b*dom +
		// i)*after; e.g. b=1 and i=2 start at (3+2)*4 = 20.
		for(int b = 0; b < before; ++b) {
			for(int i = 0; i < dom; ++i) {
				// pos runs on continuously, so after this loop it points at the next block.
				its[i].backTo(pos);

				pos += after;
			}

			// Returns false at the first place where the values of the variable differ with all
			// other arguments fixed.
			for(int a = 0; a < after; ++a) {
				double val = its[0].next();

				for (int i = 1; i < dom; ++i) {
					if (val != its[i].next()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/** Checks whether the factor's values depend on the specified variable by no more than the threshold.
	 * @param variable Variable to be checked.
	 * @param threshold Largest allowed range of the values over the variable's values.
	 * @return True if the variable can be removed from the factor.
	 */
	public final boolean isRedundant(Variable variable, double threshold) {
		// A threshold of 0 behaves like the exact check.
		if (threshold < 0) {
			throw new IllegalArgumentException("Threshold can not be a negative number!");
		}

		// Finds the position of the variable and the sizes before and after it
		int before = 1;

		int dom = variable.getDomain().getSize();

		int after = 1;

		int pos = 0;

		while (pos < variables.length && !variables[pos].equals(variable)) {
			before *= variables[pos++].getDomain().getSize();
		}

		if (pos == variables.length) {
			throw new IllegalArgumentException("Variable is not in the factor!");
		}

		pos += 1;

		while (pos < variables.length) {
			after *= variables[pos++].getDomain().getSize();
		}

		// Creates an iterator for each different value of the variable and loops through.
		// Order of nested loops: before, variable values, after.
			FactorIterator[] its = new FactorIterator[dom];

			for(int i = 0; i < dom; ++i) {
				its[i] = iterator();
			}

		pos = 0;

		for(int b = 0; b < before; ++b) {
			for(int i = 0; i < dom; ++i) {
				its[i].backTo(pos);

				pos += after;
			}

			for(int a = 0; a < after; ++a) {
				double min = its[0].next();

				double max = min;

				double nextval;

				for (int i = 1; i < dom; ++i) {
					nextval = its[i].next();

					if (max < nextval) {
						max = nextval;
					} else if (min > nextval) {
						min = nextval;
					}

					// The spread of the values over the variable's values at one fixed setting of
					// the other arguments must stay within the threshold.
					if (max - min > threshold) {
						return false;
					}
				}
			}
		}
		return true;
	}


	/** Reorders a factor's values to match the given order of variables.
	 * @param originalFactor The original factor.
	 * @param newOrder New order of the variables.
	 * @param newToOldIndex An index array to store the index of the original factor for each position in the reordered
	 *                     factor (can be null);
	 *                     (new index in the new factor ==> old index in the current factor)
	 * @return Reordered values.
	 */
	protected static final double[] reorderValues(Factor originalFactor, Variable[] newOrder, int[] newToOldIndex) {
		// Consistency check
		if (originalFactor.variables.length != newOrder.length) {
			throw new IllegalArgumentException("Original factor and new order have different number of variables.");
		}

		// Computes, for each original variable, its step in the new ordering
		boolean[] found = new boolean[originalFactor.variables.length];

		// newBase[j] is the step of original variable j in the new layout.
		int[] newBase = new int[newOrder.length];

		int base = 1;

		// Walks the new order from last to first, so the last variable gets step 1. For an
		// original (A,B) with sizes 2 and 3 reordered to (B,A), A gets step 1 and B gets step 2.
		for (int i = newOrder.length - 1; i >= 0; --i) {
			boolean notFound = true;

			for (int j = 0; notFound && j < newOrder.length; ++j) {
				if (originalFactor.variables[j].equals(newOrder[i])) {
					// A variable matched a second time means the new order names it twice.
					if (found[j]) {
						throw new IllegalArgumentException("New order contains the same variable multiple times.");
					}

					found[j] = true;

					newBase[j] = base;

					base *= newOrder[i].getDomain().getSize();

					notFound = false;
				}
			}

			// Every variable in the new order must occur in the original factor.
			if (notFound) {
				throw new IllegalArgumentException("New order contains a variable not present in the original factor.");
			}
		}

		// Reorders values
		if (Integer.MAX_VALUE < originalFactor.getSize()) {
			// The result array is indexed by int.
			throw new OutOfMemoryError("Original factor is too large (size greater than Integer.Max_VALUE).");
		}

		double[] values = new double[(int) originalFactor.getSize()];

		// Odometer over the original variables, last one fastest.
		int[] oldIndex = new int[newOrder.length]; // the old index to change stored in the states

		int newIndex = 0; // the new index to change stored in the states

		FactorIterator originalFactorIterator = originalFactor.iterator();

		int index = 0;

		// Reads the original values in their own order and writes each one to its new position. In
		// the (A,B) to (B,A) example, old (a,b) = (1,2) lands at 1*1 + 2*2 = 5.
		while (originalFactorIterator.hasNext()) {
			values[newIndex] = originalFactorIterator.next();

			if (newToOldIndex != null) {
				// index is the old linear position, running from 0 to size - 1.
				newToOldIndex[newIndex] = index++;
			}

			// Alters states and new index.
			boolean incj = true;

			// When a digit wraps, newIndex drops by (size - 1) * step and the carry moves left.
			// For example, (0,2) to (1,0): B wraps and newIndex goes from 4 to 0, then A adds 1,
			// giving 1.
			for (int j = newOrder.length - 1; incj && j >= 0; j--) {
				if (++oldIndex[j] == originalFactor.variables[j].getDomain().getSize()) {
					oldIndex[j] = 0;
					newIndex -= (originalFactor.variables[j].getDomain().getSize() - 1) * newBase[j];
				} else {
					newIndex += newBase[j];
					incj = false;
				}
			}
		}

		return values;
	}
}
