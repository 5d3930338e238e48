package org.TorriRen.ve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.TorriRen.ve.properties.Property;
import org.TorriRen.ve.properties.PropertyList;

/**
 * A belief network, or a decision network when it has a utility. A subclass builds it through the
 * protected methods, then calls finishConstruction.
 */
public abstract class DecisionNetwork {

	/** The properties of one variable, and how many factors define it. */
	public static final class VariableProperties {
		private final PropertyList variableProperties = new PropertyList();

		private final PropertyList definitionProperties = new PropertyList();

		private int factorsNum = 0;

		/** The properties of the variable itself. */
		public PropertyList getVariableProperties() {return variableProperties;}

		/** The properties of the variable's definition: its factor, or its decision's parents. */
		public PropertyList getDefinitionProperties() {return definitionProperties;}

		/** The number of factors that have the variable as their child. */
		public int getFactorsNum() {return factorsNum;}
	}

	/** Source of the unique IDs of networks. */
	private static AtomicInteger nextId = new AtomicInteger(0);

	private final int uniqueId = nextId.getAndIncrement();

	private final Configuration configuration;

	private String name;

	/** The variables in the order added. */
	private final List<Variable> variables = new ArrayList<>();

	private final Map<String, Variable> variablesByName = new HashMap<>();

	private final Map<Variable, VariableProperties> variableProperties = new HashMap<>();

	/** The factors in the order added: CPTs, noisy factors and decision functions. */
	private final List<Factor> factors = new ArrayList<>();

	/** The factors for inference: as added, noisy factors factorized when configured. */
	private final List<Factor> factorsForInference = new ArrayList<>();

	/** The first factor added for each child. */
	private final Map<Variable, FactorDirected> definitions = new HashMap<>();

	/** The declared parents of the decisions, in the order declared. */
	private final Map<VariableDecision, Variable[]> decisionParents = new HashMap<>();

	private FactorUtility utility = null;

	private final PropertyList properties = new PropertyList();

	private final PropertyList utilityProperties = new PropertyList();

	protected DecisionNetwork(Configuration configuration) {
		this.configuration = configuration;
	}

	//--------------------Construction-----------------------------

	public void setName(String name) {
		this.name = name;
	}

	/** Adds a variable with its properties (null for none). */
	public void addVariable(Variable variable, Iterator<Property> propertiesIterator) {
		if (variableProperties.containsKey(variable) || variablesByName.containsKey(variable.getName())) {
			throw new IllegalArgumentException("Variable '" + variable.getName() + "' is already in the network.");
		}
		variables.add(variable);
		variablesByName.put(variable.getName(), variable);
		variableProperties.put(variable, new VariableProperties());
		variableProperties.get(variable).variableProperties.addAll(propertiesIterator);
	}

	/** Adds a factor, with the definition properties of its child (null for none). */
	public void addFactor(Factor factor, Iterator<Property> propertiesIterator) {
		factors.add(factor);
		if (factor instanceof FactorDirected) {
			Variable child = ((FactorDirected) factor).getChild();
			definitions.putIfAbsent(child, (FactorDirected) factor);
			VariableProperties childProperties = variableProperties.get(child);
			if (childProperties != null) {
				childProperties.factorsNum++;
				childProperties.definitionProperties.addAll(propertiesIterator);
			}
		}
	}

	/** Declares the parents of a decision, with the definition properties of the decision. */
	public void addParents(VariableDecision decision, Variable[] parents, Iterator<Property> propertiesIterator) {
		decisionParents.put(decision, parents.clone());
		VariableProperties decisionProperties = variableProperties.get(decision);
		if (decisionProperties != null) {
			decisionProperties.definitionProperties.addAll(propertiesIterator);
		}
	}

	/** Sets the utility, with its properties (null for none). */
	public void addUtility(FactorUtility utility, Iterator<Property> propertiesIterator) {
		this.utility = utility;
		utilityProperties.addAll(propertiesIterator);
	}

	public void addProperty(Property property) {
		properties.add(property);
	}

	/** Adds the properties of the network; null adds none. */
	public void addProperties(Iterator<Property> propertiesIterator) {
		properties.addAll(propertiesIterator);
	}

	/**
	 * Ends the construction. With verify, every factor's variables must belong to the network, each
	 * distribution must pass the configured threshold, and, when the configuration enforces
	 * acyclicity, the graph must have no cycle.
	 */
	public void finishConstruction(boolean verify) {
		if (verify) {
			List<Factor> all = new ArrayList<>(factors);
			if (utility != null) all.add(utility);
			for (Factor factor : all) {
				for (Variable variable : factor.variables) {
					if (!variableProperties.containsKey(variable)) {
						throw new IllegalArgumentException("Factor " + factor.getName(false) + " uses variable '" + variable.getName() + "', which is not in the network.");
					}
				}
				if (factor instanceof FactorDistribution && !((FactorDistribution) factor).isDistribution(configuration.getFactorDistributionThreshold())) {
					throw new IllegalArgumentException("Factor " + factor.getName(false) + " is not a proper distribution within the threshold " + configuration.getFactorDistributionThreshold() + ".");
				}
			}
			for (Map.Entry<VariableDecision, Variable[]> entry : decisionParents.entrySet()) {
				for (Variable variable : Variable.attach(entry.getValue(), entry.getKey())) {
					if (!variableProperties.containsKey(variable)) {
						throw new IllegalArgumentException("Decision '" + entry.getKey().getName() + "' uses variable '" + variable.getName() + "', which is not in the network.");
					}
				}
			}
			if (configuration.getNetworkEnforceAcyclicity()) {
				checkAcyclic();
			}
		}

		for (Factor factor : factors) {
			if (factor instanceof FactorNoisyMax && configuration.getNetworkFactorizeNoisyFactors()) {
				factorsForInference.addAll(Arrays.asList(((FactorNoisyMax) factor).factorize()));
			} else {
				factorsForInference.add(factor);
			}
		}
	}

