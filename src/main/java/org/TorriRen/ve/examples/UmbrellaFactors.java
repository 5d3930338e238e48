package org.TorriRen.ve.examples;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorCPT;
import org.TorriRen.ve.FactorUtility;
import org.TorriRen.ve.Policy;
import org.TorriRen.ve.PolicyCompute;
import org.TorriRen.ve.Query;
import org.TorriRen.ve.QueryCompute;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableDecision;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;
import org.TorriRen.ve.tools.Pair;

/**
 * Creation of a simple decision network using the factor class, and then
 * perform some queries, and optimize decisions.
 *
 */
public class UmbrellaFactors {
	public static void main(String[] args) {
		
		DecisionNetwork network;
		DecisionNetwork mirrorNetwork;
		Query query;
		Query.Result result;
		Policy policy;
		Policy.Result resultPolicy;
		
		Configuration conf = new Configuration();
		System.out.println("\n* Configuration:");
		System.out.println(conf.toString(false));
		
		/*
		 * Create the network.
		 *
		 * We create the three variables we need : Weather, Forecast and
		 * Umbrella.
		 * 
		 * We create our domains before all variables. Here we used
		 * DomainStored since there are only a few value. We specify that it
		 * should store String.
		 *
		 * Once all the variables are created, we create a decision network.
		 *
		 * We define the parent of the decision variable: for decision
		 * "Umbrella", only "Forecast" is known, so we define its "parent" as
		 * "precede".
		 *
		 * We define our factors: P(Weather) and P(Forecast | Weather) for the
		 * distribution probabilities, and "Satisfaction" for the utility.
		 */

		// Variable creation
		Variable weather = new VariableNature("Weather",
				new DomainStored<String>(new String[] { "Sunshine", "Rain" },
						String.class, false));

		// Forecast has three values, so each row of its CPT below has three entries.
		Variable forecast = new VariableNature("Forecast", new DomainStored<String>(
				new String[] { "Sunny", "Cloudy", "Rainy" }, String.class, false));

		VariableDecision umbrella = new VariableDecision("Umbrella",
				new DomainStored<String>(new String[] { "Take It", "Leave At Home" },
						String.class, false));

		// Factor definitions.
		Factor[] factors = new Factor[2];

		// Weather values are indexed in the listed order: 0 is Sunshine (0.7) and 1 is Rain (0.3).
		// Later observations use 1 for Rain.
		factors[0] = new FactorCPT(
				new Variable[] { weather },
				false,
				0,
				new double[] { 0.7, 0.3 },
				false,
				0d);
		// Six entries: 2 Weather rows × 3 Forecast values. Each row sums to 1 (0.7 + 0.2 + 0.1 and
		// 0.15 + 0.25 + 0.6). The last argument sets a 1e-15 cut-off for small values, where the
		// other factors use none.
		factors[1] = new FactorCPT(
				new Variable[] { weather, forecast },
				false,
				1,
				new double[] {
						0.7, 0.2, 0.1,
						0.15, 0.25, 0.6
				},
				false,
				1e-15);

		// Utility definition
		FactorUtility utility = new FactorUtility(
				new Variable[] { weather, umbrella },
				false,
				new double[] {
						 20,  100,
						 70,    0
				},
				false,
				"Satisfaction"
		);

		// Decision requirement definition
		Pair<VariableDecision,Variable[]>[] parents = new Pair[1];
		// Java cannot create an array of a parameterized type, hence the raw new Pair[1] above.
		// This pair states that Umbrella is decided knowing only Forecast, so the policy is a
		// function of Forecast alone.
		parents[0] = new Pair<VariableDecision, Variable[]>(
				umbrella,
				new Variable[] {forecast}
		);




		// Network creation
		try {
			// The utility table has four entries, one per Weather × Umbrella pair (2 × 2). Only
			// the CPTs go in factors; the utility is passed separately.
			network = new DecisionNetworkFromFactors("Simple Umbrella Decision", // Network name
					new Variable[]{weather, forecast, umbrella},	// Variables to consider
					factors,                    // Factors to use
					parents,                    // Parent definitions (for decision networks)
					utility,                    // Utility factor	(for decision networks)
					conf
			);
		} catch (Exception ex) {
			System.out.println("Error: " + ex.toString());
			// Returning keeps network definitely assigned and stops before any policy work.
			return;
		}
		System.out.println("* '" + network.getName(false) + "' network created.");
		System.out.println();
		System.out.println(network.toString(false, false));






		// ################### Starting the queries and policy optimization


		System.out.println("\n*** Optimizing decisions:");



		/*
		 * Here we use the PolicyCompute class to compute an optimal policy.
		 * We can create this class with no knowledge to create an unconditional policy.
		 */
		policy = new PolicyCompute(
				network,                                                    // The network for which to compute the policy
				new Variable[0],                                            // Observation variable array
				new int[0],                                                 // Values of the observation variables
				conf
		);

		// We retrieve the result (policy) from the result object.
		resultPolicy = policy.getResult();

		System.out.println("* Result:");
		// This is one way to display the result. All explanations are dropped and
		// all steps are removed. It prints only the policy (printed here as a table).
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
			// The mirror is built from network, which is still used afterwards as the source for
			// the second optimization. getPolicy(false) supplies the CPT that takes the decision's
			// place.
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



		// mirrorNetwork is the main network for all future queries, marginal or conditional,
		// but we still keep the former if any computation of the utility must be done
		// from all alternative CPT (for instance, compute the probability given different values
		// of CPT.



		System.out.println("\n*** Querying 'Umbrella':");

		// In the mirror, Umbrella is a chance variable, so it can be queried like any other.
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

		// Value 1 is Rain, the second entry of the Weather domain.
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

		// This constructor takes no queried variables, so the result is the expected utility under
		// the observation.
		query = new QueryCompute(
				mirrorNetwork,
				new Variable[]{mirrorNetwork.getVariable("Weather")},         // Observed (on which we condition) variables
				new int[]{1},                                                 // Values of the observed variables
				conf
		);
		System.out.println(query.getResult().toString(false));




		/*
		 * Now we compute an optimal policy given the observation "Weather" = "Rain", by
		 * starting again from the original network.
		 *
		 * If the observation will possibly get some variable outside from the set of
		 * conditioning variables, the obtained optimal policy is meaningless (the
		 * decision cannot react to these variables, yet they are necessary in order
		 * to be able to evaluate the utility since they belong to the set of relevant
		 * variables).
		 * Because of this, such a policy (obtained using the optimization with
		 * observation) cannot be inserted in a network for later queries ; only
		 * policies obtained directly after an optimization without observation can
		 * be inserted in future decision networks :)
		 *
		 * Here, "Weather" is not part of the relevant variables ; thus we can in spite
		 * of this absence of relevancy, infer a valid policy.
		 */


		System.out.println("\n*** Optimizing decisions in the original network given observation 'Weather' = 'Rain':");

		// Optimization runs on network, where Umbrella is still a decision; the mirror has none
		// left to optimize.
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
			// This replaces mirrorNetwork, so the mirror built from the unconditional policy is no
			// longer referenced.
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
		 * We compute the expected utility given the observations "Weather" = "Rain" and
		 * "Umbrella" = "Leave_At_Home".
		 * Since the conditioning variables are (now) in unordered set, there is no way
		 * to distinguish between ("Weather" = "Rain", "Umbrella" = "Leave_At_Home")
		 * and ("Weather" = "Leave_At_Home", "Umbrella" = "Rain"), since the internal
		 * inference engine will then crash ;)
		 *
		 * Try to replace "mirrorNetwork.getVariable("Weather")" with
		 * "mirrorNetwork.getVariable("Umbrella")" on the first position, and see what
		 * happens.
		 */

		try {
			// Values pair with the observed variables by position: 1 is Rain for Weather, and 1 is
			// Leave At Home for Umbrella. A failure is caught and printed rather than ending main,
			// since this is the last step.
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
