/*
 * Converts between BIF 0.10 text and a network object: the constructors fill a fresh network by
 * running the BIF parser over the text, and the static saveToString writes a network back out as
 * BIF text. The writer emits four parts in a fixed order: the network block with its properties,
 * one variable block per variable, then one probability block per probability factor. Each
 * probability table is written with the child variable moved to the last factor position, so every
 * table row pairs one assignment of the other variables with the child's values. Names are checked
 * with isBIFname before they are written.
 */
package org.TorriRen.ve.parsers.BIFv0_10;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Formatter;
import java.util.Iterator;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorDirected;
import org.TorriRen.ve.FactorIterator;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.properties.Property;

/**
 * DecisionNetworkFromBIFv0_10 is a decision network that is being loaded from
 * BIF 0.10 file.
 */
public class DecisionNetworkFromBIFv0_10 extends DecisionNetwork {

    /**
     * The text is wrapped in a reader and handed to the reader constructor, so both entry points
     * share the same parsing path.
     */
    public DecisionNetworkFromBIFv0_10(String bifText, Configuration configuration) throws Exception {
        this(new BufferedReader(new StringReader(bifText)), configuration);
    }

    /**
     * Loads a decision network from a given <code>BufferedReader</code> file.
     */
    public DecisionNetworkFromBIFv0_10(BufferedReader file, Configuration configuration) throws Exception {
        // The superclass constructor must run first so that the parser fills an initialised
        // network; the parser receives this object and adds the parsed content to it.
        super(configuration);
        ParserBIFv0_10 parser = new ParserBIFv0_10(file);
        parser.network(this);
    }

