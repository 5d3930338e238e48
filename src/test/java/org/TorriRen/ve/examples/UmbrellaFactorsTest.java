/*
 * Runs the UmbrellaFactors example and matches its captured text. It checks the optimal policy,
 * two decision distributions, an expected utility of 42, the policy given rain, and a final
 * expected utility of NaN.
 */
package org.TorriRen.ve.examples;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UmbrellaFactorsTest {

	@Test
	void runsToItsEndWithPolicyMirrorAndQueries() {
		String output = VariablesTest.run(() -> UmbrellaFactors.main(new String[0]));
		// Searching only from the optimization heading on means the policy rows can match only
		// tables printed after that heading.
		String policy = output.substring(output.indexOf("*** Optimizing decisions:"));
		assertTrue(policy.matches("(?s).*Sunny +\\| Leave At Home\n.*Cloudy +\\| Leave At Home\n.*Rainy +\\| +Take It\n.*"), output);
		assertTrue(output.matches("(?s).*Take It +\\| 0\\.25.*Leave At Home \\| 0\\.75\n.*"), output);
		assertTrue(output.matches("(?s).*Take It +\\| 0\\.6\n.*Leave At Home \\| 0\\.4\n.*"), output);
		assertTrue(output.contains("Expected utility = 42.0"), output);
		// The rain-conditioned policy is searched only from its own heading, so these rows cannot
		// match the earlier policy.
		String givenRain = output.substring(output.indexOf("given observation 'Weather' = 'Rain':\n* Result:\nUmbrella(Forecast)"));
		assertTrue(givenRain.matches("(?s).*Sunny +\\| +Take It\n.*Cloudy +\\| +Take It\n.*Rainy +\\| +Take It\n.*"), output);
		// The last thing printed must be an expected utility of NaN.
		assertTrue(output.trim().endsWith("Expected utility = NaN"), output);
	}
}
