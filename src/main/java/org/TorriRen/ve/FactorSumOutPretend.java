package org.TorriRen.ve;

/**
 * The variables and size of a factor with some variables summed out, without its values.
 */
public final class FactorSumOutPretend extends FactorStoredPretend {

	/**
	 * @param factor the factor to sum over
	 * @param sumOut the variables summed out, in increasing order
	 * @param saveForTracing whether tracing is on; a sum keeps no link to the factor summed
	 */
	public FactorSumOutPretend(Factor factor, Variable[] sumOut, boolean saveForTracing) {
		super(Variable.diffVars(factor.variables, sumOut), false);
	}
}
