package org.TorriRen.ve;

import java.io.BufferedReader;
import java.io.FileReader;

import org.TorriRen.ve.parsers.BIFv0_10.DecisionNetworkFromBIFv0_10;

/**
 * 
 * This is a test program running VE on the water network
 * with the min-degree elimination ordering and timing it.
 * 
 */
public class _TesterWater {
    public static void main(final String[] _args) throws Exception {

        // The network to query
        Configuration configuration = new Configuration();
        // This configuration is used only for parsing; the query uses the separate one below.
        DecisionNetwork bn = new DecisionNetworkFromBIFv0_10(
                new BufferedReader(new FileReader("/lci/project/researcher/fove/examples/water.bif")),
                configuration);

        // Observed
        VariableNature[] observed = new VariableNature[] {};
        int[] vals = new int[] {};
        // What to query
        VariableNature[] queried = new VariableNature[] {};

        // A. make constructor and query. Time it.
        long prequeryTime = System.currentTimeMillis();
        QueryCompute qry;

        Configuration how = new Configuration();
        // The elimination order comes from the min-degree heuristic.
        how.setEliminationHeuristic(Inference.Heuristics.MIN_DEGREE);
        // The constructor runs the whole inference, so the timing below covers it.
        qry = new QueryCompute(queried, bn, observed, vals, how);

        // B. Time it.
        long postqueryTime = System.currentTimeMillis();

        // C. Get the normalized result
        Factor res = qry.getResult().getNormFactor();

        System.out.println("\nResult:");
        System.out.println(res.toString());
        // The maximum factor size shows the cost of the min-degree ordering on this network.
        System.out.println("Max Factor Size = " + qry.getResult().getMaxFactorSize());
        System.out.println("Time: " + (postqueryTime - prequeryTime) + " msecs.");
    }
}
