package org.TorriRen.ve;

/**
 * An optimal policy of a decision network, computed by variable elimination.
 */
public abstract class Policy extends Inference {

	/** The result of a policy computation. */
	public static class Result {

		/** One decision function for each decision; with expand, over all its parents in the network. */
		public FactorDecision[] getPolicy(boolean expand) {
			throw new UnsupportedOperationException("issue 6");
		}

		public String toString(boolean withId, boolean asTables, boolean withDetails) {
			throw new UnsupportedOperationException("issue 6");
		}
	}

	public Result getResult() {
		throw new UnsupportedOperationException("issue 6");
	}
}
