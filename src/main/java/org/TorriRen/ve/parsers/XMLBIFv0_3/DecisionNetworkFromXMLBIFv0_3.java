/*
 * Reads and writes decision networks in the XMLBIF 0.3 format. create parses the text into a DOM
 * tree, checks the BIF root and builds one network per NETWORK element. read goes over each
 * network's children twice: first names, properties and variables, then definitions, so a
 * DEFINITION may refer to a variable declared after it. For a utility, readVariable keeps only its
 * properties, in a map by name, and readDefinition turns the DEFINITION whose FOR names it into
 * the utility factor. saveToString writes the same layout, in an order that readDefinition reads
 * back.
 */
package org.TorriRen.ve.parsers.XMLBIFv0_3;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorCPT;
import org.TorriRen.ve.FactorDirected;
import org.TorriRen.ve.FactorIterator;
import org.TorriRen.ve.FactorUtility;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableDecision;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.properties.Property;
import org.TorriRen.ve.properties.PropertyList;
import org.TorriRen.ve.tools.Pair;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A decision network loaded from the XMLBIF 0.3 format.
 */
public class DecisionNetworkFromXMLBIFv0_3 extends DecisionNetwork {

	/** The numbers of a TABLE are separated by white space. */
	private static final Pattern TABLE_SEPARATOR = Pattern.compile("\\s+");

	/**
	 * Private, so networks of this class are only built through create, which fills each one by
	 * read.
	 */
	private DecisionNetworkFromXMLBIFv0_3(Configuration configuration) {
		super(configuration);
	}

	/** Reads one network per NETWORK element, with the warnings for what was skipped. */
	public static Pair<List<DecisionNetwork>, List<String>> create(BufferedReader reader, Configuration configuration) throws Exception {
		// The whole input is parsed into a DOM tree before any check, so malformed XML fails here
		// with the parser's exception rather than with a warning.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
		if (!root.getTagName().equals("BIF")) {
			throw new IllegalArgumentException("The root element is <" + root.getTagName() + ">, not <BIF>.");
		}
		List<DecisionNetwork> networks = new ArrayList<>();
		List<String> warnings = new ArrayList<>();
		// Only VERSION is accepted on the root, and its value is not checked.
		checkAttributes(root, "VERSION", warnings);
		// Every network shares one warnings list, so the warnings of all networks come back
		// together, in reading order.
		for (Element element : elements(root, warnings, "NETWORK")) {
			DecisionNetworkFromXMLBIFv0_3 network = new DecisionNetworkFromXMLBIFv0_3(configuration);
			network.read(element, warnings);
			networks.add(network);
		}
		return new Pair<List<DecisionNetwork>, List<String>>(networks, warnings);
	}

	/** Fills this network from a NETWORK element: the variables first, then the definitions. */
	private void read(Element network, List<String> warnings) {
		// One call collects the children for both passes below, so each unknown element is warned
		// about once.
		List<Element> children = elements(network, warnings, "NAME", "PROPERTY", "VARIABLE", "DEFINITION");
		// The properties of each utility, by the name of the utility.
		Map<String, List<Property>> utilities = new HashMap<>();
		for (Element element : children) {
			if (element.getTagName().equals("NAME")) {
				// Each NAME overwrites the last, so with several the last one wins.
				setName(text(element));
			} else if (element.getTagName().equals("PROPERTY")) {
				addProperty(Property.parse(text(element)));
			} else if (element.getTagName().equals("VARIABLE")) {
				readVariable(element, utilities, warnings);
			}
		}
		// Definitions come after all variables because variable() throws on a name not yet added,
		// and the utility map must be complete before any definition is checked against it.
		for (Element element : children) {
			if (element.getTagName().equals("DEFINITION")) {
				readDefinition(element, utilities, warnings);
			}
		}
		finishConstruction(true);
	}

	/** Adds the variable of a VARIABLE element, or keeps the properties of a utility. */
	private void readVariable(Element variable, Map<String, List<Property>> utilities, List<String> warnings) {
		String name = null;
		List<String> outcomes = new ArrayList<>();
		List<Property> properties = new ArrayList<>();
		for (Element element : elements(variable, warnings, "NAME", "OUTCOME", "PROPERTY")) {
			if (element.getTagName().equals("NAME")) {
				// A later NAME replaces an earlier one; OUTCOME elements are taken in document
				// order, which fixes the index of each value in the domain.
				name = text(element);
			} else if (element.getTagName().equals("OUTCOME")) {
				outcomes.add(text(element));
			} else {
				properties.add(Property.parse(text(element)));
			}
		}
		if (name == null) {
			throw new IllegalArgumentException("A VARIABLE has no NAME.");
		}
		String type = variable.hasAttribute("TYPE") ? variable.getAttribute("TYPE") : "nature";
		DomainStored<String> domain = new DomainStored<String>(outcomes.toArray(new String[0]), String.class, false);
		if (type.equals("utility")) {
			// A utility is not added as a variable; its properties wait in the map until its
			// DEFINITION is read, and a second utility VARIABLE of the same name replaces them.
			utilities.put(name, properties);
		} else if (type.equals("decision")) {
			addVariable(new VariableDecision(name, domain), properties.iterator());
		} else {
			if (!type.equals("nature")) {
				warnings.add("Variable '" + name + "' has the unknown TYPE \"" + type + "\" and is read as a nature variable.");
			}
			addVariable(new VariableNature(name, domain), properties.iterator());
		}
	}

