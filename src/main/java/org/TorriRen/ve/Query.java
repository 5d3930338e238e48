package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.List;

/**
 * A query by variable elimination: the posterior of query variables given observed values, the
 * probability of the evidence, or the expected utility given observations.
 */
public abstract class Query extends Inference {

	/** The result of a query. */
	public static class Result {
		/** The product of the factors left after elimination, unnormalized. */
		Factor factor;

		/** The variables in the order they were eliminated. */
		List<Variable> eliminationOrdering = new ArrayList<>();

		/** The size of the largest factor computed. */
		long maxFactorSize = 0;

		/** The size of the largest factor stored after a sum-out. */
		long maxStoredFactorSize = 0;

		public Factor getNormFactor() {
			throw new UnsupportedOperationException("issue 5");
		}

		public long getMaxFactorSize() {
			return maxFactorSize;
		}

		public String toString(boolean withId) {
			throw new UnsupportedOperationException("issue 5");
		}

		@Override
		public String toString() {
			return toString(true);
		}
	}

	protected final Result result = new Result();

	protected final Configuration configuration;

	public Result getResult() {
		return result;
	}

	protected Query(Configuration configuration) {
		this.configuration = configuration;
	}

	protected Query(Variable[] queryVars, DecisionNetwork network, Variable[] observedVars, int[] observedVals, Configuration configuration) {
		this(configuration);
	}

	protected Query(Variable[] queryVars, DecisionNetwork network, Variable[] observedVars, Factor[] likelihoods, Configuration configuration) {
		this(configuration);
	}

	protected Query(DecisionNetwork network, Variable[] observedVars, int[] observedVals, Configuration configuration) {
		this(configuration);
	}

	protected final void performInference(Variable[] queryVars, DecisionNetwork network, Variable[] observedVars, int[] observedVals) {
		throw new UnsupportedOperationException("issue 5");
	}

	protected final void performInference(Variable[] queryVars, DecisionNetwork network, Variable[] observedVars, Factor[] likelihoods) {
		throw new UnsupportedOperationException("issue 5");
	}

	protected final void performInference(DecisionNetwork network, Variable[] observedVars, int[] observedVals) {
		throw new UnsupportedOperationException("issue 5");
	}

	/** Eliminates the variables of the store in its order and returns the product of what remains. */
	abstract Factor eliminateVariables(FactorStore factors);
}
