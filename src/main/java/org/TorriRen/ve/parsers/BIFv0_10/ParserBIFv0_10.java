package org.TorriRen.ve.parsers.BIFv0_10;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.FactorCPT;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.properties.Property;

/**
 * Reads a network in the BIF 0.10 format, as DecisionNetworkFromBIFv0_10.saveToString writes it:
 * the network block with its properties, then the variable blocks and the probability blocks, with
 * free white space. A syntax error is an IllegalArgumentException whose message names the line.
 */
public class ParserBIFv0_10 {

    /** The characters that end a name, a value or a number. */
    private static final String DELIMITERS = "{}[]()|,;";

    private final BufferedReader reader;

    /** The whole text being read. */
    private String text;

    /** The position of the next character to read in the text. */
    private int position;

    public ParserBIFv0_10(BufferedReader reader) {
        this.reader = reader;
    }

    /** Reads the network and fills the given one with it. */
    public void network(DecisionNetwork network) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            builder.append(line).append('\n');
        }
        text = builder.toString();
        position = 0;

        keyword("network");
        network.setName(name());
        expect('{');
        while (!skip('}')) {
            keyword("property");
            network.addProperty(property());
        }

        while (!atEnd()) {
            String block = word();
            if (block.equals("variable")) {
                variable(network);
            } else if (block.equals("probability")) {
                probability(network);
            } else {
                throw error("expected 'variable' or 'probability' but found '" + block + "'");
            }
        }
        network.finishConstruction(true);
    }

    /** Reads <code>X { type discrete [n] {a, b}; property ...; }</code> and adds the variable. */
    private void variable(DecisionNetwork network) {
        String name = name();
        expect('{');
        keyword("type");
        keyword("discrete");
        expect('[');
        String size = name();
        expect(']');
        expect('{');
        List<String> values = new ArrayList<>();
        do {
            values.add(name());
        } while (skip(','));
        expect('}');
        expect(';');
        if (!size.equals(Integer.toString(values.size()))) {
            throw error("variable '" + name + "' has " + values.size() + " values, not [" + size + "]");
        }
        List<Property> properties = new ArrayList<>();
        while (!skip('}')) {
            keyword("property");
            properties.add(property());
        }
        network.addVariable(new VariableNature(name, new DomainStored<String>(values.toArray(new String[0]), String.class, false)), properties.iterator());
    }

    /**
     * Reads <code>(X | P1, P2) { property ...; table ...; }</code>, or the same with one row
     * <code>(p1, p2) x1, x2;</code> for each setting of the parents, and adds the CPT over the
     * parents and the child, the child last.
     */
    private void probability(DecisionNetwork network) {
        expect('(');
        List<Variable> variables = new ArrayList<>();
        Variable child = knownVariable(network);
        if (skip('|')) {
            do {
                variables.add(knownVariable(network));
            } while (skip(','));
        }
        expect(')');
        variables.add(child);
        int childSize = child.getDomain().getSize();
        int size = 1;
        for (Variable variable : variables) {
            size *= variable.getDomain().getSize();
        }
        double[] values = new double[size];

        expect('{');
        List<Property> properties = new ArrayList<>();
        while (!skip('}')) {
            if (skip('(')) {
                // One row: the position of the parents' setting, the last parent varying fastest.
                int row = 0;
                for (int i = 0; i < variables.size() - 1; i++) {
                    if (i > 0) {
                        expect(',');
                    }
                    row = row * variables.get(i).getDomain().getSize() + valueIndex(variables.get(i), name());
                }
                expect(')');
                numbers(values, row * childSize, childSize);
            } else {
                String word = word();
                if (word.equals("property")) {
                    properties.add(property());
                } else if (word.equals("table")) {
                    numbers(values, 0, size);
                } else {
                    throw error("expected 'property', 'table' or '(' but found '" + word + "'");
                }
            }
        }
        network.addFactor(new FactorCPT(variables.toArray(new Variable[0]), false, variables.size() - 1, values, false, network.factorStructuredThreshold()), properties.iterator());
    }

    /** Reads <code>count</code> numbers separated by commas and ended by ';' into values from start. */
    private void numbers(double[] values, int start, int count) {
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                expect(',');
            }
            String number = name();
            try {
                values[start + i] = Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw error("expected a number but found '" + number + "'");
            }
        }
        expect(';');
    }

    /** Reads the name of a variable already read. */
    private Variable knownVariable(DecisionNetwork network) {
        String name = name();
        Variable variable = network.getVariable(name);
        if (variable == null) {
            throw error("unknown variable '" + name + "'");
        }
        return variable;
    }

    /** The index of the value in the domain of the variable. */
    private int valueIndex(Variable variable, String value) {
        for (int i = 0; i < variable.getDomain().getSize(); i++) {
            if (variable.getDomain().getValue(i).toString().equals(value)) {
                return i;
            }
        }
        throw error("'" + value + "' is not a value of variable '" + variable.getName() + "'");
    }

    /** Reads the text of a property up to its ';', as "name = value". */
    private Property property() {
        int end = text.indexOf(';', position);
        if (end < 0) {
            throw error("expected ';' after the property");
        }
        Property property = Property.parse(text.substring(position, end));
        position = end + 1;
        return property;
    }

    /** Reads a keyword and fails if it is not the expected one. */
    private void keyword(String expected) {
        String word = word();
        if (!word.equals(expected)) {
            throw error("expected '" + expected + "' but found '" + word + "'");
        }
    }

    /** Reads a run of letters. */
    private String word() {
        skipSpace();
        int start = position;
        while (position < text.length() && Character.isLetter(text.charAt(position))) {
            position++;
        }
        if (start == position) {
            throw error("expected a keyword");
        }
        return text.substring(start, position);
    }

    /** Reads the text up to the next delimiter, without the white space around it. */
    private String name() {
        skipSpace();
        int start = position;
        while (position < text.length() && DELIMITERS.indexOf(text.charAt(position)) < 0) {
            position++;
        }
        String name = text.substring(start, position).trim();
        if (name.isEmpty()) {
            throw error("expected a name or a number");
        }
        return name;
    }

    /** Reads the given character, or fails. */
    private void expect(char c) {
        if (!skip(c)) {
            throw error("expected '" + c + "'");
        }
    }

    /** Reads the given character if it comes next, after white space. */
    private boolean skip(char c) {
        skipSpace();
        if (position < text.length() && text.charAt(position) == c) {
            position++;
            return true;
        }
        return false;
    }

    private boolean atEnd() {
        skipSpace();
        return position >= text.length();
    }

    private void skipSpace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    /** An error naming the current line and what is found there. */
    private IllegalArgumentException error(String message) {
        int line = 1;
        for (int i = 0; i < position && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        int end = text.indexOf('\n', position);
        String found = position >= text.length() ? "the end of the text" : "'" + text.substring(position, end < 0 ? text.length() : end).trim() + "'";
        return new IllegalArgumentException("BIF 0.10, line " + line + ": " + message + ", at " + found + ".");
    }
}
