package org.TorriRen.ve;

import java.util.Iterator;

import org.TorriRen.ve.tools.ItrArraySkip;

/**
 * A counterpart of {@link org.TorriRen.ve.FactorCPT} built on
 * {@link FactorStoredPretend}. It keeps the variables and the index of the
 * child variable, and always reports itself as a distribution.
 */
public final class FactorCPTPretend extends FactorStoredPretend
		implements FactorDistribution, FactorInterpretable {

	/**
	 * The index of the child variable, whose probability is conditioned on the others.
	 */
	private final int childIndex;

	@Override
	public final int getChildIndex() {return childIndex;}

	@Override
	public final Variable getChild() {return variables[childIndex];}

	@Override
	public Iterator<Variable> getParents() {return new ItrArraySkip<Variable>(variables, childIndex);}

	/**
	 * No values are stored to check, so every threshold is accepted.
	 */
	@Override public boolean isDistribution(double threshold) {
		return true;
	}

	/**
	 * The constructor to construct conditional probability distribution factor
	 * from the child variable index and the array of variables that this factor
	 * references.
	 * @param variables The array of variables describing the factor. {@code variables[0]}
	 * references the first variable, {@code variables[1]} to the second, etc.
	 * @param childIndex The index of the child variable out of all the variables
	 * @throws IllegalArgumentException - If childIndex is out of bounds.
	 */
	public FactorCPTPretend(final Variable[] variables, final boolean copyVariables, int childIndex)
	{
		super(variables, copyVariables);

		// Same bound check as FactorCPT; a -1 from FactorCPT.findVariable during reorder makes
		// this throw.
		if(childIndex < 0 || childIndex >= variables.length) {
			throw new IllegalArgumentException("Child index out of bounds!");
		}

		this.childIndex = childIndex;
		// reorder sets this to true on its result after construction.
		hasBeenReordered = false;
	}

	@Override public String getInterpretationFunctor() {return "P";}
	@Override public String getInterpretation(boolean withId) {
		if(childIndex < 0) return getName(withId);
		StringBuilder nameString;
		if(withId) {
			nameString =
				new StringBuilder("[").append(getId()).append("]")
					.append(getInterpretationFunctor()).append("(");
		} else {
			nameString = new StringBuilder(getInterpretationFunctor()).append("(");
		}

		nameString.append(variables[childIndex].getName(withId));

		if(variables.length > 1) {
			nameString.append(" | ");
			// Append all the variables except the child
			for(int i = 0; i < variables.length; i++) {
				if(i != childIndex) nameString.append(variables[i].getName(withId)).append(", ");
			}
			// Drops the trailing ", " after the last parent.
			nameString.delete(nameString.length()-2, nameString.length());
		}
		return nameString.append(")").toString();
	}

	//--------------------Reordering and Defactoring-----------------------------
	@Override
	public FactorCPTPretend getReorderedFactor() {return (FactorCPTPretend)super.getReorderedFactor();}

	@Override
	public FactorCPTPretend reorder(boolean saveForTracing) {
		return reorder(Variable.sort(this.variables), false, saveForTracing);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FactorCPTPretend reorder(Variable[] newOrder, boolean copyOrder, boolean saveForTracing) {
		// No index mapping is built; tracing keeps only the link back to this factor.
		FactorCPTPretend result = new FactorCPTPretend(newOrder, copyOrder,
				FactorCPT.findVariable(getChild(), newOrder));

		if(saveForTracing) result.reorderedFactor = this;
		result.hasBeenReordered = true;
		return result;
	}
	//END----------------Reordering and Defactoring-----------------------------
}
