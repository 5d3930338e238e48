package org.TorriRen.ve;

import java.util.Iterator;
import java.util.prefs.Preferences;

import net.jcip.annotations.NotThreadSafe;

import org.TorriRen.ve.tools.ItrArray;

/** Configuration options for the network, factors, variables, and inference.
 *  <p>This class is not thread-safe.
 */
@NotThreadSafe
public final class Configuration implements Cloneable {

	/** Whether the algorithm should save factors for tracing */
	private boolean factorSavingForTracing;

	/** Threshold used for factor distributions */
	private double factorDistributionThreshold;

	/** Whether acyclicity is enforced when a new edge is added to the network */
	private boolean networkEnforceAcyclicity;

	/** Whether noisy factors are factorized */
	private boolean networkFactorizeNoisyFactors;

	/** Whether variables irrelevant to the query are pruned */
	private boolean pruneIrrelevantVariables;

	/** The elimination heuristic. */
	private Inference.Heuristics eliminationHeuristic;
	/**
	 * Only set while the heuristic is GIVEN; the constructor and the heuristic setter leave it
	 * null.
	 */
	private Variable[] eliminationOrdering;


	/** Sets whether Factor will save factors for tracing.
	 * @param val True if yes, false if no.
	 */
	public void setFactorSavingForTracing(boolean val) {
		factorSavingForTracing = val;
	}


	/** Get whether Factor will save factors for tracing.
	 * @return boolean
	 */
	public boolean getFactorSavingForTracing() {
		return factorSavingForTracing;
	}


	/** Sets the factor distribution threshold.
	 * @param threshold Threshold value for factor distribution.
	 */
	public void setFactorDistributionThreshold(double threshold) {
		factorDistributionThreshold = threshold;
	}


	/** Get the value of threshold for factor distribution.
	 * @return Threshold value for factor distribution.
	 */
	public double getFactorDistributionThreshold() {
		return factorDistributionThreshold;
	}


	/** Sets whether the network should enforce the acyclicity.
	 * @param val True if yes, false if no.
	 */
	public void setNetworkEnforceAcyclicity(boolean val) {
		networkEnforceAcyclicity = val;
	}


	/** Get whether the network should enforce the acyclicity.
	 * @return boolean
	 */
	public boolean getNetworkEnforceAcyclicity() {
		return networkEnforceAcyclicity;
	}


	/** Sets whether the network should factorize Noisy Factors.
	 * @param val True if yes, false if no.
	 */
	public void setNetworkFactorizeNoisyFactors(boolean val) {
		networkFactorizeNoisyFactors = val;
	}


	/** Get whether the network should factorize Noisy Factors.
	 * @return boolean
	 */
	public boolean getNetworkFactorizeNoisyFactors() {
		return networkFactorizeNoisyFactors;
	}


	/** Sets whether the query should eliminate irrelevant variables.
	 * @param val True if yes, false if no.
	 */
	public void setPruneIrrelevantVariables(boolean val) {
		pruneIrrelevantVariables = val;
	}


	/** Get whether the query should eliminate irrelevant variables.
	 * @return boolean
	 */
	public boolean getPruneIrrelevantVariables() {
		return pruneIrrelevantVariables;
	}


