/*
 * Tests the XMLBIF 0.3 reader and writer. create reads every NETWORK element from a reader and
 * returns the networks paired with warning messages; saveToString writes one network back. The
 * cases are a decision network with a utility, input the reader skips with warnings, definitions
 * it refuses, a network with no name, the variable order of a saved table, and the XML printed by
 * the _NoisyOR example.
 */
package org.TorriRen.ve.parsers.XMLBIFv0_3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorCPT;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableDecision;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve._NoisyOR;
import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.examples.FireXMLBIF;
import org.TorriRen.ve.examples.VariablesTest;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;
import org.TorriRen.ve.tools.Pair;
import org.junit.jupiter.api.Test;

class DecisionNetworkFromXMLBIFv0_3Test {

	private static Pair<List<DecisionNetwork>, List<String>> read(String xml) throws Exception {
		return DecisionNetworkFromXMLBIFv0_3.create(new BufferedReader(new StringReader(xml)), new Configuration());
	}

	@Test
	void loadsTheUmbrellaDecisionNetwork() throws Exception {
		DecisionNetwork network = DecisionNetworkFromXMLBIFv0_3.create(new BufferedReader(new InputStreamReader(
				FireXMLBIF.class.getResourceAsStream("umbrella.xml"))), new Configuration()).getFirstElement().get(0);
		Variable umbrella = network.getVariable("Umbrella");
		assertTrue(umbrella instanceof VariableDecision);
		// The decision's only parent is the forecast it observes.
		assertEquals(network.getVariable("Forecast"), network.getParents(umbrella).next());
		assertEquals(2, network.getNumProbFactors());
		assertEquals("Satisfaction", network.getUtility().getUtilityName());
		assertArrayEquals(new Variable[] {network.getVariable("Weather"), umbrella}, network.getUtility().getVariablesArray());
		// With Umbrella varying fastest, index 2 is Weather's second outcome combined with
		// Umbrella's first.
		assertEquals(70, network.getUtility().getValue(2));
	}

	@Test
	void skipsUnknownElementsAndAttributesWithWarnings() throws Exception {
		// Besides names, outcomes and a definition, this input holds an AUTHOR element, a COLOR
		// attribute and a second network.
		Pair<List<DecisionNetwork>, List<String>> read = read("<BIF VERSION=\"0.3\">\n"
				+ "<NETWORK><NAME>N</NAME><AUTHOR>me</AUTHOR>\n"
				+ "<VARIABLE TYPE=\"nature\" COLOR=\"red\"><NAME>A</NAME><OUTCOME>a</OUTCOME><OUTCOME>b</OUTCOME></VARIABLE>\n"
				+ "<DEFINITION><FOR>A</FOR><TABLE>0.25 0.75</TABLE></DEFINITION></NETWORK>\n"
				+ "<NETWORK><NAME>M</NAME></NETWORK></BIF>");
		// Two warnings are expected for this input.
		assertEquals(2, read.getSecondElement().size(), read.getSecondElement().toString());
		// Skipping does not stop the read: the second NETWORK is returned too.
		assertEquals(2, read.getFirstElement().size());
		// Index 1 of A's table is its second outcome, b, with probability 0.75.
		assertEquals(0.75, read.getFirstElement().get(0).getFactors(false).next().getValue(1));
	}

	@Test
	void failsOnDefinitionsItCannotBuild() {
		String variable = "<BIF VERSION=\"0.3\"><NETWORK><NAME>N</NAME><VARIABLE><NAME>A</NAME><OUTCOME>a</OUTCOME></VARIABLE>";
		// This definition has no TABLE.
		assertThrows(IllegalArgumentException.class, () -> read(variable + "<DEFINITION><FOR>A</FOR></DEFINITION></NETWORK></BIF>"));
		// This definition names a GIVEN variable B that is never declared.
		assertThrows(IllegalArgumentException.class, () -> read(variable + "<DEFINITION><FOR>A</FOR><GIVEN>B</GIVEN><TABLE>1</TABLE></DEFINITION></NETWORK></BIF>"));
	}

	@Test
	void savesANetworkWithNoNameAsUntitled() throws Exception {
		String xml = DecisionNetworkFromXMLBIFv0_3.saveToString(read("<BIF VERSION=\"0.3\"><NETWORK></NETWORK></BIF>").getFirstElement().get(0));
		// A NETWORK without a NAME is written under the name Untitled.
		assertTrue(xml.contains("<NETWORK>\n<NAME>Untitled</NAME>\n"), xml);
	}

	@Test
	void savesTheChildOfATableLast() throws Exception {
		Variable a = new VariableNature("A", DomainBoolean.instance);
		Variable b = new VariableNature("B", DomainBoolean.instance);
		// B's CPT lists the child B first and its parent A last.
		DecisionNetwork network = new DecisionNetworkFromFactors("N", new Variable[] {a, b}, new Factor[] {
				new FactorCPT(new Variable[] {a}, false, 0, new double[] {0.5, 0.5}, false, 0d),
				new FactorCPT(new Variable[] {b, a}, false, 0, new double[] {0.1, 0.2, 0.9, 0.8}, false, 0d)}, null, null, new Configuration());
		String xml = DecisionNetworkFromXMLBIFv0_3.saveToString(network);
		// In memory the last variable, A, varies fastest: 0.1 and 0.2 are B's first value for each
		// value of A. Written with B last, the table runs over B within each row of A: 0.1 0.9,
		// then 0.2 0.8.
		assertTrue(xml.contains("<FOR>B</FOR>\n\t<GIVEN>A</GIVEN>\n\t<TABLE>0.1 0.9 0.2 0.8</TABLE>"), xml);
	}

	@Test
	void noisyORPrintsItsNetworkAsXMLBIFThatReadsBack() throws Exception {
		String output = VariablesTest.run(() -> {
			try {
				_NoisyOR.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Adding 6 keeps the six-character closing tag.
		String xml = output.substring(output.indexOf("<?xml"), output.indexOf("</BIF>") + 6);
		// The network read back from that XML must print exactly as text that appears in the
		// program's own output.
		assertTrue(output.contains(read(xml).getFirstElement().get(0).toString(false, false)), output);
	}
}
