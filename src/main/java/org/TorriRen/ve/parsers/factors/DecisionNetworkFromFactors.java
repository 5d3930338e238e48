package org.TorriRen.ve.parsers.factors;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.TorriRen.ve.Configuration;
import org.TorriRen.ve.DecisionNetwork;
import org.TorriRen.ve.Factor;
import org.TorriRen.ve.FactorDecision;
import org.TorriRen.ve.FactorDirected;
import org.TorriRen.ve.FactorIterator;
import org.TorriRen.ve.FactorUtility;
import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableDecision;
import org.TorriRen.ve.properties.Property;
import org.TorriRen.ve.properties.PropertyGeneric;
import org.TorriRen.ve.properties.PropertyPosition;
import org.TorriRen.ve.tools.Pair;
import org.TorriRen.ve.tools.Triple;

/**
 * Construct DecisionNetwork-s from the Factors, VariableUtility, etc. provided via constructors.
 */
public class DecisionNetworkFromFactors extends DecisionNetwork{
	/**
	 * Can be used to construct belief, decision or factored decision networks.
	 * @param networkName name of the network
	 * @param variables variables of the network
	 * @param factors factors of the network
	 * @param parents parents of the decision variables, or null
	 * @param utility is null if network is not decision network
	 * @param configuration contains configuration parameters which affect probabilistic inference.
	 * @throws Exception if the network cannot be constructed
	 */
	public DecisionNetworkFromFactors(String networkName, Variable[] variables, Factor[] factors, Pair<VariableDecision,Variable[]>[] parents, FactorUtility utility, Configuration configuration) throws Exception{
		super(configuration);
		setName(networkName);
		// Variables are added before the factors, parents and utility that are built over them,
		// and finishConstruction runs only after every part has been added.
		for(Variable var: variables)
			addVariable(var, null);
		for(Factor factor: factors)
			addFactor(factor, null);
		// Parents may be null, as for a belief network. A null utility means the result is not a
		// decision network.
		if(parents!=null)
			for(Pair<VariableDecision,Variable[]> dec: parents)
				addParents(dec.getFirstElement(), dec.getSecondElement(), null);
		if(utility!=null)
			addUtility(utility, null);
		finishConstruction(true);
	}
	
	/**
	 * Can be used to construct belief, decision or factored decision networks.
	 * @param networkName name of the network
	 * @param variables variables of the network with their properties
	 * @param factors factors of the network with their properties
	 * @param parents parents of the decision variables with their properties, or null
	 * @param utility is null if network is not decision network
	 * @param propertiesIterator properties of the network
	 * @param configuration contains configuration parameters which affect probabilistic inference.
	 * @throws Exception if the network cannot be constructed
	 */
	public DecisionNetworkFromFactors(
			String networkName, 
			Pair<Variable,Iterator<Property>>[] variables, 
			Pair<Factor,Iterator<Property>>[] factors, 
			Triple<VariableDecision,Variable[],Iterator<Property>>[] parents, 
			Pair<FactorUtility,Iterator<Property>> utility, 
			Iterator<Property> propertiesIterator, 
			Configuration configuration) throws Exception{
		super(configuration);
		setName(networkName);
		for(Pair<Variable,Iterator<Property>> var: variables)
			addVariable(var.getFirstElement(), var.getSecondElement());
		for(Pair<Factor,Iterator<Property>> factor: factors)
			addFactor(factor.getFirstElement(), factor.getSecondElement());
		if(parents!=null)
			for(Triple<VariableDecision,Variable[],Iterator<Property>> dec: parents)
				addParents(dec.getFirstElement(), dec.getSecondElement(), dec.getThirdElement());
		if(utility!=null)
			addUtility(utility.getFirstElement(), utility.getSecondElement());
		// Network-level properties are added after all structural parts and before construction is
		// finished.
		addProperties(propertiesIterator);
		finishConstruction(true);
	}
	