	/** Sets the elimination heuristic. Equivalent heuristics are mapped onto one representative. */
	public void setEliminationHeuristic(Inference.Heuristics heuristic) {
		// GIVEN can only be set through the ordering overload, which supplies the ordering it
		// needs. A null heuristic throws NullPointerException here.
		if (heuristic.equals(Inference.Heuristics.GIVEN)) {
			throw new IllegalArgumentException("Illegal elimination heuristic.");
		}

		// Equivalent heuristics collapse to one stored value, so the getter can return a different
		// constant than was passed. For example, MIN_WEIGHT reads back as MIN_FACTOR, and DEFAULT
		// reads back as MIN_FILL.
		if (heuristic.equals(Inference.Heuristics.RANDOM) || heuristic.equals(Inference.Heuristics.SEQUENTIAL)
			|| heuristic.equals(Inference.Heuristics.MAX_CARDINALITY)) {

			eliminationHeuristic = heuristic;
		} else if (heuristic.equals(Inference.Heuristics.MIN_FACTOR) || heuristic.equals(Inference.Heuristics.MIN_WEIGHT)) {
			eliminationHeuristic = Inference.Heuristics.MIN_FACTOR;
		} else if (heuristic.equals(Inference.Heuristics.MIN_DEGREE) || heuristic.equals(Inference.Heuristics.MIN_SIZE)) {
			eliminationHeuristic = Inference.Heuristics.MIN_DEGREE;
		} else if (heuristic.equals(Inference.Heuristics.MIN_FILL) || heuristic.equals(Inference.Heuristics.MIN_DEFICIENCY)
				|| heuristic.equals(Inference.Heuristics.MIN_DISCREPANCY) || heuristic.equals(Inference.Heuristics.DEFAULT)) {

			eliminationHeuristic = Inference.Heuristics.MIN_FILL;
		} else {
			throw new IllegalArgumentException("Illegal elimination heuristic.");
		}

		// Drops any earlier ordering so it does not outlive the switch away from GIVEN.
		eliminationOrdering = null;
	}


	/** Sets the elimination ordering.
	 * @param ordering Ordering of the variables to be eliminated.
	 */
	public void setEliminationHeuristic(Variable[] ordering) {
		eliminationHeuristic = Inference.Heuristics.GIVEN;

		// Copies the array so that later changes to the caller's array leave the configured
		// ordering unchanged.
		eliminationOrdering = new Variable[ordering.length];
		System.arraycopy(ordering, 0, eliminationOrdering, 0, ordering.length);
	}


	/** Get the elimination heuristic.
	 * @return Elimination heuristic.
	 */
	public Inference.Heuristics getEliminationHeuristic() {
		return eliminationHeuristic;
	}


	/** Get the elimination ordering. */
	Variable[] eliminationOrdering() {
		// Returns the stored array itself, not a copy, so callers in the package must not modify
		// it. It is null unless the heuristic is GIVEN.
		return eliminationOrdering;
	}

	public Iterator<Variable> getEliminationOrdering() {
		// An ordering only exists for GIVEN; every heuristic-based configuration throws here.
		if (eliminationHeuristic.equals(Inference.Heuristics.GIVEN)) {
			return new ItrArray<>(eliminationOrdering, eliminationOrdering.length);
		} else {
			throw new UnsupportedOperationException("Elimination ordering was not specified.");
		}
	}


	/** Constructs configuration with default values. */
	public Configuration() {
		// Off by default because saved factors take much space.
		factorSavingForTracing = Factor.SAVING_FOR_TRACING_DEFAULT; // used for tracing, takes much space
		factorDistributionThreshold = 1e-15;

		// network/cpt
		networkEnforceAcyclicity = true;
		networkFactorizeNoisyFactors = true;

		// inference
		pruneIrrelevantVariables = true;
		eliminationHeuristic = Inference.ELIMINATION_HEURISTIC_DEFAULT;
		eliminationOrdering = null;
	}


	/** Copy constructor. */
	private Configuration(Configuration configuration) {
		// factor
		factorSavingForTracing = configuration.factorSavingForTracing;
		factorDistributionThreshold = configuration.factorDistributionThreshold;

		// network/cpt
		networkEnforceAcyclicity = configuration.networkEnforceAcyclicity;
		networkFactorizeNoisyFactors = configuration.networkFactorizeNoisyFactors;

		// inference
		pruneIrrelevantVariables = configuration.pruneIrrelevantVariables;
		eliminationHeuristic = configuration.eliminationHeuristic;
		eliminationOrdering = configuration.eliminationOrdering;
	}


