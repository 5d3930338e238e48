package org.TorriRen.ve;

import java.util.Iterator;

/**
 * A factor with a child variable: the other variables of the factor are the child's parents.
 */
public interface FactorDirected {

	/** Returns the child variable. */
	Variable getChild();

	/** Returns the index of the child among the factor's variables. */
	int getChildIndex();

	/** Returns the variables of the factor other than the child, in factor order. */
	Iterator<Variable> getParents();
}