	/**
	 * Can be used to construct belief, decision or factored decision networks from iterators.
	 * @param networkName name of the network
	 * @param variablesIter variables of the network
	 * @param factorsIter factors of the network
	 * @param parentsIter parents of the decision variables, or null
	 * @param utility is null if network is not decision network
	 * @param configuration contains configuration parameters which affect probabilistic inference.
	 * @throws Exception if the network cannot be constructed
	 */
	public DecisionNetworkFromFactors(String networkName, Iterator<Variable> variablesIter, Iterator<Factor> factorsIter, Iterator<Pair<VariableDecision,Variable[]>> parentsIter, FactorUtility utility, Configuration configuration) throws Exception{
		super(configuration);
		setName(networkName);
		// The iterators are consumed here and are exhausted once construction returns.
		while(variablesIter.hasNext())
			addVariable(variablesIter.next(), null);
		while(factorsIter.hasNext())
			addFactor(factorsIter.next(), null);
		if(parentsIter!=null)
			while(parentsIter.hasNext()){
				Pair<VariableDecision,Variable[]> dec = parentsIter.next();
				addParents(dec.getFirstElement(), dec.getSecondElement(), null);
			}
		if(utility!=null)
			addUtility(utility, null);
		finishConstruction(true);
	}
	
	/**
	 * Can be used to construct belief, decision or factored decision networks from iterators.
	 * @param networkName name of the network
	 * @param variablesIter variables of the network with their properties
	 * @param factorsIter factors of the network with their properties
	 * @param parentsIter parents of the decision variables with their properties, or null
	 * @param utility is null if network is not decision network
	 * @param propertiesIterator properties of the network
	 * @param configuration contains configuration parameters which affect probabilistic inference.
	 * @throws Exception if the network cannot be constructed
	 */
	public DecisionNetworkFromFactors(
			String networkName, 
			Iterator<Pair<Variable,Iterator<Property>>> variablesIter,
			Iterator<Pair<Factor,Iterator<Property>>> factorsIter, 
			Iterator<Triple<VariableDecision,Variable[],Iterator<Property>>> parentsIter, 
			Pair<FactorUtility,Iterator<Property>> utility, 
			Iterator<Property> propertiesIterator, 
			Configuration configuration) throws Exception{
		super(configuration);
		setName(networkName);
		while(variablesIter.hasNext()){
			Pair<Variable,Iterator<Property>> var = variablesIter.next();
			addVariable(var.getFirstElement(), var.getSecondElement());
		}
		while(factorsIter.hasNext()){
			Pair<Factor,Iterator<Property>> factor = factorsIter.next();
			addFactor(factor.getFirstElement(), factor.getSecondElement());
		}
		if(parentsIter!=null)
			while(parentsIter.hasNext()){
				Triple<VariableDecision,Variable[],Iterator<Property>> dec = parentsIter.next();
				addParents(dec.getFirstElement(), dec.getSecondElement(), dec.getThirdElement());
			}
		if(utility!=null)
			addUtility(utility.getFirstElement(), utility.getSecondElement());
		addProperties(propertiesIterator);
		finishConstruction(true);
	}

	/**
	 * Constructs a factored decision network, using the input decision network,
	 * plus an array of one or more Decision Factor(s).
	 */
	public DecisionNetworkFromFactors(DecisionNetwork decisionNetwork, FactorDecision[] decisionFactors, Configuration configuration) throws Exception{
		super(configuration);
		// The suffix gives the derived network a name different from the source network's name.
		setName(decisionNetwork.getName(false)+"-bis");
		Iterator<Variable> iter1 = decisionNetwork.getVariables();
		while(iter1.hasNext())
			addVariable(iter1.next(), null);
		Iterator<Factor> iter2 = decisionNetwork.getFactors(false);
		while(iter2.hasNext())
			addFactor(iter2.next(), null);
		// Decision factors are added after all of the source network's factors and before its
		// utility.
		for(FactorDecision decisionFactor: decisionFactors)
			addFactor(decisionFactor, null);
		addUtility(decisionNetwork.getUtility(), null);
		finishConstruction(true);
	}

