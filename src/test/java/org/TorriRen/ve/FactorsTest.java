/*
 * Tests factor classes on hand-worked examples: CPT printing, reordering, sum checks and
 * redundancy; a size beyond int range; a product summed out to a marginal; a decision function
 * expanded and reordered; and noisy-OR. The last variable of a factor varies fastest in its flat
 * index.
 */
package org.TorriRen.ve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;
import org.TorriRen.ve.tools.Pair;
import org.junit.jupiter.api.Test;

public class FactorsTest {

	/**
	 * Makes a chance variable whose domain holds the given strings in order.
	 */
	static Variable variable(String name, String... values) {
		return new VariableNature(name, new DomainStored<String>(values, String.class, false));
	}

	/** The noisy-OR factor of _NoisyOR: a leak of 0.1, two strong causes (0.8) and two weak ones (0.2). */
	public static FactorNoisyMax noisyOr(Variable[] causes, Variable effect) {
		// Each cause gets an empty array for F and a distribution over E for T; a strong cause
		// leaves E false with 0.2, a weak one with 0.8.
		double[] none = {};
		return new FactorNoisyMax(causes, effect, new double[] {0.9, 0.1}, new double[][][] {
				{none, {0.2, 0.8}}, {none, {0.2, 0.8}}, {none, {0.8, 0.2}}, {none, {0.8, 0.2}}});
	}

	@Test
	void cptOfTheClassCommentPrintsReordersAndChecksItsSums() {
		Variable a = variable("A", "1", "2"), b = variable("B", "1", "2"), c = variable("C", "1", "2");
		// Summed over A for each (B, C) the values pair as 0.5+0.5, 0.5+0.5, 0.3+0.7 and 0.7+0.3,
		// each 1, so child A passes the check.
		double[] values = {0.5, 0.5, 0.3, 0.7, 0.5, 0.5, 0.7, 0.3};
		FactorCPT cpt = new FactorCPT(new Variable[] {a, b, c}, false, 0, values, false, 1e-15);

		assertEquals("P(A | B, C)", cpt.getInterpretation(false));
		assertEquals("|A| B C | Value\n---------------\n1   1 1 | 0.5\n1   1 2 | 0.5\n1   2 1 | 0.3\n1   2 2 | 0.7\n"
				+ "2   1 1 | 0.5\n2   1 2 | 0.5\n2   2 1 | 0.7\n2   2 2 | 0.3", cpt.toString(false));

		FactorCPT reordered = cpt.reorder(new Variable[] {c, a, b}, false, false);
		assertEquals(a, reordered.getChild());
		for (int i = 0; i < 8; ++i) {
			// i = 4a + 2b + c in the original order; (c, a, b) puts it at 4c + 2a + b.
			assertEquals(values[i], reordered.getValue((i & 1) * 4 + (i >> 1)));
		}

		// Index 4 (A = 2, B = 1, C = 1) becomes 0.4, so that column sums to 0.9: refused at 1e-15,
		// accepted at 0.2.
		double[] sumTo09 = {0.5, 0.5, 0.3, 0.7, 0.4, 0.5, 0.7, 0.3};
		assertThrows(IllegalArgumentException.class, () -> new FactorCPT(new Variable[] {a, b, c}, false, 0, sumTo09, false, 1e-15));
		FactorCPT loose = new FactorCPT(new Variable[] {a, b, c}, false, 0, sumTo09, false, 0.2);
		assertFalse(loose.isDistribution(1e-15));
		assertTrue(loose.isDistribution(0.2));

		// Splitting on commas leaves a space before each value, which still yields the same
		// numbers as the array form.
		FactorCPT fromText = new FactorCPT(new Variable[] {a, b, c}, false, 0, "0.5, 0.5, 0.3, 0.7, 0.5, 0.5, 0.7, 0.3", Pattern.compile(","), 1e-15);
		assertTrue(fromText.equalTo(cpt));

		// For fixed A and B, changing C moves the value by at most 0.4 (0.3 against 0.7), so C is
		// redundant at tolerance 0.4 but not at 0.39.
		assertFalse(cpt.isRedundant(c));
		assertTrue(cpt.isRedundant(c, 0.4));
		assertFalse(cpt.isRedundant(c, 0.39));
	}

	@Test
	void sizeOfThirtyTwoBinaryVariablesIsTwoToTheThirtySecond() {
		Variable[] variables = new Variable[32];
		for (int i = 0; i < variables.length; ++i) {
			variables[i] = new VariableNature("V" + i, DomainBoolean.instance);
		}
		// 2^32 entries exceed the int range, so the size comes back as a long.
		assertEquals(1L << 32, new FactorStoredPretend(variables, false).getSize());
	}

