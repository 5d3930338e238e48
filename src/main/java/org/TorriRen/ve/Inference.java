package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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

	/**
	 * The network's factors for inference, ready for elimination: with pruning configured, only
	 * those that define the targets or their ancestors; each in increasing ID order; and each
	 * restricted to the observed values.
	 *
	 * @param network the network
	 * @param targets the variables whose factors must stay: queried, observed, in the utility
	 * @param observed the observed variables, removed from the factors
	 * @param values the observed value of each, an index into its domain
	 * @param configuration the configuration
	 * @return the factors
	 */
	public static List<Factor> factorsFor(DecisionNetwork network, Collection<Variable> targets, Variable[] observed, int[] values, Configuration configuration) {
		checkObserved(observed.length, values.length);
		Set<Variable> relevant = null;
		if (configuration.getPruneIrrelevantVariables()) {
			relevant = new HashSet<>();
			List<Variable> toVisit = new ArrayList<>(targets);
			while (!toVisit.isEmpty()) {
				Variable variable = toVisit.remove(toVisit.size() - 1);
				if (relevant.add(variable)) {
					for (Iterator<Variable> parents = network.getParents(variable); parents.hasNext();) toVisit.add(parents.next());
				}
			}
		}

		// A directed factor stays when its child is relevant; another factor when each of its
		// variables is relevant or belongs to a directed factor that stays (the variable that a
		// noisy factor's factorization adds).
		List<Factor> kept = new ArrayList<>();
		List<Factor> undirected = new ArrayList<>();
		Set<Variable> covered = new HashSet<>();
		for (Iterator<Factor> iterator = network.getFactors(true); iterator.hasNext();) {
			Factor factor = iterator.next();
			if (relevant == null) {
				kept.add(factor);
			} else if (!(factor instanceof FactorDirected)) {
				undirected.add(factor);
			} else if (relevant.contains(((FactorDirected) factor).getChild())) {
				kept.add(factor);
				covered.addAll(Arrays.asList(factor.variables));
			}
		}
		for (Factor factor : undirected) {
			boolean keep = true;
			for (Variable variable : factor.variables) {
				keep &= relevant.contains(variable) || covered.contains(variable);
			}
			if (keep) kept.add(factor);
		}

		List<Factor> result = new ArrayList<>(kept.size());
		for (Factor factor : kept) {
			result.add(restrict(ordered(factor, configuration), observed, values));
		}
		return result;
	}

	/** A store that eliminates every variable of the factors but the kept ones. */
	public static FactorStore store(Collection<Factor> factors, Variable[] kept, Configuration configuration) {
		TreeSet<Variable> toEliminate = new TreeSet<>();
		for (Factor factor : factors) toEliminate.addAll(Arrays.asList(factor.variables));
		toEliminate.removeAll(Arrays.asList(kept));
		return new FactorStore(factors, toEliminate, configuration);
	}

	/** The factor divided by the sum of its values. */
	public static Factor normalize(Factor factor) {
		double total = 0;
		for (FactorIterator iterator = factor.iterator(); iterator.hasNext();) total += iterator.next();
		double[] values = new double[(int) factor.getSize()];
		FactorIterator iterator = factor.iterator();
		for (int i = 0; i < values.length; ++i) values[i] = iterator.next() / total;
		return new FactorStored(factor.variables, false, values, false);
	}

	/** Refuses observed variables and values, or likelihoods, that differ in number. */
	static void checkObserved(int observed, int values) {
		if (observed != values) {
			throw new IllegalArgumentException("Observed variables and their values differ in number (" + observed + " and " + values + ").");
		}
	}

	/** The factor itself when its variables are in increasing ID order, else it reordered so. */
	static Factor ordered(Factor factor, Configuration configuration) {
		return factor.isProperlyOrdered() ? factor : factor.reorder(configuration.getFactorSavingForTracing());
	}

	/**
	 * Restricts a factor, its variables in increasing ID order, to the observed values of the
	 * observed variables it holds.
	 *
	 * @return the factor over its other variables; the factor itself when it holds no observed one
	 */
	public static Factor restrict(Factor factor, Variable[] observed, int[] values) {
		int n = factor.variables.length;
		long[] step = new long[n];
		long base = 1;
		for (int i = n - 1; i >= 0; --i) {
			step[i] = base;
			base *= factor.variables[i].getDomain().getSize();
		}

		// The position of the observed values, and the variables left.
		long offset = 0;
		boolean[] isObserved = new boolean[n];
		List<Variable> left = new ArrayList<>();
		for (int i = 0; i < n; ++i) {
			int k = FactorCPT.findVariable(factor.variables[i], observed);
			if (k >= 0) {
				isObserved[i] = true;
				offset += values[k] * step[i];
			} else {
				left.add(factor.variables[i]);
			}
		}
		if (left.size() == n) return factor;

		Variable[] variables = left.toArray(new Variable[0]);
		if (factor instanceof FactorStoredPretend) return new FactorStoredPretend(variables, false);

		double[] result = new double[(int) Factor.sizeOf(variables)];
		int[] index = new int[n];
		long pos = offset;
		FactorIterator iterator = factor.iterator();
		for (int k = 0; k < result.length; ++k) {
			iterator.backTo(pos);
			result[k] = iterator.next();
			// Odometer step over the variables left, the last one fastest.
			for (int i = n - 1; i >= 0; --i) {
				if (isObserved[i]) continue;
				pos += step[i];
				if (++index[i] < factor.variables[i].getDomain().getSize()) break;
				pos -= step[i] * index[i];
				index[i] = 0;
			}
		}
		return new FactorStored(variables, false, result, false);
	}
}