	/**
	 * Constructs a Network, using the input decision network,
	 * plus an array of one or more Decision Factor(s).
	 * @throws Exception 
	 */
	public DecisionNetworkFromFactors(
			DecisionNetwork decisionNetwork, 
			Pair<FactorDecision,Iterator<Property>>[] decisionFactors, 
			Iterator<Property> propertiesIterator, 
			boolean duplicatePropertiesFromNetwork, 
			Configuration configuration) throws Exception{
		super(configuration);
		setName(decisionNetwork.getName(false)+"-bis");
		if(duplicatePropertiesFromNetwork){
			Iterator<Variable> iter1 = decisionNetwork.getVariables();
			while(iter1.hasNext()){
				Variable v = iter1.next();
				addVariable(v, decisionNetwork.variableProperties(v).getVariableProperties().get());
			}
			Iterator<Factor> iter2 = decisionNetwork.getFactors(false);
			while(iter2.hasNext()){
				Factor f = iter2.next();
				// Each factor's properties are taken from the definition properties of its child
				// variable, so every factor must be a FactorDirected.
				Variable v = ((FactorDirected)f).getChild();
				addFactor(f, decisionNetwork.variableProperties(v).getDefinitionProperties().get());
			}
			for(Pair<FactorDecision,Iterator<Property>> decisionFactor: decisionFactors){
				// A decision factor given without its own properties inherits the definition
				// properties that the source network holds for that decision's child variable.
				if(decisionFactor.getSecondElement()==null)
					addFactor(decisionFactor.getFirstElement(), decisionNetwork.variableProperties(decisionFactor.getFirstElement().getChild()).getDefinitionProperties().get());
				else
					addFactor(decisionFactor.getFirstElement(), decisionFactor.getSecondElement());
			}
			addUtility(decisionNetwork.getUtility(), decisionNetwork.utilityProperties().get());
			// A null iterator copies the source network's properties; a non-null one replaces them
			// entirely.
			if(propertiesIterator==null)
				addProperties(decisionNetwork.properties().get());
			else
				addProperties(propertiesIterator);
		}else{
			Iterator<Variable> iter1 = decisionNetwork.getVariables();
			while(iter1.hasNext())
				addVariable(iter1.next(), null);
			Iterator<Factor> iter2 = decisionNetwork.getFactors(false);
			while(iter2.hasNext())
				addFactor(iter2.next(), null);
			for(Pair<FactorDecision,Iterator<Property>> decisionFactor: decisionFactors)
				addFactor(decisionFactor.getFirstElement(), decisionFactor.getSecondElement());
			addUtility(decisionNetwork.getUtility(), null);
			// Without duplication, only the given properties are added, and a null iterator adds
			// none.
			if(propertiesIterator!=null)
				while(propertiesIterator.hasNext())
					addProperty(propertiesIterator.next());
		}
		finishConstruction(true);
	}
	

	/**
	 * Constructs a factored decision network, using the input decision network,
	 * plus an iterator over one or more Decision Factor(s).
	 */
	public DecisionNetworkFromFactors(DecisionNetwork decisionNetwork, Iterator<FactorDecision> decisionFactors, Configuration configuration) throws Exception{
		super(configuration);
		setName(decisionNetwork.getName(false)+"-bis");
		Iterator<Variable> iter1 = decisionNetwork.getVariables();
		while(iter1.hasNext())
			addVariable(iter1.next(), null);
		Iterator<Factor> iter2 = decisionNetwork.getFactors(false);
		while(iter2.hasNext())
			addFactor(iter2.next(), null);
		while(decisionFactors.hasNext())
			addFactor(decisionFactors.next(), null);
		addUtility(decisionNetwork.getUtility(), null);
		finishConstruction(true);
	}
	/**
	 * Constructs a Network, using the input decision network,
	 * plus an iterator over one or more Decision Factor(s).
	 * @throws Exception 
	 */
	public DecisionNetworkFromFactors(
			DecisionNetwork decisionNetwork, 
			Iterator<Pair<FactorDecision,Iterator<Property>>> decisionFactors, 
			Iterator<Property> propertiesIterator, 
			boolean duplicatePropertiesFromNetwork, 
			Configuration configuration) throws Exception{
		super(configuration);
		setName(decisionNetwork.getName(false)+"-bis");
		if(duplicatePropertiesFromNetwork){
			Iterator<Variable> iter1 = decisionNetwork.getVariables();
			while(iter1.hasNext()){
				Variable v = iter1.next();
				addVariable(v, decisionNetwork.variableProperties(v).getVariableProperties().get());
			}
			Iterator<Factor> iter2 = decisionNetwork.getFactors(false);
			while(iter2.hasNext()){
				Factor f = iter2.next();
				Variable v = ((FactorDirected)f).getChild();
				addFactor(f, decisionNetwork.variableProperties(v).getDefinitionProperties().get());
			}
			while(decisionFactors.hasNext()){
				Pair<FactorDecision,Iterator<Property>> decisionFactor = decisionFactors.next();
				if(decisionFactor.getSecondElement()==null)
					addFactor(decisionFactor.getFirstElement(), decisionNetwork.variableProperties(decisionFactor.getFirstElement().getChild()).getDefinitionProperties().get());
				else
					addFactor(decisionFactor.getFirstElement(), decisionFactor.getSecondElement());
			}
			addUtility(decisionNetwork.getUtility(), decisionNetwork.utilityProperties().get());
			if(propertiesIterator==null)
				addProperties(decisionNetwork.properties().get());
			else
				addProperties(propertiesIterator);
		}else{
			Iterator<Variable> iter1 = decisionNetwork.getVariables();
			while(iter1.hasNext())
				addVariable(iter1.next(), null);
			Iterator<Factor> iter2 = decisionNetwork.getFactors(false);
			while(iter2.hasNext())
				addFactor(iter2.next(), null);
			while(decisionFactors.hasNext()){
				Pair<FactorDecision,Iterator<Property>> decisionFactor = decisionFactors.next();
				addFactor(decisionFactor.getFirstElement(), decisionFactor.getSecondElement());
			}
			addUtility(decisionNetwork.getUtility(), null);
			if(propertiesIterator!=null)
				while(propertiesIterator.hasNext())
					addProperty(propertiesIterator.next());
		}
		finishConstruction(true);
	}
	
