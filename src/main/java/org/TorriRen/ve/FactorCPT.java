package org.TorriRen.ve;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.TorriRen.ve.tools.ItrArraySkip;

/**
 * Class representing a tabular factor describing a conditional probability
 * distribution. For each combination of the parents' values, the values of
 * the child variable must sum to 1.
 * <p>
 * E.g.: <br>
 * Let A, B, C be the the variables <br>
 * Let P(A | B,C) be the distribution we wish to encode <br>
 * P(A=1 | B=1, C=1) <br>
 * P(A=1 | B=1, C=2) <br>
 * P(A=1 | B=2, C=1) <br>
 * P(A=1 | B=2, C=2) <br>
 * 0.5 <br>
 * 0.5 <br>
 * 0.3 <br>
 * 0.7 <br>
 * P(A=2 | B=1, C=1) <br>
 * P(A=2 | B=1, C=2) <br>
 * P(A=2 | B=2, C=1) <br>
 * P(A=2 | B=2, C=2) <br>
 * 0.5 <br>
 * 0.5 <br>
 * 0.7 <br>
 * 0.3 <br>
 *
 * <table border="solid" > <tr>
 * <td> A </td> <td> ≦ </td> <td> B </td> <td> ≦ </td> <td> C </td>
 * </tr> <tr>
 * <td> 1 </td> <td> ≦ </td> <td> 1 </td> <td> ≦ </td> <td> 1</td>
 * </tr> <tr>
 * <td> 1 </td> <td> ≦ </td> <td> 1 </td> <td> ≦ </td> <td> 2</td>
 * </tr> <tr>
 * <td> 1 </td> <td> ≦ </td> <td> 2 </td> <td> ≦ </td> <td> 1</td>
 * </tr> <tr>
 * <td> 1 </td> <td> ≦ </td> <td> 2 </td> <td> ≦ </td> <td> 2</td>
 * </tr> <tr>
 * <td> 2 </td> <td> ≦ </td> <td> 1 </td> <td> ≦ </td> <td> 1</td>
 * </tr> <tr>
 * <td> 2 </td> <td> ≦ </td> <td> 1 </td> <td> ≦ </td> <td> 2</td>
 * </tr> <tr>
 * <td> 2 </td> <td> ≦ </td> <td> 2 </td> <td> ≦ </td> <td> 1</td>
 * </tr> <tr>
 * <td> 2 </td> <td> ≦ </td> <td> 2 </td> <td> ≦ </td> <td> 2</td>
 * </tr> </table>
 *
 * Internal array: <br>
 * {0.5, 0.5, 0.3, 0.7, 0.5, 0.5, 0.7, 0.3}
 */
public final class FactorCPT extends FactorStored implements FactorDistribution, FactorInterpretable{
	/**
	 * The index of the child variable, whose probability is conditioned on the others.
	 */
	private final int childIndex;

	/**
	 * The child is the variable at this index in the stored variable order.
	 */
	@Override
	public final int getChildIndex() {return childIndex;}

	@Override
	public final Variable getChild() {return variables[childIndex];}

	/**
	 * Parents are every variable except the child, in stored order.
	 */
	@Override
	public Iterator<Variable> getParents() {return new ItrArraySkip<Variable>(variables, childIndex);}

	/**
	 * The bit representation (see {@link Double#doubleToLongBits}) of the
	 * threshold that was last accepted. Since if the CPT was considered as a
	 * distribution with the given threshold then it will also be considered a
	 * distribution with a larger threshold, {@code isDistribution} can return
	 * whenever the new threshold is larger than what was tested before.
	 */
	private AtomicLong verifiedThreshold = new AtomicLong(-1);
	@Override public boolean isDistribution(double threshold) {
		// A negative threshold means no check is made, as in the constructors.
		if(threshold < 0) return true;

		// The threshold is non-negative here. For non-negative doubles, IEEE 754 bit patterns read
		// as longs sort in the same order as the values. So the long comparison below stands for
		// comparing the thresholds.
		final long convertedThreshold = Double.doubleToLongBits(threshold);
		// Any threshold at least as loose as one already accepted passes without rescanning. A
		// factor built with a negative threshold stored negative bits, so every call returns true
		// here without scanning.
		if(verifiedThreshold.get() <= convertedThreshold) return true;

		// A failed check leaves the stored bound as it was, so looser thresholds accepted before
		// still pass.
		if(isCPDimproper(threshold)) return false;

		// Only reached when the new threshold is tighter than the stored one, so in a single
		// thread the stored bound only goes down.
		verifiedThreshold.set(convertedThreshold);
		return true;
	}

