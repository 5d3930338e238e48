/*
 * Tests variable elimination queries on networks with known answers: fire alarm, a star of Boolean
 * leaves, the umbrella network under a fixed policy and a four-cause noisy-OR. It compares soft
 * with hard evidence, QueryPretend with QueryCompute, heuristics' posteriors and costs, pruning
 * and tracing on and off, noisy factors factorized or not, and refusals of mismatched evidence
 * arrays.
 */
package org.TorriRen.ve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;
import org.junit.jupiter.api.Test;

class QueryTest {

	/**
	 * The fire alarm network of FireFactors, value 0 of each variable being T; P(smoke | fire) is
	 * given over (smoke, fire), out of ID order, so that it is reordered before inference.
	 */
	private static DecisionNetwork fire(Configuration configuration) throws Exception {
		String[] names = {"tampering", "fire", "alarm", "smoke", "leaving", "report"};
		Variable[] v = new Variable[names.length];
		for (int i = 0; i < v.length; ++i) v[i] = new VariableNature(names[i], DomainBoolean.instanceReversed);
		// Listed as (smoke, fire) with child index 0, smoke varies slowest: P(smoke = T | fire =
		// T) = 0.9, P(smoke = T | fire = F) = 0.01.
		Factor[] cpts = {
				new FactorCPT(new Variable[] {v[0]}, false, 0, new double[] {0.02, 0.98}, false, 0d),
				new FactorCPT(new Variable[] {v[1]}, false, 0, new double[] {0.01, 0.99}, false, 0d),
				new FactorCPT(new Variable[] {v[0], v[1], v[2]}, false, 2, new double[] {0.5, 0.5, 0.85, 0.15, 0.99, 0.01, 0.0001, 0.9999}, false, 0d),
				new FactorCPT(new Variable[] {v[3], v[1]}, false, 0, new double[] {0.9, 0.01, 0.1, 0.99}, false, 0d),
				new FactorCPT(new Variable[] {v[2], v[4]}, false, 1, new double[] {0.88, 0.12, 0.001, 0.999}, false, 0d),
				new FactorCPT(new Variable[] {v[4], v[5]}, false, 1, new double[] {0.75, 0.25, 0.01, 0.99}, false, 0d)};
		return new DecisionNetworkFromFactors("Fire", v, cpts, null, null, configuration);
	}

	/** A centre, with the lowest ID, and <code>n</code> leaves, each a child of the centre. */
	private static DecisionNetwork star(int n) throws Exception {
		Variable[] v = new Variable[n + 1];
		Factor[] cpts = new Factor[n + 1];
		for (int i = 0; i <= n; ++i) v[i] = new VariableNature("V" + i, DomainBoolean.instance);
		cpts[0] = new FactorCPT(new Variable[] {v[0]}, false, 0, new double[] {0.3, 0.7}, false, 0d);
		for (int i = 1; i <= n; ++i) cpts[i] = new FactorCPT(new Variable[] {v[0], v[i]}, false, 1, new double[] {0.9, 0.1, 0.2, 0.8}, false, 0d);
		return new DecisionNetworkFromFactors("Star", v, cpts, null, null, new Configuration());
	}

	private static Configuration configuration(Inference.Heuristics heuristic, boolean prune, boolean trace) {
		Configuration configuration = new Configuration();
		configuration.setEliminationHeuristic(heuristic);
		configuration.setPruneIrrelevantVariables(prune);
		configuration.setFactorSavingForTracing(trace);
		return configuration;
	}

	/** The normalized result at an index: for one query variable, the posterior of that value. */
	private static double at(Query query, int index) {
		return query.getResult().getNormFactor().getValue(index);
	}

