package org.TorriRen.ve;

/**
 * A stored factor giving the utility of each setting of its variables.
 */
public final class FactorUtility extends FactorStored {

	private final String utilityName;

	public String getUtilityName() {
		return utilityName;
	}

	/**
	 * @param variables the variables the utility depends on
	 * @param copyVariables whether the array of variables is copied
	 * @param values one utility for each setting of the variables, the last variable varying fastest
	 * @param copyValues whether the array of values is copied
	 * @param name the name of the utility
	 */
	public FactorUtility(Variable[] variables, boolean copyVariables, double[] values, boolean copyValues, String name) {
		super(variables, copyVariables, values, copyValues);
		utilityName = name;
	}
}