	/**
	 * The constructor to construct conditional probability distribution factor
	 * from the given values, the child variable index, and the array of
	 * variables that this factor references.
	 * <p>
	 * The values that are expected in the provided String are laid out in the same
	 * way described for {@link FactorStored}.
	 * @param variables The array of variables describing the factor. {@code variables[0]}
	 * references the first variable, {@code variables[1]} to the second, etc.
	 * @param childIndex The index of the child variable out of all the variables
	 * @param values The values of the conditional probability distribution
	 * @param separator a pattern which separates different values. Typically a comma.
	 * 	It should be similar to the one used by the Scanner initialized using the files lines
	 * @param threshold The threshold for checking that this given conditioned
	 * probability table represents a valid probability distribution. If this is a negative
	 * value, the factor will not be verified.
	 * @throws IllegalArgumentException - If childIndex is out of bounds or the values
	 * provided are not for a proper distribution from the perspective of the childIndex.
	 */
	public FactorCPT(final Variable[] variables, final boolean copyVariables,
			int childIndex, String values, Pattern separator, double threshold)
	{
		super(variables, copyVariables, values, separator);

		if(childIndex < 0 || childIndex >= variables.length)
			throw new IllegalArgumentException("Child index out of bounds!");

		this.childIndex = childIndex;
		// A directly built factor is not a reorder result; reorder sets this to true on its result
		// after construction.
		hasBeenReordered = false;

		// The check reads childIndex and the stored values, so it must run after both are set.
		if(threshold >= 0 && isCPDimproper(threshold))
			throw new IllegalArgumentException("Provided values do not describe a proper conditional probability distribution.");
		// Stored even when negative, so isDistribution then accepts every threshold without
		// scanning.
		verifiedThreshold.set(Double.doubleToLongBits(threshold));
	}

	/**
	 * Used for constructing CPTs from previous VE iterations. The given values
	 * will be assumed to be the internal representation of a CPT described in
	 * {@link org.TorriRen.ve.FactorStored}.
	 * @param variables  The array of variables which this factor refers to.
	 * 	{@code variables[0]} references the first variable, {@code variables[1]}
	 * 	to the second, etc.
	 * @param childIndex The index in variables that the child is stored
	 * @param values The values in the table in the representation described in
	 * {@link FactorCPT}.
	 * @param threshold The threshold for verifying the distribution; a negative
	 * value skips the verification.
	 * @throws IllegalArgumentException - If childIndex is out of bounds or if the
	 * values are not describing a valid conditional probability distribution.
	 */
	public FactorCPT(final Variable[] variables, final boolean copyVariables,
			int childIndex, double[] values, boolean copyValues,
			double threshold)
	{
		super(variables, copyVariables, values, copyValues);

		if(childIndex < 0 || childIndex >= variables.length)
			throw new IllegalArgumentException("Child index out of bounds!");

		this.childIndex = childIndex;
		hasBeenReordered = false;

		// Same check as the String constructor; the message also carries the table from
		// toString().
		if(threshold >= 0 && isCPDimproper(threshold))
			throw new IllegalArgumentException("Provided values do not describe a proper conditional probability distribution." + toString());
		verifiedThreshold.set(Double.doubleToLongBits(threshold));
	}

