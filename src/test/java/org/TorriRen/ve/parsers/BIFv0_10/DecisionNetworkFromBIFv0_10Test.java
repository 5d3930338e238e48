/*
 * Tests the BIF 0.10 reader and writer. The constructor parses text into a DecisionNetwork and
 * saveToString writes it back, so reading and then saving shows how the writer normalizes layout
 * and order. Malformed input must raise IllegalArgumentException naming its line. Networks the
 * format cannot hold, such as those with a decision or a brace in the name, must raise
 * UnsupportedOperationException.
 */
package org.TorriRen.ve.parsers.BIFv0_10;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.examples.FireXMLBIF;
import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;
import org.junit.jupiter.api.Test;

class DecisionNetworkFromBIFv0_10Test {

	@Test
	void readsBIFWithFreeWhiteSpaceAndRowsInAnyOrder() throws Exception {
		// The input mixes spacing around brackets and commas, carries properties, lists the rows
		// of B in the order no then yes, and declares B before A's table.
		DecisionNetwork network = new DecisionNetworkFromBIFv0_10(
				"network  Tiny{property author = me;}\n"
				+ "variable A {type discrete[2] {yes , no};}\n"
				+ "variable B {\n  type discrete [ 3 ] { x, y, z } ;\n  property position = (1, 2);\n}\n"
				+ "probability ( B | A ) {\n  property note = rows swapped;\n  (no) 0.5, 0.25, 0.25;\n  ( yes ) 0.1,0.2,0.7;\n}\n"
				+ "probability (A) { table 0.4, 0.6; }\n", new Configuration());
		// Saving puts one item per line with two-space indents and keeps the properties. It writes
		// B's rows in the order of A's domain, yes before no, although the input listed no first.
		assertEquals("network Tiny {\n  property author = me;\n}\n"
				+ "variable A {\n  type discrete [2]{yes, no};\n}\n"
				+ "variable B {\n  type discrete [3]{x, y, z};\n  property position = (1, 2);\n}\n"
				+ "probability (B | A) {\n  property note = rows swapped;\n  (yes) 0.1, 0.2, 0.7;\n  (no) 0.5, 0.25, 0.25;\n}\n"
				+ "probability (A) {\n  table 0.4, 0.6;\n}\n", DecisionNetworkFromBIFv0_10.saveToString(network));
	}

	@Test
	void syntaxErrorsNameTheirLine() {
		String head = "network N {\n}\nvariable A {\n  type discrete [2]{a, b};\n}\n";
		assertMessageHasLine(head + "probability (A) {\n  table 0.5 0.5;\n}\n", "line 7:");
		assertMessageHasLine(head + "variable B {\n  type discrete [3]{a, b};\n}\n", "line 7:");
		assertMessageHasLine(head + "probability (A | C) {\n", "line 6:");
		assertMessageHasLine(head + "variable B {\n  type discrete [2]{a, b};\n}\nprobability (B | A) {\n  (c) 0.5, 0.5;\n}\n", "line 10:");
	}

	private static void assertMessageHasLine(String bif, String line) {
		String message = assertThrows(IllegalArgumentException.class, () -> new DecisionNetworkFromBIFv0_10(bif, new Configuration())).getMessage();
		assertTrue(message.contains(line), message);
	}

	@Test
	void savesANetworkWithNoNameAsUntitled() throws Exception {
		// An XMLBIF network with no NAME element is read first, so the BIF writer gets a network
		// without a name.
		DecisionNetwork unnamed = DecisionNetworkFromXMLBIFv0_3.create(new BufferedReader(new StringReader(
				"<BIF VERSION=\"0.3\"><NETWORK></NETWORK></BIF>")), new Configuration()).getFirstElement().get(0);
		assertEquals("network Untitled {\n}\n", DecisionNetworkFromBIFv0_10.saveToString(unnamed));
	}

	@Test
	void refusesToSaveADecisionNetworkOrANameWithABrace() throws Exception {
		DecisionNetwork umbrella = DecisionNetworkFromXMLBIFv0_3.create(new BufferedReader(new InputStreamReader(
				FireXMLBIF.class.getResourceAsStream("umbrella.xml"))), new Configuration()).getFirstElement().get(0);
		// umbrella.xml holds a decision variable.
		assertThrows(UnsupportedOperationException.class, () -> DecisionNetworkFromBIFv0_10.saveToString(umbrella));
		// A network named a{b cannot be saved, since BIF encloses a network's body in braces.
		DecisionNetwork braced = DecisionNetworkFromXMLBIFv0_3.create(new BufferedReader(new StringReader(
				"<BIF VERSION=\"0.3\"><NETWORK><NAME>a{b</NAME></NETWORK></BIF>")), new Configuration()).getFirstElement().get(0);
		assertThrows(UnsupportedOperationException.class, () -> DecisionNetworkFromBIFv0_10.saveToString(braced));
	}
}