	/** Saves network as Java source code that constructs a DecisionNetworkFromFactors.
	 * @return String with the generated Java source code representing network.
	 */
	public static String saveToString(DecisionNetwork network){
		String networkName = network.getName(false);
		// The name becomes the generated class name and is written unquoted into the class header,
		// so it must pass as a Java identifier or the generated source would not compile.
		if(!isJavaIdentifier(networkName))
			throw new UnsupportedOperationException("Network's name \""+networkName+"\" is not a valid Java identifier!");
		Formatter s = new Formatter();
		s.format("%s\n", "import java.util.Arrays;");
		s.format("%s\n\n", "import java.util.Iterator;");
		s.format("%s\n", "import org.TorriRen.ve.Configuration;");
		s.format("%s\n", "import org.TorriRen.ve.DecisionNetwork;");
		s.format("%s\n", "import org.TorriRen.ve.Factor;");
		s.format("%s\n", "import org.TorriRen.ve.FactorCPT;");
		s.format("%s\n", "import org.TorriRen.ve.FactorUtility;");
		s.format("%s\n", "import org.TorriRen.ve.Variable;");
		s.format("%s\n", "import org.TorriRen.ve.VariableDecision;");
		s.format("%s\n", "import org.TorriRen.ve.VariableNature;");
		s.format("%s\n", "import org.TorriRen.ve.domains.DomainStored;");
		s.format("%s\n", "import org.TorriRen.ve.properties.Property;");
		s.format("%s\n", "import org.TorriRen.ve.properties.PropertyGeneric;");
		s.format("%s\n", "import org.TorriRen.ve.properties.PropertyPosition;");
		s.format("%s\n", "import org.TorriRen.ve.tools.Pair;");
		s.format("%s\n", "import org.TorriRen.ve.tools.Triple;");
		s.format("%s\n", "import org.TorriRen.ve.parsers.factors.DecisionNetworkFromFactors;");

		s.format("\n%s\n", "/**");
		s.format(" * Generated by org.TorriRen.ve.Factors.DecisionNetworkFromFactors.saveToString() from \"%s\".\n", networkName);
		s.format("%s\n", " */");
		s.format("public class %s {\n", networkName);
		s.format("\n\t%s\n", "/**");
		s.format("\t%s\n", " * @param args not used.");
		s.format("\t%s\n", " */");
		// The generated code creates raw generic arrays (new Pair[n], new Triple[]) and a raw
		// Pair, so it suppresses unchecked warnings.
		s.format("\t%s\n", "@SuppressWarnings(\"unchecked\")");
		s.format("\t%s\n", "public static void main(String[] args) {");
		s.format("\t\t%s\n", "// Set up inference configuration");
		s.format("\t\t%s\n", "Configuration configuration = new Configuration();");
		s.format("\t\tconfiguration.setFactorSavingForTracing(%b);\n", network.factorSavingForTracing());
		s.format("\t\tconfiguration.setFactorDistributionThreshold(%s);\n", network.factorStructuredThreshold());
		s.format("\n\t\t%s\n", "// Create the network");
		s.format("\t\t%s\n", "// Variables");
		// The array size comes from the variable count, so it must equal the number of variables
		// iterated below. Otherwise the generated code would leave null entries or index past the
		// end.
		s.format("\t\tPair<Variable, Iterator<Property>>[] variables = new Pair[%d]; // @SuppressWarnings(\"unchecked\")\n", network.getNumVariables());
		Iterator<Variable> iter = network.getVariables();
		int i = 0;
		LinkedList<VariableDecision> decisionVariables = new LinkedList<VariableDecision>();
		HashMap<Variable,Integer> varToIndex = new HashMap<Variable,Integer>();
		while(iter.hasNext()){
			Variable var = iter.next();
			// The generated factor, utility and parent entries refer to variables only by their
			// position in the generated "variables" array. This map must therefore be filled with
			// the same order and index that the array entry below receives.
			varToIndex.put(var, i);
			DecisionNetwork.VariableProperties properties = network.variableProperties(var);
			// Only decision variables with no factor of their own are listed as open decisions
			// whose parents go into the generated parents array. A decision that already has a
			// decision factor is written with the ordinary factors instead.
			if(var instanceof VariableDecision && properties.getFactorsNum()==0)
				decisionVariables.add((VariableDecision)var);
			
			Iterator<?> domainIter = var.getDomain().iterator();
			Formatter domain = new Formatter();
			// Every domain is assumed to have at least one value. The first value is written
			// without a leading comma, and each later value is written with one.
			domain.format("new DomainStored<String>(new String[]{\"%s\"", replaceWithEscapes(domainIter.next().toString()));
			while(domainIter.hasNext())
				domain.format(",\"%s\"", replaceWithEscapes(domainIter.next().toString()));
			domain.format("%s", "}, String.class, false)");
			
			// The index is written first and then incremented, matching the index stored in
			// varToIndex above. Decision variables become VariableDecision and all others become
			// VariableNature.
			s.format("\t\t variables[%d] = new Pair<Variable, Iterator<Property>>(new Variable%s(\"%s\", %s), %s);\n", i++, (var instanceof VariableDecision)?"Decision":"Nature", replaceWithEscapes(var.getName(false)), domain, generateProperties(properties.getVariableProperties().get()));
		}
		s.format("\n\t\t%s\n", "// Factors");
		// As with variables, this count must match the number of factors returned by
		// getFactors(false) below.
		s.format("\t\tPair<Factor, Iterator<Property>>[] factors = new Pair[%d]; // @SuppressWarnings(\"unchecked\")\n", network.getNumProbFactors());
		Iterator<Factor> iterFactors = network.getFactors(false);
		i = 0;
		while(iterFactors.hasNext()){
			Factor f = iterFactors.next();
			// A factor with no variables produces an empty array initializer. Otherwise the first
			// variable is written without a comma and the rest with one.
			s.format("\t\t factors[%d] = new Pair<Factor, Iterator<Property>>(new FactorCPT(new Variable[]{%s", i++, 
				(f.getVariablesNum()==0)?"":"variables["+varToIndex.get(f.getVariable(0))+"].getFirstElement()");
			for(int j=1;j<f.getVariablesNum();j++){
				s.format(",variables[%d].getFirstElement()", varToIndex.get(f.getVariable(j)));
			}
			FactorIterator iterF = f.iterator();
			// Every probability factor is taken to be a FactorDirected, because its child index
			// and child definition properties are needed. The first table value is written without
			// a comma, as with domains.
			s.format("}, false, %d, new double[]{%s", ((FactorDirected)f).getChildIndex(), iterF.next());
			while(iterF.hasNext()){
				s.format(",%s", iterF.next());
			}
			// The generated FactorCPT uses the same structured threshold as the configuration
			// written above.
			s.format("}, false, %s), %s);\n", network.factorStructuredThreshold(), generateProperties(network.variableProperties(((FactorDirected)f).getChild()).getDefinitionProperties().get()));
		}
		
		// The utility and the parents array are generated only for decision networks. The
		// belief-network constructor call below passes null for both.
		if(network.isDecisionNetwork()){
			FactorUtility utility = network.getUtility();
			s.format("\n\t\t%s\n", "// Utility factor");
			s.format("\t\tPair<FactorUtility,Iterator<Property>> utility = new Pair(new FactorUtility(new Variable[]{%s", 
				(utility.getVariablesNum()==0)?"":"variables["+varToIndex.get(utility.getVariable(0))+"].getFirstElement()");
			for(int j=1;j<utility.getVariablesNum();j++){
				s.format(",variables[%s].getFirstElement()", varToIndex.get(utility.getVariable(j)));
			}
			FactorIterator iterF = utility.iterator();
			s.format("}, false, new double[]{%s", iterF.next());
			while(iterF.hasNext()){
				s.format(",%s", iterF.next());
			}
			s.format("}, false, \"%s\"), %s);\n", replaceWithEscapes(utility.getUtilityName()), generateProperties(network.utilityProperties().get()));
			
			
			s.format("\n\t\t%s\n", "// Parents of decision variables");
			// With no open decision variables, this produces an empty array, new Triple[]{}.
			s.format("\t\t%s","Triple<VariableDecision, Variable[], Iterator<Property>>[] parents = new Triple[]{");
			boolean first = true;
			Iterator<VariableDecision> iterDV = decisionVariables.iterator();
			while(iterDV.hasNext()){
				if(first)
					first=false;
				else s.format("%s",", ");
				VariableDecision var = iterDV.next();
				// The generated array element is typed Variable, so the generated code casts it
				// back to VariableDecision.
				s.format("new Triple<VariableDecision, Variable[], Iterator<Property>>((VariableDecision) variables[%d].getFirstElement(), new Variable[]{",varToIndex.get(var));
				boolean firstP = true;
				// Parents are written in the order the network returns them.
				Iterator<Variable> iterP = network.getParents(var);
				while(iterP.hasNext()){
					if(firstP)
						firstP=false;
					else s.format("%s",", ");
					s.format("variables[%d].getFirstElement()", varToIndex.get(iterP.next()));
				}
				s.format("}, %s)", generateProperties(network.variableProperties(var).getDefinitionProperties().get()));
			}
			s.format("%s\n", "}; // @SuppressWarnings(\"unchecked\")");
		}
		
		// This word is also the prefix of the local variable name in the generated code, either
		// decisionNetwork or beliefNetwork.
		String networkType = (network.isDecisionNetwork())?"decision":"belief";
		s.format("\n\t\t%s\n", "// Network");
		s.format("\t\tDecisionNetwork %sNetwork;\n", networkType);
		s.format("\t\t%s\n", "try {");
		if(network.isDecisionNetwork())
			s.format("\t\t\tdecisionNetwork = new DecisionNetworkFromFactors(\"%s\", variables, factors, parents, utility, %s, configuration);\n", networkName, generateProperties(network.properties().get()));
		else
			s.format("\t\t\tbeliefNetwork = new DecisionNetworkFromFactors(\"%s\", variables, factors, null, null, %s, configuration);\n", networkName, generateProperties(network.properties().get()));
		s.format("\t\t%s\n", "} catch (Exception e) {");
		s.format("\t\t\t%s\n", "System.out.println(\"Error: \" + e.toString());");
		s.format("\t\t\t%s\n", "return;");
		s.format("\t\t%s\n", "}");
		s.format("\t\tSystem.out.println(\"* '\" + %sNetwork.getName(false) + \"' network created.\");\n", networkType);
		s.format("\n\t\t%s\n", "// Display the network on the screen");
		s.format("\t\tSystem.out.println(\"\\n\" + %sNetwork.toString(false, false)); // In expanded form, without unique id-s\n", networkType);
		s.format("\t%s\n", "}");
		s.format("%s", "}");
		return s.toString();
	}
	
