package org.TorriRen.ve;

/**
 * The variables and size of a factor with some variables summed out, without its values.
 */
public final class FactorSumOutPretend extends FactorStoredPretend {

	/** The factor summed over, kept only when saving for tracing. */
	@SuppressWarnings("unused")
	private final Factor summedFactor;

	/**
	 * @param factor the factor to sum over
	 * @param sumOut the variables summed out, in increasing order
	 * @param saveForTracing whether the summed factor is kept for tracing
	 */
	public FactorSumOutPretend(Factor factor, Variable[] sumOut, boolean saveForTracing) {
		super(Variable.diffVars(factor.variables, sumOut), false);
		summedFactor = saveForTracing ? factor : null;
	}
}
