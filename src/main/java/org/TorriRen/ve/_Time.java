package org.TorriRen.ve;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.TreeMap;

import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;

/**
 * 
 * 
 * This is a test program for getting the time needed to solve
 * a query given by the bif file with the given elimination order
 * heuristic name
 * 
 *  
 */
public class _Time {

    /**
     * _args[0] is the network path, and _args[1] names an Inference.Heuristics constant.
     */
    public static void main(final String[] _args) throws Exception {

        // ////////////// observations ///////////////
        BufferedReader in = new BufferedReader(new FileReader(_args[0]));

        // The TreeMap orders keys by Variable ID, so keySet and values iterate in the same order.
        TreeMap<Variable, Integer> observations = new TreeMap<Variable, Integer>();

        DecisionNetwork network = DecisionNetworkFromXMLBIFv0_3.create(in, new Configuration()).getFirstElement().get(0);

        in.close();

        VariableNature[] observedVars = new VariableNature[observations.size()];
        observations.keySet().toArray(observedVars);
        int[] observedVals = new int[observations.size()];
        Iterator<Integer> valsIterator = observations.values().iterator();
        // Index i of both arrays refers to the same observation.
        for (int i = 0; i < observedVals.length; ++i)
            observedVals[i] = valsIterator.next();

        // ////////////// query Variables ///////////////
        VariableNature[] queryVars = new VariableNature[] {};

        QueryCompute query = null;

        Configuration configuration = new Configuration();
        // valueOf throws IllegalArgumentException if _args[1] is not an exact constant name.
        configuration.setEliminationHeuristic(Inference.Heuristics.valueOf(_args[1]));

        try {
            // An OutOfMemoryError leaves query null, which is then reported as FAIL.
            query = new QueryCompute(queryVars, network, observedVars, observedVals, configuration);

        } catch (OutOfMemoryError e) {
            // a failed query is reported as FAIL below
        }

        // Output
        String name = _args[0].substring(0, _args[0].length() - 5);
        // Five characters are dropped from the end of the path. The path must contain "BN", or
        // substring gets -1 and throws.
        System.out.print(name.substring(name.indexOf("BN")) + " ");
        if (query == null)
            System.out.print("FAIL ");
    }
}