	@Test
	void productSummedOverAGivesTheMarginalOfB() {
		Variable a = variable("A", "a1", "a2"), b = variable("B", "b1", "b2", "b3");
		Factor pA = new FactorCPT(new Variable[] {a}, false, 0, new double[] {0.4, 0.6}, false, 1e-15);
		Factor pBgivenA = new FactorCPT(new Variable[] {a, b}, false, 1, new double[] {0.1, 0.2, 0.7, 0.5, 0.25, 0.25}, false, 1e-15);

		// P(B) = Σ P(a) P(b | a); for b1 that is 0.4 × 0.1 + 0.6 × 0.5 = 0.34.
		Factor pB = FactorSumOut.create(new FactorTimes(pA, pBgivenA), new Variable[] {a}, false);

		assertEquals("(B)", pB.getName(false));
		assertEquals(0.4 * 0.1 + 0.6 * 0.5, pB.getValue(0), 1e-15);
		assertEquals(0.4 * 0.2 + 0.6 * 0.25, pB.getValue(1), 1e-15);
		assertEquals(0.4 * 0.7 + 0.6 * 0.25, pB.getValue(2), 1e-15);

		// Pretend CPTs given no values still yield a factor named (B) of size 3.
		Factor pretend = new FactorSumOutPretend(new FactorTimes(new FactorCPTPretend(new Variable[] {a}, false, 0),
				new FactorCPTPretend(new Variable[] {a, b}, false, 1)), new Variable[] {a}, false);
		assertEquals("(B)", pretend.getName(false));
		assertEquals(3, pretend.getSize());
	}

	@Test
	void decisionFunctionPrintsReordersAndExpandsOverAnAddedParent() throws Exception {
		Variable weather = variable("Weather", "Sunshine", "Rain");
		Variable forecast = variable("Forecast", "Sunny", "Cloudy", "Rainy");
		VariableDecision umbrella = new VariableDecision("Umbrella", new DomainStored<String>(new String[] {"Take It", "Leave At Home"}, String.class, false));
		// Action indices 1, 1, 0 choose Leave At Home for Sunny and Cloudy and Take It for Rainy.
		FactorDecision decision = new FactorDecision(new Variable[] {forecast}, umbrella, new int[] {1, 1, 0}, true);

		assertEquals("Umbrella(Forecast)", decision.getInterpretation(false));
		assertEquals("Forecast |     Umbrella?\n------------------------\nSunny    | Leave At Home\n"
				+ "Cloudy   | Leave At Home\nRainy    |       Take It", decision.toStringActions("", false));

		// Umbrella observes Weather too, declared before Forecast, so Weather varies slowest.
		Pair<VariableDecision, Variable[]>[] parents = new Pair[] {new Pair<VariableDecision, Variable[]>(umbrella, new Variable[] {weather, forecast})};
		DecisionNetwork network = new DecisionNetworkFromFactors("Umbrella", new Variable[] {weather, forecast, umbrella},
				new Factor[] {new FactorCPT(new Variable[] {weather}, false, 0, new double[] {0.7, 0.3}, false, 1e-15)}, parents,
				new FactorUtility(new Variable[] {weather, umbrella}, false, new double[] {20, 100, 70, 0}, false, "Satisfaction"), new Configuration());
		// Expanding repeats the actions for each Weather value, Weather being slowest.
		FactorDecision expanded = FactorDecision.expandFactor(decision, network);
		assertEquals("(Weather, Forecast, Umbrella)", expanded.getName(false));
		assertEquals(List.of(1, 1, 0, 1, 1, 0), actions(expanded));

		// With Forecast slowest the actions read 1, 1, 1, 1, 0, 0; reordered index 1 is (Sunny,
		// Rain), which sat at 1 × 3 + 0 = 3 in the expanded order.
		FactorDecision reordered = expanded.reorder(new Variable[] {forecast, weather, umbrella}, false, true);
		assertEquals(List.of(1, 1, 1, 1, 0, 0), actions(reordered));
		assertEquals(3, reordered.getReorderedActionIndex(1));
		assertSame(expanded, reordered.getReorderedFactor());
		// Umbrella varies fastest, so index 2 is (Sunny, Rain, Take It) and index 3 Leave At Home;
		// the chosen action gets 1, the other 0.
		assertEquals(0.0, reordered.getValue(2));
		assertEquals(1.0, reordered.getValue(3));
	}

	private static List<Integer> actions(FactorDecision decision) {
		List<Integer> actions = new ArrayList<>();
		decision.getDecisionFunctionValues().forEachRemaining(actions::add);
		return actions;
	}

	@Test
	void noisyOrGivesTheProbabilityOfTheEffectFromItsCauses() {
		Variable[] causes = new Variable[4];
		for (int i = 0; i < 4; ++i) {
			causes[i] = new VariableNature("C" + (i + 1), DomainBoolean.instance);
		}
		FactorNoisyMax noisy = noisyOr(causes, new VariableNature("E", DomainBoolean.instance));

		assertEquals("P(E | C1, C2, C3, C4)", noisy.getInterpretation(false));
		assertTrue(noisy.isDistribution(1e-15));
		// Values F then T, the effect varying fastest: index 31 has every cause present, index 1 none.
		assertEquals(1 - 0.9 * 0.2 * 0.2 * 0.8 * 0.8, noisy.getValue(31), 1e-15);
		// With no cause present only the leak acts, so P(E = T) is 0.1.
		assertEquals(0.1, noisy.getValue(1), 1e-15);
	}
}
