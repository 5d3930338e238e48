/*
 * Checks that the examples which load their network from an XMLBIF file print the same results as
 * the examples that build it in code. Only the result sections of the captured output are
 * compared. Also checks that _Time loads a given file and prints its name.
 */
package org.TorriRen.ve.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.TorriRen.ve._Time;
import org.TorriRen.ve.examples.FireFactors;
import org.TorriRen.ve.examples.FireXMLBIF;
import org.TorriRen.ve.examples.UmbrellaFactors;
import org.TorriRen.ve.examples.UmbrellaXMLBIF;
import org.TorriRen.ve.examples.VariablesTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The programs that load their network from a file give the results of those that build it. */
class ProgramsTest {

	/** What a program prints after each "* Result:", up to the next "*** " heading. */
	private static List<String> results(String output) {
		List<String> results = new ArrayList<>();
		// Splitting at each heading that starts a line gives one part per section. Parts with no
		// result, such as the network listing, are dropped.
		for (String part : output.split("\n\\*\\*\\* ")) {
			if (part.contains("* Result:")) {
				// Each kept part starts at its result marker, so the heading lines above it are
				// left out of the comparison.
				results.add(part.substring(part.indexOf("* Result:")));
			}
		}
		return results;
	}

	@Test
	void fireXMLBIFPrintsTheResultsOfFireFactors() {
		List<String> expected = results(VariablesTest.run(() -> FireFactors.main(new String[0])));
		// The fire program has three results: two queries and the probability of the evidence.
		assertEquals(3, expected.size());
		assertEquals(expected, results(VariablesTest.run(() -> FireXMLBIF.main(new String[0]))));
	}

	@Test
	void umbrellaXMLBIFPrintsTheResultsOfUmbrellaFactors() {
		String factors = VariablesTest.run(() -> UmbrellaFactors.main(new String[0]));
		// The file-loaded program prints these decision values with underscores in place of
		// spaces, so the expected text is rewritten to match.
		List<String> expected = results(factors.replace("Take It", "Take_It").replace("Leave At Home", "Leave_At_Home"));
		assertEquals(6, expected.size());
		assertEquals(expected, results(VariablesTest.run(() -> UmbrellaXMLBIF.main(new String[0]))));
	}

	@Test
	void timeLoadsItsXMLBIFFileAndPrintsItsName(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("BN_7.xbif");
		Files.copy(FireXMLBIF.class.getResourceAsStream("fire.xml"), file);
		// The expected text is the copy's base name, BN_7, followed by one space.
		assertEquals("BN_7 ", VariablesTest.run(() -> {
			try {
				_Time.main(new String[] {file.toString(), "MIN_DEGREE"});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}
}