	/** Throws if a variable is its own ancestor through factor and decision parents. */
	private void checkAcyclic() {
		Set<Variable> done = new HashSet<>();
		Set<Variable> onPath = new HashSet<>();
		for (Variable variable : variables) {
			visit(variable, done, onPath);
		}
	}

	private void visit(Variable variable, Set<Variable> done, Set<Variable> onPath) {
		if (done.contains(variable)) return;
		if (!onPath.add(variable)) {
			throw new IllegalArgumentException("The network has a cycle through variable '" + variable.getName() + "'.");
		}
		for (Factor factor : factors) {
			if (factor instanceof FactorDirected && ((FactorDirected) factor).getChild().equals(variable)) {
				for (Iterator<Variable> parents = ((FactorDirected) factor).getParents(); parents.hasNext();) visit(parents.next(), done, onPath);
			}
		}
		if (decisionParents.containsKey(variable)) {
			for (Variable parent : decisionParents.get(variable)) visit(parent, done, onPath);
		}
		onPath.remove(variable);
		done.add(variable);
	}

	//--------------------Reading-----------------------------

	public String getName(boolean withId) {
		return withId ? name + "[" + uniqueId + "]" : name;
	}

	/** The variables in the order added. */
	public Iterator<Variable> getVariables() {
		return Collections.unmodifiableList(variables).iterator();
	}

	/** The variable of the given name, or null. */
	public Variable getVariable(String name) {
		return variablesByName.get(name);
	}

	public int getNumVariables() {
		return variables.size();
	}

	/**
	 * The factors, never the utility: as added when <code>factorized</code> is false; for inference,
	 * noisy factors factorized when configured, when it is true.
	 */
	public Iterator<Factor> getFactors(boolean factorized) {
		return Collections.unmodifiableList(factorized ? factorsForInference : factors).iterator();
	}

	/** The number of factors as added. */
	public int getNumProbFactors() {
		return factors.size();
	}

	/**
	 * The parents of a variable: of a decision, its declared parents, else those of its decision
	 * function; of a chance variable, the other variables of its factor, in factor order.
	 */
	public Iterator<Variable> getParents(Variable variable) {
		if (decisionParents.containsKey(variable)) {
			return Arrays.asList(decisionParents.get(variable)).iterator();
		}
		if (definitions.containsKey(variable)) {
			return definitions.get(variable).getParents();
		}
		return Collections.emptyIterator();
	}

	public int getParentsNum(Variable variable) {
		int count = 0;
		for (Iterator<Variable> parents = getParents(variable); parents.hasNext(); parents.next()) ++count;
		return count;
	}

	/** Whether the network has a utility. */
	public boolean isDecisionNetwork() {
		return utility != null;
	}

	public FactorUtility getUtility() {
		return utility;
	}

	public VariableProperties variableProperties(Variable variable) {
		return variableProperties.get(variable);
	}

	public PropertyList properties() {
		return properties;
	}

	public PropertyList utilityProperties() {
		return utilityProperties;
	}

	public boolean factorSavingForTracing() {
		return configuration.getFactorSavingForTracing();
	}

	/** The configured distribution threshold. */
	public double factorStructuredThreshold() {
		return configuration.getFactorDistributionThreshold();
	}

	/**
	 * The network as text: its name and properties, the variables with their domains, each factor's
	 * interpretation, the decisions' parents and the utility; the expanded form adds every table.
	 */
	public String toString(boolean compact, boolean withId) {
		StringBuilder output = new StringBuilder("Network '").append(getName(withId)).append("'\n");
		appendProperties(output, "  ", properties);
		output.append("Variables:\n");
		for (Variable variable : variables) {
			output.append("  ").append(variable.toString(withId)).append("\n");
			appendProperties(output, "    ", variableProperties.get(variable).variableProperties);
		}
		output.append("Factors:\n");
		for (Factor factor : factors) {
			output.append("  ").append(factor instanceof FactorInterpretable ? ((FactorInterpretable) factor).getInterpretation(withId) : factor.getName(withId)).append("\n");
			if (factor instanceof FactorDirected) {
				appendProperties(output, "    ", variableProperties.get(((FactorDirected) factor).getChild()).definitionProperties);
			}
			if (!compact) {
				output.append(factor instanceof FactorDecision ? ((FactorDecision) factor).toStringActions("    ", withId) : factor.toString("    ", withId)).append("\n");
			}
		}
		for (Variable variable : variables) {
			if (decisionParents.containsKey(variable)) {
				output.append("Decision ").append(variable.getName(withId)).append(" observes (");
				String separator = "";
				for (Variable parent : decisionParents.get(variable)) {
					output.append(separator).append(parent.getName(withId));
					separator = ", ";
				}
				output.append(")\n");
				appendProperties(output, "  ", variableProperties.get(variable).definitionProperties);
			}
		}
		if (utility != null) {
			output.append("Utility '").append(utility.getUtilityName()).append("' ").append(utility.getName(withId)).append("\n");
			appendProperties(output, "  ", utilityProperties);
			if (!compact) {
				output.append(utility.toString("    ", withId)).append("\n");
			}
		}
		return output.toString();
	}

	private static void appendProperties(StringBuilder output, String indent, PropertyList list) {
		for (Iterator<Property> iterator = list.get(); iterator.hasNext();) {
			output.append(indent).append("property ").append(iterator.next()).append("\n");
		}
	}

	@Override
	public String toString() {
		return toString(false, true);
	}
}