	/** P(report = T | smoke = T) with smoke given as the likelihood (1, 0) equals the hard observation. */
	@Test
	void likelihoodOfOneAndZeroEqualsTheHardObservation() throws Exception {
		Configuration configuration = new Configuration();
		DecisionNetwork network = fire(configuration);
		Variable[] report = {network.getVariable("report")};
		Variable[] smoke = {network.getVariable("smoke")};
		// The weights 1 for T and 0 for F keep only the smoke = T part of the joint, which after
		// normalizing matches observing smoke = T.
		Factor likelihood = new FactorStored(smoke, false, new double[] {1, 0}, false);
		double soft = at(new QueryCompute(report, network, smoke, new Factor[] {likelihood}, configuration), 0);
		assertEquals(0.32017553028, soft, 1e-12);
		assertEquals(at(new QueryCompute(report, network, smoke, new int[] {0}, configuration), 0), soft, 1e-12);
	}

	/** The mirror of the umbrella network under the policy (Sunny, Cloudy: leave; Rainy: take). */
	@Test
	void expectedUtilityOfAMirrorNetworkWithAndWithoutObservation() throws Exception {
		Configuration configuration = new Configuration();
		Variable weather = new VariableNature("Weather", new DomainStored<String>(new String[] {"Sunshine", "Rain"}, String.class, false));
		Variable forecast = new VariableNature("Forecast", new DomainStored<String>(new String[] {"Sunny", "Cloudy", "Rainy"}, String.class, false));
		VariableDecision umbrella = new VariableDecision("Umbrella", new DomainStored<String>(new String[] {"Take It", "Leave At Home"}, String.class, false));
		DecisionNetwork network = new DecisionNetworkFromFactors("Umbrella", new Variable[] {weather, forecast, umbrella}, new Factor[] {
				new FactorCPT(new Variable[] {weather}, false, 0, new double[] {0.7, 0.3}, false, 0d),
				new FactorCPT(new Variable[] {weather, forecast}, false, 1, new double[] {0.7, 0.2, 0.1, 0.15, 0.25, 0.6}, false, 1e-15)},
				null, new FactorUtility(new Variable[] {weather, umbrella}, false, new double[] {20, 100, 70, 0}, false, "Satisfaction"), configuration);
		// Under this policy and Rain, Forecast is Sunny 0.15 or Cloudy 0.25 with Leave At Home (0)
		// and Rainy 0.6 with Take It (70), so the query gives 0.6 × 70 = 42.
		FactorDecision policy = new FactorDecision(new Variable[] {forecast}, umbrella, new int[] {1, 1, 0}, false);
		// The mirror fixes Umbrella by this function, so a query on it returns an expected utility
		// instead of a distribution.
		DecisionNetwork mirror = new DecisionNetworkFromFactors(network, new FactorDecision[] {policy}, configuration);

		Query rain = new QueryCompute(mirror, new Variable[] {weather}, new int[] {1}, configuration);
		assertEquals(42, at(rain, 0), 1e-9);
		assertEquals("Expected utility = 42.0", rain.getResult().toString(false));
		assertEquals(77, at(new QueryCompute(mirror, new Variable[0], new int[0], configuration), 0), 1e-9);
	}

	/**
	 * QueryPretend measures what QueryCompute does, on the network itself and on one of
	 * FactorCPTPretend factors of the same shape.
	 */
	@Test
	void pretendQueryReportsTheSizesAndOrderingOfTheComputedOne() throws Exception {
		Configuration configuration = new Configuration();
		DecisionNetwork network = fire(configuration);
		List<Factor> pretend = new ArrayList<>();
		for (Iterator<Factor> factors = network.getFactors(false); factors.hasNext();) {
			Factor factor = factors.next();
			// Each pretend factor keeps the variables and child index of its original but is given
			// no values.
			pretend.add(new FactorCPTPretend(factor.getVariablesArray(), false, ((FactorDirected) factor).getChildIndex()));
		}
		DecisionNetwork shape = new DecisionNetworkFromFactors("Shape", network.getVariables(), pretend.iterator(), null, null, configuration);

		Variable[] query = {network.getVariable("tampering")};
		Variable[] observed = {network.getVariable("report"), network.getVariable("smoke")};
		Query.Result computed = new QueryCompute(query, network, observed, new int[] {0, 1}, configuration).getResult();
		assertEquals(8, computed.maxFactorSize);
		// The real network and the value-free copy must report the same sizes and ordering as the
		// computed run.
		for (DecisionNetwork measured : List.of(network, shape)) {
			Query.Result result = new QueryPretend(query, measured, observed, new int[] {0, 1}, configuration).getResult();
			assertEquals(computed.maxFactorSize, result.getMaxFactorSize());
			assertEquals(computed.maxStoredFactorSize, result.maxStoredFactorSize);
			assertEquals(computed.eliminationOrdering, result.eliminationOrdering);
		}
	}

