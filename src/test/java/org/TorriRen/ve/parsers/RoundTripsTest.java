/*
 * Saves networks as BIF, XMLBIF and generated Java source, and checks that reading each back gives
 * the same text from toString(false, false). The _UmbrellaXMLBIF example prints a network and then
 * its three saved forms. Each form is cut from the captured output by the position of its first
 * line, and each ends where the next begins.
 */
package org.TorriRen.ve.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Path;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.examples.FireXMLBIF;
import org.TorriRen.ve.examples.VariablesTest;
import org.TorriRen.ve.examples._UmbrellaXMLBIF;
import org.TorriRen.ve.parsers.BIFv0_10.DecisionNetworkFromBIFv0_10;
import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactorsTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Networks saved in each format and read back are equal to the ones saved. */
class RoundTripsTest {

	private static DecisionNetwork readXMLBIF(BufferedReader reader) throws Exception {
		// Only the first network read is used; the warnings in the pair's second element are
		// ignored.
		return DecisionNetworkFromXMLBIFv0_3.create(reader, new Configuration()).getFirstElement().get(0);
	}

	@Test
	void umbrellaXMLBIFPrintsFireInThreeFormatsThatReadBackEqual(@TempDir Path dir) throws Exception {
		String output = VariablesTest.run(() -> _UmbrellaXMLBIF.main(new String[0]));
		int bif = output.indexOf("network FireAlarm {");
		int xml = output.indexOf("<?xml");
		int java = output.indexOf("import java.util.Arrays;");
		// Adding 9 skips "loaded." and the blank line after it. Ending at bif - 1 drops the
		// newline before the BIF text.
		String network = output.substring(output.indexOf("loaded.\n\n") + 9, bif - 1);

		// The BIF text and the XMLBIF text must each read back into a network that prints exactly
		// as the example printed it.
		assertEquals(network, new DecisionNetworkFromBIFv0_10(output.substring(bif, xml), new Configuration()).toString(false, false));
		assertEquals(network, readXMLBIF(new BufferedReader(new StringReader(output.substring(xml, java)))).toString(false, false));

		// The generated class is named FireAlarm, so it is written to a file of that name. Running
		// it must print the creation message and the same network.
		assertEquals("* 'FireAlarm' network created.\n\n" + network + "\n",
				DecisionNetworkFromFactorsTest.compileAndRun(dir, "FireAlarm", output.substring(java)));
	}

	@Test
	void decisionNetworkRoundTripsThroughXMLBIF() throws Exception {
		DecisionNetwork network = readXMLBIF(new BufferedReader(new InputStreamReader(FireXMLBIF.class.getResourceAsStream("umbrella.xml"))));
		// A decision network saved as XMLBIF and read again must print the same listing.
		String xml = DecisionNetworkFromXMLBIFv0_3.saveToString(network);
		assertEquals(network.toString(false, false), readXMLBIF(new BufferedReader(new StringReader(xml))).toString(false, false));
	}
}