	/**
	 * Adds what a DEFINITION element defines: the utility when FOR names one; the parents of a
	 * decision when it has no TABLE; else the CPT over (GIVEN..., FOR), FOR varying fastest.
	 */
	private void readDefinition(Element definition, Map<String, List<Property>> utilities, List<String> warnings) {
		String name = null;
		List<Variable> given = new ArrayList<>();
		double[] table = null;
		List<Property> properties = new ArrayList<>();
		for (Element element : elements(definition, warnings, "FOR", "GIVEN", "TABLE", "PROPERTY")) {
			if (element.getTagName().equals("FOR")) {
				name = text(element);
			} else if (element.getTagName().equals("GIVEN")) {
				given.add(variable(text(element)));
			} else if (element.getTagName().equals("TABLE")) {
				// For "0.2 0.8" the split gives "0.2" and "0.8"; text that is empty after trimming
				// splits into one empty item, so the table gets length 0 instead of failing to
				// parse. A bad number throws NumberFormatException, and a later TABLE replaces an
				// earlier one.
				String[] items = TABLE_SEPARATOR.split(text(element).trim());
				table = new double[items[0].isEmpty() ? 0 : items.length];
				for (int i = 0; i < table.length; ++i) table[i] = Double.parseDouble(items[i]);
			} else {
				properties.add(Property.parse(text(element)));
			}
		}
		if (name == null) {
			throw new IllegalArgumentException("A DEFINITION has no FOR.");
		}
		// Utilities are checked first, so a FOR that names both a utility and a variable defines
		// the utility.
		if (utilities.containsKey(name)) {
			if (table == null) {
				throw new IllegalArgumentException("The definition of utility '" + name + "' has no TABLE.");
			}
			// A copy, so the list in the map is left unchanged; the VARIABLE's properties come
			// before those of the DEFINITION.
			List<Property> utilityProperties = new ArrayList<>(utilities.get(name));
			utilityProperties.addAll(properties);
			addUtility(new FactorUtility(given.toArray(new Variable[0]), false, table, false, name), utilityProperties.iterator());
			return;
		}
		Variable child = variable(name);
		if (table == null) {
			// Only a decision may have a definition without a TABLE, which then gives just its
			// parents.
			if (!(child instanceof VariableDecision)) {
				throw new IllegalArgumentException("The definition of '" + name + "' has no TABLE.");
			}
			addParents((VariableDecision) child, given.toArray(new Variable[0]), properties.iterator());
		} else {
			// The child goes last, so its index is given.size() - 1 and the table is read with the
			// child varying fastest; GIVEN A, B with FOR C gives the variables (A, B, C).
			given.add(child);
			addFactor(new FactorCPT(given.toArray(new Variable[0]), false, given.size() - 1, table, false, factorStructuredThreshold()), properties.iterator());
		}
	}

	/** The variable of the given name, which must be in the network. */
	private Variable variable(String name) {
		Variable variable = getVariable(name);
		if (variable == null) {
			throw new IllegalArgumentException("Unknown variable '" + name + "'.");
		}
		return variable;
	}

