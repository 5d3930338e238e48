package org.TorriRen.ve.examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.parsers.BIFv0_10.DecisionNetworkFromBIFv0_10;
import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;
import org.TorriRen.ve.tools.Pair;

/**
 * Loading and saving the fire.xml network stored using the XMLBIF (v0.3)
 * format.
 *
 */
public class _UmbrellaXMLBIF {
	public static void main(String[] args) {


		/*
		 * General configuration
		 */
		Configuration conf = new Configuration();

		/*
		 * Loading the networks
		 */
		System.out.println("* Loading the network.");
		// The first element holds the parsed networks and the second holds the load warnings.
		Pair<List<DecisionNetwork>, List<String>> decisionNetworks = null;
		try {
			decisionNetworks = DecisionNetworkFromXMLBIFv0_3.create(
					new BufferedReader(
							new InputStreamReader(
									FireXMLBIF.class.getResourceAsStream("fire.xml") // File to load
							)
					),
					conf                                            // Configuration
			);
		} catch (Exception ex) {
			// getMessage() omits the exception type and may be null, unlike the toString() used in
			// the other examples.
			System.out.println("Error: " + ex.getMessage());
			return;
		}

		// Displaying the warnings encounter when loading the networks.
		if (decisionNetworks.getSecondElement().size() != 0) {
			System.out.println(decisionNetworks.getSecondElement());
		}

		// This assumes at least one network was parsed; get(0) here sits outside the try.
		System.out.println("* '" + decisionNetworks.getFirstElement().get(0).getName(false) + "' network loaded.");
		System.out.println();
		System.out.println(decisionNetworks.getFirstElement().get(0).toString(false, false));

		/*
		 * Now we save the file in each format to see how it is on the other side.
		 */


		System.out.println(DecisionNetworkFromBIFv0_10
				.saveToString(decisionNetworks.getFirstElement().get(0)));

		// The same network is written again, in XMLBIF v0.3 and then in factor form, so the three
		// outputs can be compared format by format.
		System.out.println(DecisionNetworkFromXMLBIFv0_3
				.saveToString(decisionNetworks.getFirstElement().get(0)));

		System.out.println(DecisionNetworkFromFactors
				.saveToString(decisionNetworks.getFirstElement().get(0)));

	}
}