	/**
	 * Determines whether the values fail to describe a valid conditional
	 * probability distribution for the given child index, given the current
	 * sizes of the domains.
	 * @param threshold The absolute maximum value a sum of probabilities can vary
	 * from 1 while still being considered a valid distribution.
	 * @return true if values do not make a proper CPT, false otherwise.
	 */
	private boolean isCPDimproper(double threshold)
	{
		//The values are viewed in blocks: for each combination of the variables
		//before childIndex, the values of the child are spaced apart by the
		//number of combinations of the variables after childIndex.
		int valuesBefore = 1;//The number of possible value combinations for the variables before childIndex
		// Example from the class comment: A, B, C each with 2 values and child A at index 0 give
		// valuesBefore 1, valuesChild 2, valuesAfter 4.
		for(int i = 0; i < childIndex; i++)
			valuesBefore *= variables[i].getDomain().getSize();

		int valuesChild = variables[childIndex].getDomain().getSize();

		int valuesAfter = 1;
		for(int i = childIndex+1; i < variables.length; i++)
			valuesAfter *= variables[i].getDomain().getSize();

		// Each (i, j) pair is one parent combination. Its child values sit valuesAfter apart. In
		// the example j = 2 reads indexes 2 and 6, 0.3 + 0.7 = 1.
		for(int i = 0; i < valuesBefore; i++) {
			//The start of the indexes we are checking
			final int index = i*valuesChild*valuesAfter;

			for(int j = 0; j < valuesAfter; j++) {
				double sum = 0;
				final int index2 = index + j;
				for(int k = 0; k < valuesChild; k++) {
					final double value = getValue(index2 + k*valuesAfter);
					// Entries outside [0, 1] fail whatever the threshold, so even Double.MAX_VALUE
					// still checks this range.
					if(value < 0 || value > 1) {
						return true;
					}
					sum += value;
				}
				// The sum may differ from 1 by at most threshold in either direction.
				if(Math.abs(1 - sum) > threshold) {
					return true;
				}
			}
		}
		return false;
	}

	@Override public String getInterpretationFunctor() {return "P";}
	@Override public String getInterpretation(boolean withId) {
		if(childIndex < 0) return getName(withId);
		StringBuilder nameString;
		if(withId) {
			nameString = new StringBuilder("[").append(getId()).append("]")
					.append(getInterpretationFunctor()).append("(");
		} else {
			nameString = new StringBuilder(getInterpretationFunctor()).append("(");
		}

		nameString.append(variables[childIndex].getName(withId));

		// With only the child there is no bar, e.g. P(A).
		if(variables.length > 1) {
			nameString.append(" | ");
			// Append all the variables except the child
			for(int i = 0; i < variables.length; i++) {
				if(i != childIndex) nameString.append(variables[i].getName(withId)).append(", ");
			}
			// Drops the ", " after the last parent. At least one parent was appended because
			// length > 1, giving e.g. P(A | B, C).
			nameString.delete(nameString.length()-2, nameString.length());
		}
		return nameString.append(")").toString();
	}

	//--------------------Reordering and Defactoring-----------------------------
	@Override
	public FactorCPT getReorderedFactor() {return (FactorCPT)super.getReorderedFactor();}

	@Override
	public FactorCPT reorder(boolean saveForTracing) {
		// The sorted order is passed on without a defensive copy.
		return reorder(Variable.sort(this.variables), false, saveForTracing);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FactorCPT reorder(Variable[] newOrder, boolean copyOrder, boolean saveForTracing) {
		int[] newToOldIndex = null;
		// The mapping is only allocated when tracing. Its size is cast to int, so this assumes the
		// factor's size fits in an int.
		if(saveForTracing) newToOldIndex = new int[(int)getSize()];
		// The child is found again by equality in the new order; a -1 makes the constructor throw.
		// Double.MAX_VALUE still checks entries against [0, 1] but accepts any sum. It also stores
		// a loose bound, so later isDistribution calls with smaller thresholds rescan.
		FactorCPT result = new FactorCPT(newOrder, copyOrder,
				findVariable(getChild(), newOrder),
				Factor.reorderValues(this, newOrder, newToOldIndex), false, Double.MAX_VALUE);

		if(saveForTracing) {
			result.reorderedFactor = this;
			result.newToOldIndex = newToOldIndex;
		}
		// Set after construction because the constructor resets it to false.
		result.hasBeenReordered = true;
		return result;
	}

	/** Helper method for finding the index of the child variable by a linear
	 * search, so it doesn't need a sorted array.
	 * @param variable The variable being searched for
	 * @param variables The array of variables being searched through.
	 * @return index of the given variable, -1 if not found.
	 */
	static int findVariable(Variable variable, final Variable[] variables) {
		// Linear search by equals; the first match wins, and -1 means the variable is absent.
		int result = -1;
		for(int i = 0; i < variables.length; i++) {
			if(variable.equals(variables[i])) {
				result = i;
				break;
			}
		}
		return result;
	}
	//END----------------Reordering and Defactoring-----------------------------
}
