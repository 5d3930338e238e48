package org.TorriRen.ve;

/**
 * Computes an optimal policy of a decision network given observations.
 */
public final class PolicyCompute extends Policy {

	public PolicyCompute(DecisionNetwork network, Variable[] observedVars, int[] observedVals, Configuration configuration) {
		throw new UnsupportedOperationException("issue 6");
	}
}
