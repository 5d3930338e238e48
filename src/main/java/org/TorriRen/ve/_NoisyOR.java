/*
 * Builds a small network of four boolean cause variables and one boolean effect E joined by a
 * noisy-max factor, prints it as XMLBIF text and as a plain listing, and then runs one
 * QueryCompute on E with no evidence. A single Configuration object is shared by the network
 * constructor and the query, so the noisy-factor setting chosen at the start governs both.
 */
package org.TorriRen.ve;

import org.TorriRen.ve.domains.predefined.DomainBoolean;
import org.TorriRen.ve.parsers.XMLBIFv0_3.DecisionNetworkFromXMLBIFv0_3;
import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;

public class _NoisyOR {

    public static void main(final String[] _args) throws Exception {
        Configuration configuration = new Configuration();
        // This must be set before DecisionNetworkFromFactors is constructed, because the network
        // reads the configuration it is given when it is built.
        configuration.setNetworkFactorizeNoisyFactors(false);
        System.out.println("\n* Configuration:");
        System.out.println(configuration.toString(false));

        Variable C1 = new VariableNature("C1",
                DomainBoolean.instance);
        Variable C2 = new VariableNature("C2",
                DomainBoolean.instance);
        Variable C3 = new VariableNature("C3",
                DomainBoolean.instance);
        Variable C4 = new VariableNature("C4",
                DomainBoolean.instance);
        Variable E = new VariableNature("E",
                DomainBoolean.instance);
        Factor[] factors = new Factor[5];
        // Each cause gets its own one-variable FactorCPT with the same two-entry table, so the
        // four priors are identical.
        factors[0] = new FactorCPT(new Variable[] { C1 }, false, 0, new double[] { 0.9, 0.1 }, false, 0.0);
        factors[1] = new FactorCPT(new Variable[] { C2 }, false, 0, new double[] { 0.9, 0.1 }, false, 0.0);
        factors[2] = new FactorCPT(new Variable[] { C3 }, false, 0, new double[] { 0.9, 0.1 }, false, 0.0);
        factors[3] = new FactorCPT(new Variable[] { C4 }, false, 0, new double[] { 0.9, 0.1 }, false, 0.0);
        // The noisy-max factor lists the parents C1 to C4 in order, then the child E, then one row
        // per parent; each row holds an empty array followed by a two-entry array, and the last
        // two rows differ from the first two.
        factors[4] = new FactorNoisyMax(new Variable[] { C1, C2, C3, C4 }, E,
                new double[] { 0.9, 0.1 },
                new double[][][] { { new double[] {}, new double[] { 0.2, 0.8 } },
                        { new double[] {}, new double[] { 0.2, 0.8 } },
                        { new double[] {}, new double[] { 0.8, 0.2 } },
                        { new double[] {}, new double[] { 0.8, 0.2 } } });

        DecisionNetwork beliefNetwork;
        try {
            // If building the network throws, the error is printed and main returns, so neither
            // the printing nor the query below runs.
            beliefNetwork = new DecisionNetworkFromFactors("noisy-or",
                    new Variable[] { C1, C2, C3, C4, E }, factors, null, null, configuration);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
            return;
        }
        System.out.println("* '" + beliefNetwork.getName(false) + "' network created.");

        System.out.println(DecisionNetworkFromXMLBIFv0_3.saveToString(beliefNetwork));

        System.out.println();
        System.out.println(beliefNetwork.toString(false, false));

        // The empty observed-variable and observed-value arrays mean no evidence is applied, so
        // the query result is the distribution of E alone.
        System.out.println(
                new QueryCompute(new Variable[] { E }, beliefNetwork, new Variable[] {}, new int[] {}, configuration)
                        .getResult());
    }
}
