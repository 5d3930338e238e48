package org.TorriRen.ve;

/**
 * A stored factor computed from another by summing some of its variables out.
 */
public final class FactorSumOut extends FactorStored {

	private FactorSumOut(Variable[] variables, double[] values) {
		super(variables, false, values, false);
	}

	/**
	 * Sums the given variables out of a factor.
	 *
	 * @param factor a factor whose variables are in increasing order
	 * @param sumOut the variables to sum out, in increasing order
	 * @param saveForTracing whether tracing is on; a sum keeps no link to the factor summed
	 * @return a factor over the other variables of <code>factor</code>
	 */
	public static Factor create(Factor factor, Variable[] sumOut, boolean saveForTracing) {
		Variable[] variables = Variable.diffVars(factor.variables, sumOut);
		long size = sizeOf(variables);
		if (size > Integer.MAX_VALUE) {
			throw new OutOfMemoryError("New factor size is too large (greater than Integer.MAX_VALUE).");
		}
		double[] values = new double[(int) size];

		// The step of each variable of the factor in the result: 0 for a summed variable.
		int n = factor.variables.length;
		int[] step = new int[n];
		int base = 1;
		for (int i = n - 1, j = variables.length - 1; i >= 0; --i) {
			if (j >= 0 && factor.variables[i].equals(variables[j])) {
				step[i] = base;
				base *= variables[j--].getDomain().getSize();
			}
		}

		// Walks the factor in its order, last variable fastest, adding each value at its place.
		int[] index = new int[n];
		int target = 0;
		FactorIterator iterator = factor.iterator();
		while (iterator.hasNext()) {
			values[target] += iterator.next();
			for (int i = n - 1; i >= 0; --i) {
				target += step[i];
				if (++index[i] < factor.variables[i].getDomain().getSize()) break;
				target -= step[i] * index[i];
				index[i] = 0;
			}
		}

		return new FactorSumOut(variables, values);
	}
}