    /**
     * Saves the given decision network in the BIF 0.10 format.
     *
     * @param decisionNetwork A decision network to be saved in the BIF 0.10 format.
     * @return A BIF text of the given decision network.
     */
    public static String saveToString(DecisionNetwork decisionNetwork) {

        // Any network whose isDecisionNetwork() returns true is refused before any output is
        // produced.
        if (decisionNetwork.isDecisionNetwork()) {
            throw new UnsupportedOperationException("Decision Network can not be stored in BIF format!");
        }

        Formatter output = new Formatter();


        // Assign network's name
        String name = decisionNetwork.getName(false);
        // Only a non-null name is validated; a null name or a blank one (such as "  ") is replaced
        // by "Untitled" below.
        if (name != null && !isBIFname(name)) {
            throw new UnsupportedOperationException("Network's name \"" + name + "\" is not a proper name in BIF 0.10 format!");
        }

        if (name == null || name.trim().equals("")) {
            name = "Untitled";
        }
        output.format("network %s {\n", name);

        // Process network's properties
        Iterator<Property> networkPropertiesIterator = decisionNetwork.properties().get();

        while (networkPropertiesIterator.hasNext()) {
            output.format("  property %s;\n", networkPropertiesIterator.next().toString());
        }

        output.format("%s\n", "}");

        // Process all variables
        Variable curVar;
        Iterator<Variable> varsIterator = decisionNetwork.getVariables();
        while (varsIterator.hasNext()) {
            curVar = varsIterator.next();

            // Only the variable name is validated; domain values and property strings are written
            // as their toString text without checks.
            if (!isBIFname(curVar.getName(false))) {
                throw new UnsupportedOperationException("Variable's name \"" + curVar.getName(false) + "\" is not a proper name in BIF 0.10 format!");
            }

            output.format("variable %s", curVar.getName(false));
            // The domain size goes inside the brackets, and the values follow in braces separated
            // by commas; an empty domain gives empty braces.
            output.format(" {\n  type discrete [%s]{", curVar.getDomain().getSize());

            Iterator<?> domainIterator = curVar.getDomain().iterator();
            if (domainIterator.hasNext()) {
                output.format("%s", domainIterator.next());
            }

            while (domainIterator.hasNext()) {
                output.format(", %s", domainIterator.next());
            }

            output.format("%s\n", "};");

            // Process variable's properties
            Iterator<Property> variablePropertiesIterator = decisionNetwork.variableProperties(curVar).getVariableProperties().get();
            while (variablePropertiesIterator.hasNext()) {
                output.format("  property %s;\n", variablePropertiesIterator.next().toString());
            }

            output.format("%s\n", "}");
        }

        // Process all probability factors
        Iterator<Factor> factorsIterator = decisionNetwork.getFactors(false);
        // The first getNumProbFactors() factors from the iterator are treated as probability
        // factors and cast to FactorDirected.
        for (int i = 0; i < decisionNetwork.getNumProbFactors(); i++) {
            Factor curFactor = factorsIterator.next();

            // Move the child variable to the last position of the factor
            if ((((FactorDirected) curFactor).getChildIndex()) != (curFactor.getVariablesNum() - 1)) {
                Variable[] variables = new Variable[curFactor.getVariablesNum()];
                Iterator<Variable> variablesIterator = curFactor.getVariables();
                int j, index;
                for (j = 0, index = ((FactorDirected) curFactor).getChildIndex(); j < index; j++) {
                    variables[j] = variablesIterator.next();
                }
                variables[variables.length - 1] = variablesIterator.next();
                while (variablesIterator.hasNext()) {
                    variables[j++] = variablesIterator.next();
                }
                curFactor = curFactor.reorder(variables, false, false);
            }

            // Find the current variable and its parents
            Variable curVariable;
            // Parent names in the header come from the network's parent list, while table rows
            // below follow the reordered factor's variable order.
            Iterator<Variable> parentsIterator = decisionNetwork.getParents(((FactorDirected) curFactor).getChild());

            curVariable = ((FactorDirected) curFactor).getChild();

            // Print current variable
            output.format("probability (%s", curVariable.getName(false));

            // Print parents' names
            boolean noParents = !parentsIterator.hasNext();

            if (!noParents) {
                output.format(" | %s", parentsIterator.next().getName(false));

                while (parentsIterator.hasNext()) {
                    output.format(", %s", parentsIterator.next().getName(false));
                }
                output.format(") {\n");
            } else {
                output.format("%s\n", ") {");
            }

            // Print definition properties
            Iterator<Property> definitionPropertiesIterator = decisionNetwork.variableProperties(curVariable).getDefinitionProperties().get();

            while (definitionPropertiesIterator.hasNext()) {
                output.format("  property %s;\n", definitionPropertiesIterator.next().toString());
            }

            // Print table
            if (noParents) { // Variable has no parents
                // The root-variable table is one flat list; it calls next() once before checking,
                // so the factor must have at least one element.
                FactorIterator eltsItr = curFactor.iterator();
                output.format("  table %s", eltsItr.next());
                while (eltsItr.hasNext()) {
                    output.format(", %s", eltsItr.next());
                }
                output.format(";\n}\n");
            } else { // Variable has one or more parents
                FactorIterator eltsItr = curFactor.iterator();

                int j;
                Variable var;
                // index works as an odometer over the non-child positions 0..n-2; the last slot
                // belongs to the child and is only ever reset to 0.
                int index[] = new int[curFactor.getVariablesNum()];

                while (eltsItr.hasNext()) {
                    output.format("  (");
                    for (j = 0; j < curFactor.getVariablesNum() - 1; j++) {
                        if (j != 0) {
                            output.format(", ");
                        }
                        var = curFactor.getVariable(j);
                        output.format("%s", var.getDomain().getValue(index[j]));
                    }
                    output.format(") ");
                    // Each row consumes as many factor values as the child has domain values,
                    // because the child is now the last variable in the factor.
                    for (j = 0; j < curVariable.getDomain().getSize(); j++) {
                        if (j != 0) {
                            output.format(", ");
                        }
                        output.format("%s", eltsItr.next());
                    }
                    output.format(";\n");

                    if (eltsItr.hasNext()) {
                        // update to the next array index
                        for (j = curFactor.getVariablesNum() - 2; j >= 0; j--) {
                            var = curFactor.getVariable(j);
                            if (index[j] < var.getDomain().getSize() - 1) {
                                index[j]++;
                                for (int k = j + 1; k < curFactor.getVariablesNum(); k++) {
                                    index[k] = 0;
                                }
                                break;
                            }
                        }
                    }
                }
                // One closing brace ends the whole conditional table after all rows are written.
                output.format("}\n");
            }
        }

        // The returned text is everything the Formatter has accumulated so far.
        return output.toString();
    }

    /**
     * A name is rejected if it contains any of the listed bracket or punctuation characters. Empty
     * strings and whitespace are not rejected here, and a null name would throw
     * NullPointerException at the first indexOf call.
     */
    private static boolean isBIFname(String name) {
        if (name.indexOf('{') != -1
                || name.indexOf('}') != -1
                || name.indexOf('[') != -1
                || name.indexOf(']') != -1
                || name.indexOf('(') != -1
                || name.indexOf(')') != -1
                || name.indexOf('|') != -1
                || name.indexOf('/') != -1
                || name.indexOf('=') != -1
                || name.indexOf(',') != -1
                || name.indexOf(';') != -1) {
            return false;
        }
        return true;
    }
}
