/*
 * Tests PolicyCompute on small decision networks whose optimal policies and expected utilities can
 * be worked out by hand: umbrella with and without observed Weather, its mirror, evidence or
 * decisions depending on another decision, two decisions in sequence, and a refused one. Networks
 * come from the network helper; Boolean value 0 is F.
 */
package org.TorriRen.ve;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;
import org.TorriRen.ve.tools.Pair;
import org.junit.jupiter.api.Test;

class PolicyComputeTest {

	private final Configuration conf = new Configuration();

	private static Variable nature(String name) {
		return new VariableNature(name, DomainBoolean.instance);
	}

	private static VariableDecision decision(String name) {
		return new VariableDecision(name, DomainBoolean.instance);
	}

	@SuppressWarnings("unchecked")
	private DecisionNetwork network(Variable[] variables, Factor[] factors, FactorUtility utility, Pair<VariableDecision, Variable[]>... parents) throws Exception {
		return new DecisionNetworkFromFactors("test", variables, factors, parents, utility, conf);
	}

	/**
	 * Set by umbrella() so a test can observe the same Weather object the network holds.
	 */
	private Variable weather;

	private DecisionNetwork umbrella() throws Exception {
		weather = new VariableNature("Weather", new DomainStored<String>(new String[] { "Sunshine", "Rain" }, String.class, false));
		Variable forecast = new VariableNature("Forecast", new DomainStored<String>(new String[] { "Sunny", "Cloudy", "Rainy" }, String.class, false));
		VariableDecision umbrella = new VariableDecision("Umbrella", new DomainStored<String>(new String[] { "Take It", "Leave At Home" }, String.class, false));
		// Forecast given Sunshine is Sunny, Cloudy, Rainy at 0.7, 0.2, 0.1, given Rain at 0.15,
		// 0.25, 0.6; utility is 20, 100 for Sunshine with Take It, Leave At Home, and 70, 0 for
		// Rain.
		return network(new Variable[] { weather, forecast, umbrella },
				new Factor[] { new FactorCPT(new Variable[] { weather }, false, 0, new double[] { 0.7, 0.3 }, false, 0),
						new FactorCPT(new Variable[] { weather, forecast }, false, 1, new double[] { 0.7, 0.2, 0.1, 0.15, 0.25, 0.6 }, false, 1e-15) },
				new FactorUtility(new Variable[] { weather, umbrella }, false, new double[] { 20, 100, 70, 0 }, false, "Satisfaction"),
				new Pair<>(umbrella, new Variable[] { forecast }));
	}

	@Test
	void umbrellaPolicyAndExpectedUtilityWithAndWithoutObservation() throws Exception {
		DecisionNetwork network = umbrella();
		Policy.Result policy = new PolicyCompute(network, new Variable[0], new int[0], conf).getResult();
		// Joint weights are Sunny 0.49 sunshine, 0.045 rain; Cloudy 0.14, 0.075; Rainy 0.07, 0.18.
		// Leaving gives 49 and 14 on the first two, taking gives 1.4 + 12.6 = 14 on Rainy: 77 in
		// all, actions 1, 1, 0.
		assertTrue(policy.toString(false, true, true).contains("Expected utility = 77.0"));
		assertEquals(77, policy.getExpectedUtility(), 1e-9);
		assertArrayEquals(new int[] { 1, 1, 0 }, actions(policy.getPolicy(false)[0]));

		Policy.Result givenRain = new PolicyCompute(network, new Variable[] { weather }, new int[] { 1 }, conf).getResult();
		// With Rain known, Take It yields 70 against 0 whatever the forecast.
		assertEquals(70, givenRain.getExpectedUtility(), 1e-9);
		assertArrayEquals(new int[] { 0, 0, 0 }, actions(givenRain.getPolicy(true)[0]));
	}

	@Test
	void decisionsWithTheirFunctionsGiveTheExpectedUtilityOfThosePolicies() throws Exception {
		DecisionNetwork network = umbrella();
		// Fixing Umbrella by the policy found leaves nothing to choose, and the expected utility
		// stays 77.
		DecisionNetwork mirror = new DecisionNetworkFromFactors(network, new PolicyCompute(network, new Variable[0], new int[0], conf).getResult().getPolicy(false), conf);
		assertEquals(77, new PolicyCompute(mirror, new Variable[0], new int[0], conf).getResult().getExpectedUtility(), 1e-9);
	}