	/**
	 * The child elements named in <code>known</code>, in order; every other child element is skipped
	 * with a warning, as is every attribute other than the TYPE of a VARIABLE.
	 */
	private static List<Element> elements(Element parent, List<String> warnings, String... known) {
		List<Element> result = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Text, comments and other non-element nodes are passed over without a warning.
			if (node instanceof Element) {
				Element element = (Element) node;
				if (Arrays.asList(known).contains(element.getTagName())) {
					// Only a VARIABLE may carry an attribute, TYPE; an attribute on any other
					// element is warned about.
					checkAttributes(element, element.getTagName().equals("VARIABLE") ? "TYPE" : "", warnings);
					result.add(element);
				} else {
					warnings.add("Unknown element <" + element.getTagName() + "> in <" + parent.getTagName() + "> skipped.");
				}
			}
		}
		return result;
	}

	/** Adds a warning for each attribute of the element but the known one. */
	private static void checkAttributes(Element element, String known, List<String> warnings) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); ++i) {
			String name = attributes.item(i).getNodeName();
			if (!name.equals(known)) {
				warnings.add("Unknown attribute " + name + " of <" + element.getTagName() + "> skipped.");
			}
		}
	}

	/**
	 * Trimming drops the white space that indented XML puts around the text, so names and numbers
	 * compare without it.
	 */
	private static String text(Element element) {
		return element.getTextContent().trim();
	}

	/**
	 * Writes the network in the XMLBIF 0.3 format: the variables, the utility as a VARIABLE of type
	 * utility, then one DEFINITION per factor, per decision without one, and for the utility.
	 */
	public static String saveToString(DecisionNetwork network) {
		StringBuilder output = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BIF VERSION=\"0.3\">\n<NETWORK>\n");
		// A network without a name is written as "Untitled", which is the name it gets when the
		// output is read back.
		element(output, "", "NAME", network.getName(false) == null ? "Untitled" : network.getName(false));
		properties(output, "", network.properties());

		for (Iterator<Variable> variables = network.getVariables(); variables.hasNext();) {
			Variable variable = variables.next();
			// Every variable that is not a decision is written as nature, the type readVariable
			// also assumes when TYPE is missing.
			output.append("<VARIABLE TYPE=\"").append(variable instanceof VariableDecision ? "decision" : "nature").append("\">\n");
			element(output, "\t", "NAME", variable.getName(false));
			for (Object outcome : variable.getDomain()) {
				element(output, "\t", "OUTCOME", outcome.toString());
			}
			properties(output, "\t", network.variableProperties(variable).getVariableProperties());
			output.append("</VARIABLE>\n");
		}
		FactorUtility utility = network.getUtility();
		if (utility != null) {
			// Written with no OUTCOME, so that on reading its name is in the utility map before
			// its DEFINITION comes.
			output.append("<VARIABLE TYPE=\"utility\">\n");
			element(output, "\t", "NAME", utility.getUtilityName());
			properties(output, "\t", network.utilityProperties());
			output.append("</VARIABLE>\n");
		}

		for (Iterator<Factor> factors = network.getFactors(false); factors.hasNext();) {
			Factor factor = factors.next();
			Variable child = ((FactorDirected) factor).getChild();
			// order takes the parents in the factor's order and then the child; i ends as the
			// number of parents, which is the child's place.
			Variable[] order = new Variable[factor.getVariablesNum()];
			int i = 0;
			for (Iterator<Variable> parents = ((FactorDirected) factor).getParents(); parents.hasNext();) {
				order[i++] = parents.next();
			}
			order[i] = child;
			// The TABLE lists the child fastest, so the child moves to the last place.
			if (((FactorDirected) factor).getChildIndex() != i) {
				// A CPT over (C, A, B) with child C at index 0 and parents A, B gives order (A, B,
				// C), and the reordered factor lists C fastest.
				factor = factor.reorder(order, false, false);
			}
			// Arrays.copyOf(order, i) drops the child, leaving only the parents for the GIVEN
			// elements.
			definition(output, child.getName(false), Arrays.copyOf(order, i), factor, network.variableProperties(child).getDefinitionProperties());
		}
		for (Iterator<Variable> variables = network.getVariables(); variables.hasNext();) {
			Variable variable = variables.next();
			// A decision with no factor gets a DEFINITION without a TABLE, which readDefinition
			// reads back through addParents.
			if (variable instanceof VariableDecision && network.variableProperties(variable).getFactorsNum() == 0) {
				List<Variable> parents = new ArrayList<>();
				for (Iterator<Variable> iterator = network.getParents(variable); iterator.hasNext();) parents.add(iterator.next());
				definition(output, variable.getName(false), parents.toArray(new Variable[0]), null, network.variableProperties(variable).getDefinitionProperties());
			}
		}
		if (utility != null) {
			// The utility's properties were written with its VARIABLE, so its DEFINITION has none;
			// reading merges them back.
			definition(output, utility.getUtilityName(), utility.getVariablesArray(), utility, null);
		}
		return output.append("</NETWORK>\n</BIF>\n").toString();
	}

	/** Writes a DEFINITION; without a table, that of a decision's parents. */
	private static void definition(StringBuilder output, String name, Variable[] given, Factor table, PropertyList properties) {
		output.append("<DEFINITION>\n");
		element(output, "\t", "FOR", name);
		for (Variable variable : given) {
			element(output, "\t", "GIVEN", variable.getName(false));
		}
		if (table != null) {
			StringBuilder values = new StringBuilder();
			for (FactorIterator iterator = table.iterator(); iterator.hasNext();) {
				// Values are joined by single spaces in the factor's iteration order, which the
				// reader's white-space split takes apart again.
				values.append(values.length() == 0 ? "" : " ").append(iterator.next());
			}
			element(output, "\t", "TABLE", values.toString());
		}
		if (properties != null) {
			properties(output, "\t", properties);
		}
		output.append("</DEFINITION>\n");
	}

	private static void properties(StringBuilder output, String indent, PropertyList properties) {
		for (Iterator<Property> iterator = properties.get(); iterator.hasNext();) {
			// Each property is written as its toString, "name = value", the form Property.parse
			// reads.
			element(output, indent, "PROPERTY", iterator.next().toString());
		}
	}

	private static void element(StringBuilder output, String indent, String tag, String text) {
		// The ampersand is replaced first so that the ampersands of the entities added after it
		// are not escaped again; "a<b" becomes "a&lt;b".
		output.append(indent).append('<').append(tag).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(tag).append(">\n");
	}
}
