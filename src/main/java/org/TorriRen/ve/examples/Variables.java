package org.TorriRen.ve.examples;

import org.TorriRen.ve.Variable;
import org.TorriRen.ve.VariableDecision;
import org.TorriRen.ve.VariableNature;
import org.TorriRen.ve.domains.DomainStored;
import org.TorriRen.ve.domains.predefined.DomainBoolean;

/**
 * Creation of basic variable object.
 *
 */
public class Variables {
	public static void main(String[] args) {

		Variable decVar;
		Variable rndVar;

		/*
		 * Creating the variables.
		 *
		 * We create the first variable of type VariableDecision, with the name
		 * "decision" The second variable of type VariableNature, is named
		 * "random" and can be in one of the state "Dasher ... Blitzen"
		 */
		decVar = new VariableDecision("decision", DomainBoolean.instanceReversed);
		// Eight states. Values of a domain are referred to by their index in this array, so Dasher
		// is 0 and Blitzen is 7.
		rndVar = new VariableNature("random",
				new DomainStored<String>(new String[] { "Dasher", "Dancer", "Prancer", "Vixen",
						"Comet", "Cupid", "Donner", "Blitzen" }, String.class, false));

		System.out.println(decVar.toString(true));
		System.out.println(rndVar.toString(true) + "\n");

		// Retrieving some data

		/*
		 * Retrieving a human readable name for the variables. To generate such
		 * a message, the variable object retrieves its name and its class. The
		 * argument is to tell if the variable name (first argument) should be
		 * marked as optional (true) or as required (false).
		 */
		System.out.println("Name of the variable: " + rndVar.getName(true));
		System.out.println("Name of the variable: " + rndVar.getName(false));

		System.out.println("Domain : " + rndVar.getDomain());
		// The id is used to internally identify the variable
		System.out.println("Unique id: " + rndVar.getId());
		// A decision and a chance variable are compared below. Both are typed as Variable, so
		// equals and compareTo accept either.
		System.out.println("Hash code: " + rndVar.hashCode() + "\n");

		// Equality test
		System.out.println(rndVar.getName(true) + " = " + decVar.getName(true) + ": "
				+ rndVar.equals(decVar));
		// Comparison test
		System.out.println(rndVar.getName(true) + " ? " + decVar.getName(true) + ": "
				+ rndVar.compareTo(decVar));

	}
}
