package org.TorriRen.ve;

/**
 * A factor that has variables and a size but no values, for measuring the cost of an inference
 * without doing it. Reading a value throws UnsupportedOperationException.
 */
public class FactorStoredPretend extends Factor {

	public FactorStoredPretend(Variable[] variables, boolean copyVariables) {
		super(variables, copyVariables);
	}

	@Override
	public double getValue(long index) {
		throw new UnsupportedOperationException("A pretend factor has no values.");
	}

	@Override
	public FactorIterator iterator() {
		throw new UnsupportedOperationException("A pretend factor has no values.");
	}

	@Override
	public FactorStoredPretend reorder(Variable[] newOrder, boolean copyOrder, boolean saveForTracing) {
		FactorStoredPretend result = new FactorStoredPretend(newOrder, copyOrder);
		if (saveForTracing) result.reorderedFactor = this;
		result.hasBeenReordered = true;
		return result;
	}
}