	/**
	 * Every heuristic, and a given ordering, gives the same posterior; MIN_FILL breaks ties to the
	 * lower ID and a given ordering is followed. On a star, eliminating the centre first costs a
	 * factor over all the variables.
	 */
	@Test
	void heuristicsAgreeOnThePosteriorButNotOnTheCost() throws Exception {
		DecisionNetwork network = fire(new Configuration());
		Variable tampering = network.getVariable("tampering"), fire = network.getVariable("fire"), alarm = network.getVariable("alarm"), leaving = network.getVariable("leaving");
		Variable[] query = {tampering};
		Variable[] observed = {network.getVariable("report"), network.getVariable("smoke")};
		for (Inference.Heuristics heuristic : Inference.Heuristics.values()) {
			// GIVEN is skipped here; it is tested below with an explicit ordering.
			if (heuristic == Inference.Heuristics.GIVEN) continue;
			// 0.5008 is P(tampering = T | report = T, smoke = F), index 0 being T.
			assertEquals(0.5008, at(new QueryCompute(query, network, observed, new int[] {0, 1}, configuration(heuristic, true, false)), 0), 1e-4, heuristic.name());
		}
		Query minFill = new QueryCompute(query, network, observed, new int[] {0, 1}, configuration(Inference.Heuristics.MIN_FILL, true, false));
		// With tampering queried and report and smoke observed, only fire, leaving and alarm are
		// eliminated.
		assertEquals(List.of(fire, leaving, alarm), minFill.getResult().eliminationOrdering);
		Configuration given = new Configuration();
		// The list names observed smoke, which does not appear in the result, and omits alarm,
		// which is eliminated after the listed ones.
		given.setEliminationHeuristic(new Variable[] {leaving, observed[1], fire});
		Query givenOrder = new QueryCompute(query, network, observed, new int[] {0, 1}, given);
		assertEquals(0.5008, at(givenOrder, 0), 1e-4);
		assertEquals(List.of(leaving, fire, alarm), givenOrder.getResult().eliminationOrdering);

		DecisionNetwork star = star(5);
		Variable[] leaf = {star.getVariable("V1")};
		// With no evidence and no pruning, SEQUENTIAL reaches 64 = 2^6, a factor over all six
		// binary variables, as when centre V0, the lowest ID, goes first; the other heuristics
		// stay at 4 entries, two variables.
		for (Inference.Heuristics heuristic : List.of(Inference.Heuristics.SEQUENTIAL, Inference.Heuristics.MAX_CARDINALITY, Inference.Heuristics.MIN_FACTOR, Inference.Heuristics.MIN_DEGREE, Inference.Heuristics.MIN_FILL)) {
			Query.Result result = new QueryCompute(leaf, star, new Variable[0], new int[0], configuration(heuristic, false, false)).getResult();
			assertEquals(heuristic == Inference.Heuristics.SEQUENTIAL ? 64 : 4, result.getMaxFactorSize(), heuristic.name());
		}
	}

	/** Pruning and tracing change no answer; pruning leaves the barren part out. */
	@Test
	void pruningAndTracingKeepTheAnswers() throws Exception {
		DecisionNetwork network = fire(new Configuration());
		Variable[] query = {network.getVariable("fire")};
		Variable[] observed = {network.getVariable("smoke")};
		for (boolean trace : new boolean[] {false, true}) {
			Query pruned = new QueryCompute(query, network, observed, new int[] {0}, configuration(Inference.Heuristics.MIN_FILL, true, trace));
			Query whole = new QueryCompute(query, network, observed, new int[] {0}, configuration(Inference.Heuristics.MIN_FILL, false, trace));
			// P(fire = T | smoke = T) = 0.01 × 0.9 / (0.01 × 0.9 + 0.99 × 0.01) = 0.009 / 0.0189.
			assertEquals(0.009 / 0.0189, at(pruned, 0), 1e-12);
			assertEquals(at(pruned, 0), at(whole, 0), 1e-12);
			// With pruning only fire and smoke take part, 2 entries; without it the largest factor
			// has 8, the size of the three-variable alarm CPT.
			assertEquals(2, pruned.getResult().getMaxFactorSize());
			assertEquals(8, whole.getResult().getMaxFactorSize());
		}
	}

