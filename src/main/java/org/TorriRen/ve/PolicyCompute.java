package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Computes an optimal policy of a decision network given observations, by variable elimination:
 * chance variables that no remaining decision observes are summed out, then a decision whose
 * factors hold only it and its parents is eliminated by maximizing, and so on until only the
 * expected utility remains.
 */
public final class PolicyCompute extends Policy {

	private final Configuration configuration;

	/**
	 * @param network a decision network
	 * @param observedVars the observed variables
	 * @param observedVals the observed value of each, an index into its domain
	 * @param configuration the configuration
	 */
	public PolicyCompute(DecisionNetwork network, Variable[] observedVars, int[] observedVals, Configuration configuration) {
		this.configuration = configuration;
		result.network = network;
		FactorUtility utility = network.getUtility();

		// The decisions still to eliminate: those without a decision function.
		List<VariableDecision> decisions = new ArrayList<>();
		for (Iterator<Variable> iterator = network.getVariables(); iterator.hasNext();) {
			Variable variable = iterator.next();
			if (variable instanceof VariableDecision && network.variableProperties(variable).getFactorsNum() == 0) {
				decisions.add((VariableDecision) variable);
			}
		}

		List<Variable> targets = new ArrayList<>(Arrays.asList(utility.variables));
		targets.addAll(Arrays.asList(observedVars));
		List<Factor> factors = factorsFor(network, targets, observedVars, observedVals, configuration);
		// The factors of the evidence, for its probability under the policy found.
		List<Factor> evidenceFactors = new ArrayList<>(factors);
		factors.add(restrict(ordered(utility, configuration), observedVars, observedVals));

		FactorDecision[] functions = new FactorDecision[decisions.size()];
		Set<Variable> remaining = new TreeSet<>();
		Set<Variable> relevant = variablesOf(factors);
		for (VariableDecision decision : decisions) {
			if (relevant.contains(decision)) {
				remaining.add(decision);
			} else {
				// Irrelevant to the utility: any action will do.
				functions[decisions.indexOf(decision)] = FactorDecision.createSimple(decision, network.getParents(decision), network.getParentsNum(decision));
			}
		}

		while (true) {
			// Sums out the chance variables that no remaining decision observes.
			Set<Variable> toSum = variablesOf(factors);
			for (Variable decision : remaining) {
				toSum.remove(decision);
				for (Iterator<Variable> parents = network.getParents(decision); parents.hasNext();) toSum.remove(parents.next());
			}
			factors = sumOut(factors, toSum);
			if (remaining.isEmpty()) break;

			VariableDecision decision = eliminable(remaining, factors, network);
			List<Factor> holding = new ArrayList<>();
			Factor product = null;
			for (Iterator<Factor> iterator = factors.iterator(); iterator.hasNext();) {
				Factor factor = iterator.next();
				if (factor.contains(decision)) {
					product = (product == null) ? factor : new FactorTimes(product, factor);
					iterator.remove();
				}
			}
			functions[decisions.indexOf(decision)] = maximize(product, decision, factors);
			result.eliminationOrdering.add(decision);
			remaining.remove(decision);
		}

		// The probability of the evidence, each decision's function standing in for it, until no
		// function is left whose decision the evidence factors or an added function hold.
		List<FactorDecision> toAdd = new ArrayList<>(Arrays.asList(functions));
		for (int i = 0; i < toAdd.size();) {
			if (variablesOf(evidenceFactors).contains(toAdd.get(i).getChild())) {
				evidenceFactors.add(toAdd.remove(i));
				i = 0;
			} else {
				++i;
			}
		}
		double evidence = new QueryCompute(store(evidenceFactors, new Variable[0], configuration), configuration).getResult().factor.getValue(0);
		double total = 1;
		for (Factor factor : factors) total *= factor.getValue(0);
		result.expectedUtility = total / evidence;
		result.decisionFunctions.addAll(Arrays.asList(functions));
	}

	/** The variables of the factors. */
	private static Set<Variable> variablesOf(List<Factor> factors) {
		Set<Variable> variables = new TreeSet<>();
		for (Factor factor : factors) variables.addAll(Arrays.asList(factor.variables));
		return variables;
	}

	/** Sums the given variables out of the factors, in the configured order. */
	private List<Factor> sumOut(List<Factor> factors, Set<Variable> toSum) {
		FactorStore store = new FactorStore(factors, toSum, configuration);
		while (store.hasNext()) {
			Variable variable = store.next();
			result.eliminationOrdering.add(variable);
			Iterator<Factor> toMultiply = store.enumFactorsRemoved();
			Factor product = toMultiply.next();
			while (toMultiply.hasNext()) product = new FactorTimes(product, toMultiply.next());
			store.addFactorComputed(FactorSumOut.create(product, new Variable[] { variable }, configuration.getFactorSavingForTracing()));
		}
		List<Factor> left = new ArrayList<>();
		for (Iterator<Factor> iterator = store.enumFactorsFinal(); iterator.hasNext();) left.add(iterator.next());
		return left;
	}

	/** A remaining decision whose factors hold only it and its parents. */
	private static VariableDecision eliminable(Set<Variable> remaining, List<Factor> factors, DecisionNetwork network) {
		String refusal = null;
		for (Variable decision : remaining) {
			Set<Variable> allowed = new HashSet<>();
			allowed.add(decision);
			for (Iterator<Variable> parents = network.getParents(decision); parents.hasNext();) allowed.add(parents.next());
			Variable unobserved = null;
			for (Factor factor : factors) {
				if (factor.contains(decision)) {
					for (Variable variable : factor.variables) {
						if (!allowed.contains(variable)) unobserved = variable;
					}
				}
			}
			if (unobserved == null) return (VariableDecision) decision;
			refusal = "Decision '" + decision.getName() + "' cannot be eliminated: its factors hold '" + unobserved.getName() + "', which it does not observe.";
		}
		throw new IllegalArgumentException(refusal);
	}

	/**
	 * Maximizes a decision out of the product of its factors: adds the maximum, over the other
	 * variables, to the factors, and returns the decision function of the best actions (the first
	 * on ties).
	 */
	private FactorDecision maximize(Factor product, Variable decision, List<Factor> factors) {
		int childIndex = FactorCPT.findVariable(decision, product.variables);
		int curSize = decision.getDomain().getSize();
		int postSize = 1;
		for (int i = childIndex + 1; i < product.variables.length; ++i) postSize *= product.variables[i].getDomain().getSize();
		int preSize = (int) (product.getSize() / ((long) curSize * postSize));

		double[] values = new double[(int) product.getSize()];
		FactorIterator iterator = product.iterator();
		for (int i = 0; i < values.length; ++i) values[i] = iterator.next();

		int[] actions = new int[preSize * postSize];
		double[] best = new double[actions.length];
		for (int pre = 0; pre < preSize; ++pre) {
			for (int post = 0; post < postSize; ++post) {
				int k = pre * postSize + post;
				best[k] = Double.NEGATIVE_INFINITY;
				for (int cur = 0; cur < curSize; ++cur) {
					double value = values[(pre * curSize + cur) * postSize + post];
					if (value > best[k]) {
						best[k] = value;
						actions[k] = cur;
					}
				}
			}
		}
		factors.add(new FactorStored(Variable.removeVariable(product.variables, decision), false, best, false));
		return configuration.getFactorSavingForTracing()
				? new FactorDecision(product.variables, childIndex, preSize, curSize, postSize, actions, product)
				: new FactorDecision(product.variables, childIndex, preSize, curSize, postSize, actions);
	}
}
