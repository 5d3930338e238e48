/*
 * Checks that stepping a QueryCanvas to the end on a QueryAutoElim thread gives the same posterior
 * for report as QueryCompute on the fire alarm network, once with smoke observed true and once
 * with no evidence. The canvas is built first, handed to the thread, and read only after join
 * returns.
 */
package TorriRen.bayes.verboseQuery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorCPT;
import org.TorriRen.ve.QueryCompute;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;
import org.junit.jupiter.api.Test;

class QueryAutoElimTest {

	/** A CPT whose child is its last variable. */
	static Factor cpt(String values, Variable... variables) {
		// The child index variables.length - 1 makes the last listed variable the child, so each
		// call names the parents first; values are read from the string split on single spaces.
		return new FactorCPT(variables, false, variables.length - 1, values, Pattern.compile(" "), 0);
	}

	/** The threaded run's answer for report, and QueryCompute's, with and without smoke = T. */
	@Test
	void threadedRunEqualsQueryCompute() throws Exception {
		Configuration conf = new Configuration();
		Variable[] v = new Variable[6];
		String[] names = {"tampering", "fire", "alarm", "smoke", "leaving", "report"};
		for (int i = 0; i < 6; ++i) v[i] = new VariableNature(names[i], DomainBoolean.instanceReversed);
		DecisionNetwork network = new DecisionNetworkFromFactors("Fire", v, new Factor[] {cpt("0.02 0.98", v[0]),
				cpt("0.01 0.99", v[1]), cpt("0.5 0.5 0.85 0.15 0.99 0.01 0.0001 0.9999", v[0], v[1], v[2]),
				cpt("0.9 0.1 0.01 0.99", v[1], v[3]), cpt("0.88 0.12 0.001 0.999", v[2], v[4]),
				cpt("0.75 0.25 0.01 0.99", v[4], v[5])}, null, null, conf);
		Variable[] report = {v[5]};
		// Case 0 observes smoke at value 0, which is T in the reversed Boolean domain; case 1
		// observes nothing.
		Variable[][] observed = {{v[3]}, {}};
		int[][] values = {{0}, {}};
		double[] expected = {0.3202, 0.0281};
		for (int k = 0; k < 2; ++k) {
			QueryCanvas canvas = new QueryCanvas(network, report, observed[k], values[k], conf);
			// The canvas reports projection work still to do only in the case with evidence.
			assertEquals(k == 0, canvas.isMoreToProject());
			QueryAutoElim thread = new QueryAutoElim(canvas);
			thread.start();
			// Joining before the asserts makes sure the thread has finished stepping the canvas.
			thread.join();
			assertTrue(canvas.isFinished());
			// Once the canvas is finished, a further step returns false.
			assertFalse(canvas.step(false));
			Factor answer = canvas.getAnswer();
			Factor reference = new QueryCompute(report, network, observed[k], values[k], conf).getResult().getNormFactor();
			assertEquals(1, answer.getVariablesNum());
			for (int i = 0; i < 2; ++i) assertEquals(reference.getValue(i), answer.getValue(i), 1e-12);
			// Index 0 is T, so 0.3202 is P(report = T | smoke = T) and 0.0281 the prior P(report =
			// T).
			assertEquals(expected[k], answer.getValue(0), 1e-4);
		}
	}
}
