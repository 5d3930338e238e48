package org.TorriRen.ve.examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Policy;
import org.TorriRen.ve.PolicyCompute;
import org.TorriRen.ve.Query;
import org.TorriRen.ve.QueryCompute;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;

/**
 * Loading the umbrella.xml network stored using the XMLBIF (v0.3) format.
 *
 */
public class UmbrellaXMLBIF {
	public static void main(String[] args) {

		DecisionNetwork network;
		DecisionNetwork mirrorNetwork;
		Query query;
		Query.Result result;
		Policy policy;
		Policy.Result resultPolicy;

		/* General configuration */
		Configuration conf = new Configuration();
		System.out.println("\n* Configuration:");
		System.out.println(conf.toString(false));

		/*
		 * Loading the network
		 */
		System.out.println("* Loading the network.");
		try {
			// FireXMLBIF.class finds umbrella.xml because both classes sit in the same package.
			// Only the first parsed network is kept and the load warnings are dropped. A missing
			// resource or an empty list ends up in the catch below.
			network = DecisionNetworkFromXMLBIFv0_3.create(
					new BufferedReader(
							new InputStreamReader(
									FireXMLBIF.class.getResourceAsStream("umbrella.xml") // File to load
							)
					),
					conf                                            // Configuration
			).getFirstElement().get(0);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
			// Returning keeps network definitely assigned for everything that follows.
			return;
		}
		System.out.println("* '" + network.getName(false) + "' network loaded.");
		System.out.println();
		System.out.println(network.toString(false, false));



		// ################### Starting the queries and policy optimization


		System.out.println("\n*** Optimizing decisions:");

		/*
		 * Here we use the PolicyCompute class to compute an optimal policy.
		 * We can create this class with no knowledge to create an
		 * unconditional policy.
		 */
		policy = new PolicyCompute(network, new Variable[0], new int[0], conf);

		// We retrieve the result.
		resultPolicy = policy.getResult();

		System.out.println("* Result:");
		// This is one way to display the result. All explanations are dropped
		// all steps are removed. It prints only the policy (printed here a
		// table).
		// All array is sorted in function of the utility in
		// order to keep a map to all other arrays.
		System.out.println(resultPolicy.toString(false, true, false));


		/*
		 * Integrating the policy in the existing network:
		 *
		 * We now have a policy. We are going then to create a mirror of the
		 * existing network where this policy is taking into account. Thus we
		 * are going to create a new decision network from the former one,
		 * removing all decisions links, and replacing the decision variables by
		 * a chance variable with a given probability distribution, defined by
		 * the divisions from the factor (resultPolicy.getPolicy(false)).
		 *
		 * Hence, in the newly created network the old decision variable,
		 * becomes a chance variable (with the same id and names), and the CPT
		 * of this variable is defined by the policy obtained earlier.
		 *
		 * This clearly show how the factor split and recompose a probability.
		 */

		try {
			// In the mirror, the decision in network becomes a chance variable whose CPT comes
			// from the policy. network itself is still needed for the second optimization.
			mirrorNetwork = new DecisionNetworkFromFactors(
					network,                            // Network to mirror
					resultPolicy.getPolicy(false),      // Policy (a set of CPT)
					conf
			);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
			return;
		}
		System.out.println("\n*** New decision network with optimal decision function:");
		System.out.println(mirrorNetwork.toString(false, false));


		// MirrorNetwork is the main network for all future queries, marginal or
		// conditional,
		// but we still keep the former if any computation of the utility must
		// be done
		// from all alternative CPT (for instance, compute the probability given
		// different values
		// of CPT.


		System.out.println("\n*** Querying 'Umbrella':");

		// "Umbrella" and "Weather" must match variable names in umbrella.xml.
		query = new QueryCompute(
				new Variable[] {mirrorNetwork.getVariable("Umbrella")},       // Queried variables
				mirrorNetwork,                                                // Network to consider
				new Variable[0],                                              // Observed (on which we condition) variables
				new int[0],                                                   // Values of the observed variables
				conf
		);
		result = query.getResult();
		System.out.println("* Result:");
		System.out.println(result.toString(false));


		System.out.println("\n*** Querying 'Umbrella' given observation 'Weather' = 'Rain':");
		System.out.println("* Result:");

		// Value 1 picks the second Weather state in the file's order, which the message calls
		// Rain.
		query = new QueryCompute(
				new Variable[] {mirrorNetwork.getVariable("Umbrella")},       // Queried variables
				mirrorNetwork,                                                // Network to consider
				new Variable[]{mirrorNetwork.getVariable("Weather")},         // Observed (on which we condition) variables
				new int[]{1},                                                 // Values of the observed variables
				conf
		);
		System.out.println(query.getResult().toString(false));


		System.out.println("\n*** Computing expected utility given observation 'Weather' = 'Rain':");
		System.out.println("* Result:");

		// Without queried variables, this constructor yields the expected utility under the
		// observation.
		query = new QueryCompute(
				mirrorNetwork,
				new Variable[]{mirrorNetwork.getVariable("Weather")},         // Observed (on which we condition) variables
				new int[]{1},                                                 // Values of the observed variables
				conf
		);
		System.out.println(query.getResult().toString(false));




		/*
		 * Now we compute an optimal policy given the observation
		 * "Weather" = "Rain", by
		 * starting again from the original network.
		 *
		 * If the observation will possibly get some variable outside from the
		 * set of
		 * conditioning variables, the obtained optimal policy is meaningless
		 * (the
		 * decision cannot react to these variables, yet they are necessary in
		 * order
		 * to be able to evaluate the utility since they belong to the set of
		 * relevant
		 * variables).
		 * Because of this, such a policy (obtained using the optimization with
		 * observation) cannot be inserted in a network for later queries ;
		 * only
		 * policies obtained directly after an optimization without observation
		 * can
		 * be inserted in future decision networks :)
		 *
		 * Here, "Weather" is not part of the relevant variables ; thus we can
		 * in spite
		 * of this absence of relevancy, infer a valid policy.
		 */


		System.out.println("\n*** Optimizing decisions in the original network given observation 'Weather' = 'Rain':");

		// Optimization runs on network, where Umbrella is still a decision.
		policy = new PolicyCompute(
				network,
				new Variable[]{mirrorNetwork.getVariable("Weather")},         // Observed (on which we condition) variables
				new int[]{1},                                                 // Values of the observed variables
				conf
		);
		resultPolicy = policy.getResult();
		System.out.println("* Result:");
		System.out.println(resultPolicy.toString(false, true, false));


		/*
		 * Integrating the newly created policy in the existing network.
		 * We still keep the mirror of the original network (with a decision and
		 * a chance variable inside). Therefore, we need to create a new mirror
		 * from the original network with the new policy.
		 */

		// Mirror creation
		try {
			// This replaces the earlier mirror, so later queries see only the policy conditioned
			// on Rain.
			mirrorNetwork = new DecisionNetworkFromFactors(
					network,
					resultPolicy.getPolicy(false),
					conf
			);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
			return;
		}
		System.out.println("\n*** New decision network with optimal decision function (for observation 'Weather' = 'Rain'):");
		System.out.println(mirrorNetwork.toString(false, false));



		System.out.println("\n*** Computing expected utility in the new network given observations 'Weather' = 'Rain' and 'Umbrella' = 'Leave_At_Home':");
		System.out.println("* Result:");

		/*
		 * We compute the expected utility given the observations
		 * "Weather" = "Rain" and
		 * "Umbrella" = "Leave_At_Home".
		 * Since the conditioning variables are (now) in unordered set, there
		 * is no way
		 * to distinguish between ("Weather" = "Rain", "Umbrella" =
		 * "Leave_At_Home")
		 * and ("Weather" = "Leave_At_Home", "Umbrella" = "Rain"), since the
		 * internal
		 * inference engine will then crash ;)
		 *
		 * Try to replace
		 * "mirrorNetwork.getVariable("Weather")" with
		 * "mirrorNetwork.getVariable("Umbrella")" on the first position, and
		 * see what
		 * happens.
		 */

		try {
			// Observed variables and values pair by position; each 1 picks the second state, named
			// Rain and Leave_At_Home in the message. Errors are printed here instead of ending
			// main, since nothing follows.
			query = new QueryCompute(
					mirrorNetwork,
					new Variable[]{mirrorNetwork.getVariable("Weather"),
									mirrorNetwork.getVariable("Umbrella")},                //  Observed variables
					new int[]{1,1},                                                 // Values for the observed variables
					conf
			);
			System.out.println(query.getResult().toString(false));
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

	}
}
