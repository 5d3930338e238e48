/*
 * Loads the first network in an XMLBIF file and runs a min-fill QueryCompute with no query
 * variables and no evidence. It prints the file's base name and adds FAIL when the query ran out
 * of memory.
 */
package org.TorriRen.ve;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.TreeMap;

import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;

/**
 * 
 * This is a test class to test the Variable Elimination implementation robustness.
 *  
 *
 */
public class _Test {

    public static void main(final String[] _args) throws Exception {

        // network path
        String path = "/var/tmp/UAI06-evaluation/uai06-repository/examples/pe/BN_6.xbif";

        // ////////////// observations ///////////////
        BufferedReader in = new BufferedReader(new FileReader(path));

        // Nothing is ever added to this map, so both observation arrays built from it have length
        // zero. Because it is ordered by variable ID, its keys and values would still come out in
        // matching order.
        TreeMap<Variable, Integer> observations = new TreeMap<Variable, Integer>();

        // The network is built with a fresh default Configuration; the min-fill configuration
        // below applies only to the query.
        DecisionNetwork network = DecisionNetworkFromXMLBIFv0_3.create(in, new Configuration()).getFirstElement().get(0);

        in.close();

        VariableNature[] observedVars = new VariableNature[observations.size()];
        observations.keySet().toArray(observedVars);
        int[] observedVals = new int[observations.size()];
        Iterator<Integer> valsIterator = observations.values().iterator();
        for (int i = 0; i < observedVals.length; ++i)
            observedVals[i] = valsIterator.next();

        // ////////////// query Variables ///////////////
        VariableNature[] queryVars = new VariableNature[] {};

        QueryCompute query = null;

        Configuration configuration = new Configuration();
        configuration.setEliminationHeuristic(Inference.Heuristics.MIN_FILL);

        try {
            // Catching OutOfMemoryError leaves query null, which the output step reports as FAIL
            // instead of the program stopping.
            query = new QueryCompute(queryVars, network, observedVars, observedVals, configuration);

        } catch (OutOfMemoryError e) {
            System.err.println("ERROR: " + e.getMessage());
        }

        // Output
        String name = path.substring(0, path.length() - 5);
        // The last five characters are cut from the path, then everything from "BN" onward is
        // kept, so ".../pe/BN_6.xbif" prints "BN_6 ".
        System.out.print(name.substring(name.indexOf("BN")) + " ");
        if (query == null)
            System.out.print("FAIL ");
    }
}
