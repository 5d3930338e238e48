package org.TorriRen.ve.examples;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorCPT;
import org.TorriRen.ve.Query;
import org.TorriRen.ve.QueryCompute;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;

/**
 * Creation of a simple belief network using the factor class, and then perform
 * some queries and probability of evidence.
 *
 */
public class FireFactors {
	public static void main(String[] args) {

		DecisionNetwork network;
		Query query;
		Query.Result result;

		Configuration conf = new Configuration();
		System.out.println("\n* Configuration:");
		System.out.println(conf.toString(false));

		/*
		 * Create the network.
		 *
		 * We create the six variables we need : tampering, fire, alarm, smoke,
		 * leaving and report.
		 *
		 * Once all the variables are created, we create a network using the
		 * factor creation mode.
		 *
		 * A factor is defined by the list of variables concerned, a set of
		 * double defining the conditional probability distribution for each
		 * value of the given factors, along with two boolean telling the lib if
		 * the set of value is unordered (true) or ordered (false) in order to
		 * store is into a SortedArray, and telling if the factor should be
		 * normalized (true) or not (false) For some very small factor, a
		 * tolerance value can also be defined to control the limit when probability differs
		 * from 0.
		 *
		 * We need to define at least all the ChanceVariables. We also update
		 * CPT and arc data.
		 */

		// Variable creation
		Variable tampering = new VariableNature("tampering", DomainBoolean.instanceReversed);
		// The names given here are the ones network.getVariable looks up in the queries below, so
		// those strings must match exactly.
		Variable fire = new VariableNature("fire", DomainBoolean.instanceReversed);
		Variable alarm = new VariableNature("alarm", DomainBoolean.instanceReversed);
		Variable smoke = new VariableNature("smoke", DomainBoolean.instanceReversed);
		Variable leaving = new VariableNature("leaving", DomainBoolean.instanceReversed);
		Variable report = new VariableNature("report", DomainBoolean.instanceReversed);

		// Factor definitions.
		Factor[] factors = new Factor[6];
		// <CPT
		factors[0] = new FactorCPT(
				new Variable[] {tampering}, // Variables used by the factor
				false,                      // Unordered ?
				0,                          // Index of the variable in the above list that should be considered as the child
				new double[] {0.02, 0.98},   // Probability table
				false,                      // Auto-normalization?
				0d);                        // No cut-off for small value
		factors[1] = new FactorCPT(
				new Variable[] {fire},
				false,
				0,
				new double[] {0.01, 0.99},
				false,
				0d);
		// Eight entries: 2 × 2 parent combinations times 2 alarm values. The child is the last
		// variable, and each consecutive pair sums to 1, which matters because auto-normalization
		// is off. Rows run over tampering, then fire, giving alarm = T with (T,T) 0.5, (T,F) 0.85,
		// (F,T) 0.99 and (F,F) 0.0001.
		factors[2] = new FactorCPT(
				new Variable[] {tampering, fire, alarm},
				false,
				2,
				new double[] {
						0.5, 0.5,
						0.85, 0.15,
						0.99, 0.01,
						0.0001, 0.9999
				},
				false,
				0d);
		// Child index 1 is smoke. The first row is fire = T (0.9 chance of smoke) and the second
		// is fire = F (0.01).
		factors[3] = new FactorCPT(
				new Variable[] {fire, smoke},
				false,
				1,
				new double[] {
						0.9, 0.1,
						0.01, 0.99
				},
				false,
				0d);
		factors[4] = new FactorCPT(
				new Variable[] {alarm, leaving},
				false,
				1,
				new double[] {
						0.88, 0.12,
						0.001, 0.999
				},
				false,
				0d);
		factors[5] = new FactorCPT(
				new Variable[] {leaving, report},
				false,
				1,
				new double[] {
						0.75, 0.25,
						0.01, 0.99
				},
				false,
				0d);
		// /> End CPT

		// Network creation
		try {
			// For belief network, the info argument can be set to null.
			network = new DecisionNetworkFromFactors("Fire Alarm Belief Network", // Network name
					new Variable[]{tampering, fire, alarm, smoke, leaving, report},	// Variables to consider
					factors,                            // Factors to use
					null,                              	// Parent definitions (for decision networks)
					null,                               // Utility factor	(for decision networks)
					conf
			);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
			// Returning here lets the compiler treat network as definitely assigned after the try,
			// and stops the queries from running without a network.
			return;
		}
		System.out.println("* '" + network.getName(false) + "' network created.");
		System.out.println();
		System.out.println(network.toString(false, false));




		// ################### Starting the queries

		System.out.println("\n*** Querying 'report':");

		// Empty observation arrays give the prior marginal of report. Observed variables and their
		// values are paired by position, so both arrays must have the same length.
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

		// Value 0 is the 'T' state of the reversed Boolean domain, matching the printed label.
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

		// With no queried variable, the result is the probability of the evidence itself rather
		// than a distribution.
		query = new QueryCompute(
				new Variable[0],                                               // /!\ No queried variables for the probability of an evidence
				network,                                                       // Network to consider
				new Variable[]{network.getVariable("smoke")},                  // Observed (on which we condition) variables
				new int[]{0},                                                  // Values of the observed variables
				conf);
		System.out.println(query.getResult().toString(false));

	}
}