	/**
	 * Saves the current configuration in the user's preferences for this package: every setting
	 * but a given elimination ordering. While the heuristic is GIVEN, no heuristic is stored.
	 */
	public void save() {
		Preferences preferences = Preferences.userNodeForPackage(Configuration.class);

		preferences.putBoolean("factorSavingForTracing", factorSavingForTracing);
		preferences.putDouble("factorDistributionThreshold", factorDistributionThreshold);
		preferences.putBoolean("networkEnforceAcyclicity", networkEnforceAcyclicity);
		preferences.putBoolean("networkFactorizeNoisyFactors", networkFactorizeNoisyFactors);
		preferences.putBoolean("pruneIrrelevantVariables", pruneIrrelevantVariables);

		if (eliminationHeuristic.equals(Inference.Heuristics.GIVEN)) {
			preferences.remove("eliminationHeuristic");
		} else {
			preferences.put("eliminationHeuristic", eliminationHeuristic.name());
		}
	}

	/**
	 * Loads the configuration saved in the user's preferences for this package. A setting with no
	 * stored value keeps its current value.
	 */
	public void load() {
		Preferences preferences = Preferences.userNodeForPackage(Configuration.class);

		factorSavingForTracing = preferences.getBoolean("factorSavingForTracing", factorSavingForTracing);
		factorDistributionThreshold = preferences.getDouble("factorDistributionThreshold", factorDistributionThreshold);
		networkEnforceAcyclicity = preferences.getBoolean("networkEnforceAcyclicity", networkEnforceAcyclicity);
		networkFactorizeNoisyFactors = preferences.getBoolean("networkFactorizeNoisyFactors", networkFactorizeNoisyFactors);
		pruneIrrelevantVariables = preferences.getBoolean("pruneIrrelevantVariables", pruneIrrelevantVariables);

		String heuristic = preferences.get("eliminationHeuristic", null);

		if (heuristic != null) {
			setEliminationHeuristic(Inference.Heuristics.valueOf(heuristic));
		}
	}


	/**
	 * Provides a copy of the configuration.
	 *
	 * @return A replica of the configuration.
	 */
	@Override
	public Configuration clone() {
		// The copy is built through the private constructor rather than Object.clone().
		return new Configuration(this);
	}


	/**
	 * Provides the configuration as a formated string.
	 *
	 * @param withId If true, functional ID of the objects will shown.
	 * @return <p> A formated string describing the configuration.
	 */
	public String toString(boolean withId) {
		// output
		StringBuilder output = new StringBuilder();

		output.append("Factor/DecisionNetwork: save factors for tracing = ").append(factorSavingForTracing).append("\n");

		output.append("DecisionNetwork/FactorCPT: threshold = ").append(factorDistributionThreshold).append("\n");


		output.append("DecisionNetwork: enforce acyclicity = ").append(networkEnforceAcyclicity).append("\n");

		output.append("DecisionNetwork: factorize noisy factors = ").append(networkFactorizeNoisyFactors).append("\n");


		output.append("Query/Policy: prune of irrelevant variables = ").append(pruneIrrelevantVariables).append("\n");

		// Prints the ordering as "<A, B, C>". In both branches the last line has no trailing
		// newline, unlike the lines above it.
		if (eliminationHeuristic.equals(Inference.Heuristics.GIVEN)) {
			output.append("Query/Policy: elimination ordering given = <");

			// Every name except the last is followed by ", "; the last one closes the list with
			// ">".
			for (int i = 0; i < eliminationOrdering.length - 1 ; ++i) {
				output.append(eliminationOrdering[i].getName(withId)).append(", ");
			}

			output.append(eliminationOrdering.length == 0 ? ">" :
				eliminationOrdering[eliminationOrdering.length - 1].getName(withId) + ">"
			);
		} else {
			output.append("Query/Policy: elimination heuristic = ").append(eliminationHeuristic);
		}

		return output.toString();
	}


	/**
	 * Provides the configuration as a formated string.
	 *
	 * @return <p> A formated string describing the configuration.
	 */
	@Override
	public String toString() {
		return toString(true);
	}
}
