/*
 * Runs the FireFactors example's main, captures what it prints and checks the three numbers it
 * reports against expected values, each to within half a unit in the fourth decimal place.
 */
package org.TorriRen.ve.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class FireFactorsTest {

	/** P(report = T), P(report = T | smoke = T) and the probability of smoke = T, to four places. */
	@Test
	void printsThePosteriorsAndTheProbabilityOfTheEvidence() {
		String output = VariablesTest.run(() -> FireFactors.main(new String[0]));
		// The pattern takes, in order, the T row of the query on report alone, the T row of the
		// same query given smoke = T, and the probability of the evidence. The (?s) flag lets .*
		// skip across the lines between them.
		Matcher matcher = Pattern.compile("(?s).*\\*\\*\\* Querying 'report':\n\\* Result:\nreport \\| Value\n-+\nT +\\| (\\S+)\n.*"
				+ "given observation 'smoke' = 'T':\n\\* Result:\nreport \\| Value\n-+\nT +\\| (\\S+)\n.*"
				+ "Computing probability of evidence 'smoke' = 'T':\n\\* Result:\nProbability of the evidence = (\\S+)\n").matcher(output);
		assertTrue(matcher.matches(), output);
		// A tolerance of 5e-5 accepts any printed value that rounds to the stated four places.
		assertEquals(0.0281, Double.parseDouble(matcher.group(1)), 5e-5);
		assertEquals(0.3202, Double.parseDouble(matcher.group(2)), 5e-5);
		assertEquals(0.0189, Double.parseDouble(matcher.group(3)), 5e-5);
	}
}
