package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.Arrays;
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

		/** For the expected utility, the probability of the evidence, a factor over no variables. */
		Factor evidence = null;

		/** The variables in the order they were eliminated. */
		List<Variable> eliminationOrdering = new ArrayList<>();

		/** The size of the largest factor computed. */
		long maxFactorSize = 0;

		/** The size of the largest factor stored after a sum-out. */
		long maxStoredFactorSize = 0;

		/**
		 * The result normalized: the posterior of the query variables, or, for the expected utility,
		 * the expected utility given the evidence.
		 */
		public Factor getNormFactor() {
			if (evidence != null) {
				return new FactorConstant(new Variable[0], false, factor.getValue(0) / evidence.getValue(0));
			}
			return normalize(factor);
		}

		public long getMaxFactorSize() {
			return maxFactorSize;
		}

		/**
		 * The normalized table of a query with variables; the probability of the evidence when there
		 * are none; the expected utility for the utility query.
		 */
		public String toString(boolean withId) {
			if (evidence != null) return "Expected utility = " + getNormFactor().getValue(0);
			if (factor.getVariablesNum() == 0) return "Probability of the evidence = " + factor.getValue(0);
			return getNormFactor().toString(withId);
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
		checkObserved(observedVars.length, observedVals.length);
	}

	protected Query(Variable[] queryVars, DecisionNetwork network, Variable[] observedVars, Factor[] likelihoods, Configuration configuration) {
		this(configuration);
		checkObserved(observedVars.length, likelihoods.length);
	}

	protected Query(DecisionNetwork network, Variable[] observedVars, int[] observedVals, Configuration configuration) {
		this(configuration);
		checkObserved(observedVars.length, observedVals.length);
	}

	/** The posterior of the query variables given the observed values. */
	protected final void performInference(Variable[] queryVars, DecisionNetwork network, Variable[] observedVars, int[] observedVals) {
		List<Variable> targets = new ArrayList<>(Arrays.asList(queryVars));
		targets.addAll(Arrays.asList(observedVars));
		List<Factor> factors = factorsFor(network, targets, observedVars, observedVals, configuration);
		result.factor = eliminateVariables(store(factors, queryVars, configuration));
	}

	/** The posterior of the query variables given a likelihood factor over each observed variable. */
	protected final void performInference(Variable[] queryVars, DecisionNetwork network, Variable[] observedVars, Factor[] likelihoods) {
		List<Variable> targets = new ArrayList<>(Arrays.asList(queryVars));
		targets.addAll(Arrays.asList(observedVars));
		List<Factor> factors = factorsFor(network, targets, new Variable[0], new int[0], configuration);
		for (Factor likelihood : likelihoods) factors.add(ordered(likelihood, configuration));
		result.factor = eliminateVariables(store(factors, queryVars, configuration));
	}

	/**
	 * The expected utility given the observed values, on a network whose decisions all have decision
	 * functions.
	 */
	protected final void performInference(DecisionNetwork network, Variable[] observedVars, int[] observedVals) {
		FactorUtility utility = network.getUtility();
		List<Variable> targets = new ArrayList<>(Arrays.asList(utility.variables));
		targets.addAll(Arrays.asList(observedVars));
		List<Factor> factors = factorsFor(network, targets, observedVars, observedVals, configuration);

		// The probability of the evidence first, then the sum of probability times utility.
		result.evidence = eliminateVariables(store(factors, new Variable[0], configuration));
		result.eliminationOrdering.clear();
		factors.add(restrict(ordered(utility, configuration), observedVars, observedVals));
		result.factor = eliminateVariables(store(factors, new Variable[0], configuration));
	}

	/** Eliminates the variables of the store in its order and returns the product of what remains. */
	abstract Factor eliminateVariables(FactorStore factors);
}
