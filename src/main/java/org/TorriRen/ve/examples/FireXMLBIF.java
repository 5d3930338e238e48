package org.TorriRen.ve.examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Query;
import org.TorriRen.ve.QueryCompute;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;

/**
 * Loading the fire.xml network stored using the XMLBIF (v0.3) format.
 *
 */
public class FireXMLBIF {
	public static void main(String[] args) {


		DecisionNetwork network;
		Query query;
		Query.Result result;

		/*
		 * General configuration
		 */
		Configuration conf = new Configuration();
		System.out.println("\n* Configuration:");
		System.out.println(conf.toString(false));

		/*
		 * Loading the network
		 */
		System.out.println("* Loading the network.");
		try {
			// create returns a pair of the parsed networks and the load warnings. Only the first
			// network is kept and the warnings are dropped. A missing fire.xml makes
			// getResourceAsStream return null, which InputStreamReader rejects; that error, like
			// an empty list, lands in the catch below.
			network = DecisionNetworkFromXMLBIFv0_3.create(
					new BufferedReader(
							new InputStreamReader(
									FireXMLBIF.class.getResourceAsStream("fire.xml") // File to load
							)
					),
					conf                                            // Configuration
			).getFirstElement().get(0);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
			// Returning here keeps network definitely assigned for the queries below.
			return;
		}
		System.out.println("* '" + network.getName(false) + "' network loaded.");
		System.out.println();
		System.out.println(network.toString(false, false));



		// ################### Starting the queries

		System.out.println("\n*** Querying 'report':");

		// "report" and "smoke" must be variable names defined in fire.xml. Smoke value 0 is read
		// as 'T', as the messages say.
		query = new QueryCompute(
				new Variable[] {network.getVariable("report")},                // Queried variables
				network,                                                       // Network to consider
				new Variable[0],                                               // Observed (on which we condition) variables
				new int[0],                                                    // Values of the observed variables
				conf);
		result = query.getResult();
		System.out.println("* Result:");
		System.out.println(result.toString(false));


		System.out.println("\n*** Querying 'report' given observation 'smoke' = 'T':");

		query = new QueryCompute(
				new Variable[] {network.getVariable("report")},                // Queried variables
				network,                                                       // Network to consider
				new Variable[]{network.getVariable("smoke")},                  // Observed (on which we condition) variables
				new int[]{0},                                                  // Values of the observed variables
				conf);
		System.out.println("* Result:");
		System.out.println(query.getResult().toString(false));


		System.out.println("\n*** Computing probability of evidence 'smoke' = 'T':");
		System.out.println("* Result:");

		query = new QueryCompute(
				new Variable[0],                                               // /!\ No queried variables for the probability of an evidence
				network,                                                       // Network to consider
				new Variable[]{network.getVariable("smoke")},                  // Observed (on which we condition) variables
				new int[]{0},                                                  // Values of the observed variables
				conf);
		System.out.println(query.getResult().toString(false));

	}
}