	/**
	 * The checks cover character classes only: an empty name is rejected, the first character must
	 * be valid as an identifier start, and the remaining characters must be valid identifier
	 * parts.
	 */
	private static boolean isJavaIdentifier(String name){
		if(name.length()==0)
			return false;
		if(!Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for(int i=1;i<name.length();i++)
			if(!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		return true;
	}
	private static String replaceWithEscapes(String x){
		// Backslashes must be escaped before quotes; otherwise the backslash added in front of
		// each quote would be doubled again. For example, say "hi"\ becomes say \"hi\"\\.
		return x.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	private static String generateProperties(Iterator<Property> iterProp){
		// An empty property list is written as null, the same value the constructors without
		// properties pass for "no properties".
		if(!iterProp.hasNext())
			return "null";
		Formatter s = new Formatter();
		// The generated expression must be an Iterator<Property> to match the constructor
		// parameters, which is why the generated source imports Arrays.
		s.format("Arrays.asList(new Property[]{");
		while(iterProp.hasNext()){
			Property p = iterProp.next();
			// Any property that is not a PropertyPosition is cast to PropertyGeneric, so no other
			// Property subtype may reach this point.
			if(p instanceof PropertyPosition)
				s.format("new PropertyPosition(%s, %s)", ((PropertyPosition)p).getPosX(), ((PropertyPosition)p).getPosY());
			else 
				s.format("new PropertyGeneric(\"%s\", \"%s\")", replaceWithEscapes(p.getName()), replaceWithEscapes(((PropertyGeneric)p).getValue())); // adjust this line if "Generic" is also used for representing something that is not a String
			if(iterProp.hasNext())
				s.format(",");
		}
		s.format("}).iterator()");
		return s.toString();
	}
}