	/** The network of _NoisyOR: P(E = T) and P(C1 = T | E = T), factorized or not. */
	@Test
	void noisyOrWithAndWithoutFactorization() throws Exception {
		for (boolean factorize : new boolean[] {false, true}) {
			Configuration configuration = new Configuration();
			configuration.setNetworkFactorizeNoisyFactors(factorize);
			Variable[] c = new Variable[4];
			Factor[] factors = new Factor[5];
			for (int i = 0; i < 4; ++i) {
				c[i] = new VariableNature("C" + (i + 1), DomainBoolean.instance);
				factors[i] = new FactorCPT(new Variable[] {c[i]}, false, 0, new double[] {0.9, 0.1}, false, 0.0);
			}
			Variable e = new VariableNature("E", DomainBoolean.instance);
			double[] strong = {0.2, 0.8}, weak = {0.8, 0.2};
			// Each cause prior gives F 0.9; a strong cause leaves E false with 0.2, a weak one
			// with 0.8, the leak with 0.9.
			factors[4] = new FactorNoisyMax(c, e, new double[] {0.9, 0.1}, new double[][][] {{{}, strong}, {{}, strong}, {{}, weak}, {{}, weak}});
			DecisionNetwork network = new DecisionNetworkFromFactors("noisy-or", new Variable[] {c[0], c[1], c[2], c[3], e}, factors, null, null, configuration);
			Query effect = new QueryCompute(new Variable[] {e}, network, new Variable[0], new int[0], configuration);
			// P(E = F) = 0.9 × (0.9 + 0.1 × 0.2)^2 × (0.9 + 0.1 × 0.8)^2 = 0.9 × 0.92^2 × 0.98^2 ≈
			// 0.7316, so P(E = T) ≈ 0.2684.
			assertEquals(0.2684, at(effect, 1), 1e-4);
			// The printed result must end with the T row and its value, whatever spacing pads the
			// label.
			assertTrue(effect.getResult().toString(false).matches("(?s).*T +\\| 0\\.2684\\d*"), effect.getResult().toString(false));
			// P(C1 = T, E = T) = 0.1 × (1 - 0.9 × 0.2 × 0.92 × 0.98^2) ≈ 0.0841, which divided by
			// 0.2684 gives about 0.3133.
			assertEquals(0.3133, at(new QueryCompute(new Variable[] {c[0]}, network, new Variable[] {e}, new int[] {1}, configuration), 1), 1e-4);
		}
	}

	/** Observed variables and values, or likelihoods, of different numbers are refused. */
	@Test
	void observedArraysOfDifferentLengthsAreRefused() throws Exception {
		Configuration configuration = new Configuration();
		DecisionNetwork network = fire(configuration);
		Variable[] report = {network.getVariable("report")};
		Variable[] smoke = {network.getVariable("smoke")};
		// One observed variable with no value, then with no likelihood.
		assertThrows(IllegalArgumentException.class, () -> new QueryCompute(report, network, smoke, new int[0], configuration));
		assertThrows(IllegalArgumentException.class, () -> new QueryCompute(report, network, smoke, new Factor[0], configuration));
		// The constructor without query variables is refused too, for two values given one
		// variable.
		assertThrows(IllegalArgumentException.class, () -> new QueryCompute(network, smoke, new int[] {0, 1}, configuration));
		// QueryPretend refuses a value given with no observed variable.
		assertThrows(IllegalArgumentException.class, () -> new QueryPretend(report, network, new Variable[0], new int[] {0}, configuration));
	}
}
