package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An optimal policy of a decision network, computed by variable elimination.
 */
public abstract class Policy extends Inference {

	/** The result of a policy computation. */
	public static class Result {

		/** The network of the decisions, for expanding their functions. */
		DecisionNetwork network;

		/** One decision function for each decision, in the network's order. */
		final List<FactorDecision> decisionFunctions = new ArrayList<>();

		/** The expected utility of the policy given the observations. */
		double expectedUtility;

		/** The variables in the order they were eliminated. */
		final List<Variable> eliminationOrdering = new ArrayList<>();

		/** One decision function for each decision; with expand, over all its parents in the network. */
		public FactorDecision[] getPolicy(boolean expand) {
			FactorDecision[] policy = new FactorDecision[decisionFunctions.size()];
			for (int i = 0; i < policy.length; ++i) {
				policy[i] = expand ? FactorDecision.expandFactor(decisionFunctions.get(i), network) : decisionFunctions.get(i);
			}
			return policy;
		}

		public double getExpectedUtility() {
			return expectedUtility;
		}

		/**
		 * The decision functions, each over all its parents in the network: as tables, or as the
		 * list of actions; with details, the expected utility and the elimination ordering.
		 */
		public String toString(boolean withId, boolean asTables, boolean withDetails) {
			StringBuilder output = new StringBuilder();
			for (FactorDecision function : getPolicy(true)) {
				output.append(function.getInterpretation(withId)).append(":\n");
				if (asTables) {
					output.append(function.toStringActions("  ", withId)).append("\n");
				} else {
					output.append("  ");
					for (Iterator<String> actions = function.getDecisionFunctionActions(); actions.hasNext();) {
						output.append(actions.next()).append(actions.hasNext() ? ", " : "\n");
					}
				}
			}
			if (withDetails) {
				output.append("Expected utility = ").append(expectedUtility).append("\nElimination ordering: <");
				for (int i = 0; i < eliminationOrdering.size(); ++i) {
					output.append(i > 0 ? ", " : "").append(eliminationOrdering.get(i).getName(withId));
				}
				output.append(">\n");
			}
			return output.toString();
		}

		@Override
		public String toString() {
			return toString(true, true, true);
		}
	}

	protected final Result result = new Result();

	public Result getResult() {
		return result;
	}
}
