package org.TorriRen.ve;

/**
 * The common base of the inference algorithms: queries and policies.
 */
public abstract class Inference {

	/** The elimination heuristics. Configuration maps the aliases onto one of each kind. */
	public enum Heuristics {
		RANDOM, SEQUENTIAL, MAX_CARDINALITY, MIN_FACTOR, MIN_WEIGHT, MIN_DEGREE, MIN_SIZE, MIN_FILL, MIN_DEFICIENCY, MIN_DISCREPANCY, DEFAULT, GIVEN
	}

	/** The heuristic of a new configuration. */
	public static final Heuristics ELIMINATION_HEURISTIC_DEFAULT = Heuristics.MIN_FILL;
}