	@Test
	void evidenceThatDependsOnADecisionIsWeighedUnderThePolicyFound() throws Exception {
		VariableDecision d = decision("D");
		Variable x = nature("X");
		DecisionNetwork network = network(new Variable[] { d, x },
				new Factor[] { new FactorCPT(new Variable[] { d, x }, false, 1, new double[] { 0.9, 0.1, 0.1, 0.9 }, false, 0) },
				new FactorUtility(new Variable[] { x }, false, new double[] { 0, 10 }, false, "U"),
				new Pair<>(d, new Variable[0]));
		// X = T is observed, so whatever D is chosen the utility is that of X = T, 10.
		assertEquals(10, new PolicyCompute(network, new Variable[] { x }, new int[] { 1 }, conf).getResult().getExpectedUtility(), 1e-9);
	}

	@Test
	void decisionOnlyAnotherDecisionObservesIsWeighedUnderItsPolicy() throws Exception {
		VariableDecision d1 = decision("D1");
		VariableDecision d2 = decision("D2");
		Variable x = nature("X");
		DecisionNetwork network = network(new Variable[] { d1, d2, x },
				new Factor[] { new FactorCPT(new Variable[] { d2, x }, false, 1, new double[] { 0.9, 0.1, 0.1, 0.9 }, false, 0) },
				new FactorUtility(new Variable[] { d1, d2, x }, false, new double[] { 0, 10, 0, 10, -1, 9, -1, 9 }, false, "U"),
				new Pair<>(d1, new Variable[0]), new Pair<>(d2, new Variable[] { d1 }));
		// D1 = T only costs 1, so D1 = F and D2 = T give 0.9 × 10 = 9; with X = T observed the
		// answer is 10.
		assertEquals(9, new PolicyCompute(network, new Variable[0], new int[0], conf).getResult().getExpectedUtility(), 1e-9);
		assertEquals(10, new PolicyCompute(network, new Variable[] { x }, new int[] { 1 }, conf).getResult().getExpectedUtility(), 1e-9);
	}

	private static int[] actions(FactorDecision function) {
		int[] actions = new int[function.getDecisionFunctionSize()];
		for (int i = 0; i < actions.length; ++i) actions[i] = function.getDecisionFunctionValue(i);
		return actions;
	}

	@Test
	void twoDecisionsInSequenceAreBothOptimal() throws Exception {
		// D1 chooses to test A at cost 1; D2 observes D1 and the test result T and guesses A for 10.
		Variable a = nature("A");
		VariableDecision d1 = decision("D1");
		Variable t = nature("T");
		VariableDecision d2 = decision("D2");
		// T copies A when D1 = T and is a fair coin otherwise; U pays 10 when D2 equals A, less 1
		// when D1 = T.
		DecisionNetwork network = network(new Variable[] { a, d1, t, d2 },
				new Factor[] { new FactorCPT(new Variable[] { a }, false, 0, new double[] { 0.4, 0.6 }, false, 0),
						new FactorCPT(new Variable[] { a, d1, t }, false, 2, new double[] { 0.5, 0.5, 1, 0, 0.5, 0.5, 0, 1 }, false, 0) },
				new FactorUtility(new Variable[] { a, d1, d2 }, false, new double[] { 10, 0, 9, -1, 0, 10, -1, 9 }, false, "U"),
				new Pair<>(d1, new Variable[0]), new Pair<>(d2, new Variable[] { d1, t }));

		Policy.Result policy = new PolicyCompute(network, new Variable[0], new int[0], conf).getResult();
		// Guessing T without testing gives 0.6 × 10 = 6; testing gives 10 - 1 = 9, so D1 chooses
		// 1.
		assertEquals(9, policy.getExpectedUtility(), 1e-9);
		assertArrayEquals(new int[] { 1 }, actions(policy.getPolicy(false)[0]));
		// Without the test D2 guesses the likelier A = T; with it, D2 follows the result.
		assertArrayEquals(new int[] { 1, 1, 0, 1 }, actions(policy.getPolicy(false)[1]));
	}

	@Test
	void decisionHoldingAnUnobservedVariableIsRefused() throws Exception {
		Variable x = nature("X");
		VariableDecision d1 = decision("D1");
		VariableDecision d2 = decision("D2");
		DecisionNetwork network = network(new Variable[] { x, d1, d2 },
				new Factor[] { new FactorCPT(new Variable[] { x }, false, 0, new double[] { 0.5, 0.5 }, false, 0) },
				new FactorUtility(new Variable[] { x, d1, d2 }, false, new double[] { 1, 2, 3, 4, 5, 6, 7, 8 }, false, "U"),
				new Pair<>(d1, new Variable[] { x }), new Pair<>(d2, new Variable[0]));
		// D1 observes X while D2 observes nothing, and construction is refused with a message that
		// a variable cannot be eliminated.
		Exception refusal = assertThrows(IllegalArgumentException.class, () -> new PolicyCompute(network, new Variable[0], new int[0], conf));
		assertTrue(refusal.getMessage().contains("cannot be eliminated"), refusal.getMessage());
	}
}
