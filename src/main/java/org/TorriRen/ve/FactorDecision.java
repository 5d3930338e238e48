package org.TorriRen.ve;

import java.util.Arrays;
import java.util.Formatter;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

/**
 * Represents a decision function. It extends {@link FactorDeterministic} with
 * functionality that makes this factor easy to be used for finding the
 * optimal decisions.
 */
public final class FactorDecision extends FactorDeterministic {

	/**The factor which was used during the maximizing step of the decision
	 * network variable elimination, if it was saved for tracing.
	 */
	private Factor originalFactor;

	public Factor getOriginalFactor() {
		// Only the constructor taking originalFactor sets this field; the others leave it null.
		if(originalFactor == null) throw new UnsupportedOperationException("Factor was not saved for tracing!");

		return originalFactor;
	}
	/**
	 * A function that returns the value the decision factor fixes for the given
	 * setting based on its position in {@link #indices}. With each index in the
	 * array corresponding to a single combination of values, this function will
	 * return the index on the original Domain of the decision variable that the
	 * action corresponding to the given combination is.
	 * @param i the position in {@link #indices}, between 0 and
	 * {@code indices.length}.
	 * @return the index of the action as the integer representing that action in
	 * the decision variable's {@link Domain}.
	 */
	public int getDecisionFunctionValue(int i) {
		if(i < 0 || i >= indices.length) {
			throw new IllegalArgumentException("Action's index is out of range (" + i+")!");
		}

		return indices[i];
	}

	/**
	 * A function that returns the action the decision factor fixes for the given
	 * setting based on its position in {@link #indices}. With each index in the
	 * array corresponding to a single combination of values, this function will
	 * return the string representation of the action, as calculated by the
	 * {@link Domain} for the decision variable.
	 * @param i the position in {@link #indices}, between 0 and
	 * {@code indices.length}.
	 * @return string representation of the decision that corresponds to the i-th
	 * values of the parents of the decision variable and defines the function
	 * given by this factor.
	 */
	public String getDecisionFunctionAction(int i) {
		if(i < 0 || i >= indices.length) {
			throw new IllegalArgumentException("Action's index is out of range (" + i+")!");
		}

		// indices hold positions in the decision domain; these are turned into the domain's value
		// text here.
		return variables[childIndex].getDomain().getValue(indices[i]).toString();
	}

	/**
	 * The number of variable instantiations that are stored in the factor. This
	 * will be equivalent to the length of getDecisionFunctionValues(), but
	 * calculating that will take time that we don't need to spend.
	 * @return the number of variable instantiations in the factor
	 */
	public int getDecisionFunctionSize() {
		return indices.length;
	}

	/**
	 * Returns an iterator that starts from the beginning of the function, and
	 * goes through the possible instantiations in the order they are stored.
	 * @return an iterator of the actions
	 */
	public Iterator<Integer> getDecisionFunctionValues() {
		return new Iterator<Integer>() {
			private int cursor = 0;
			@Override
			public boolean hasNext() {
				if(cursor < indices.length) return true;
				else return false;
			}
			@Override
			public Integer next() {
				// Calling next past the end throws rather than reading outside indices.
				if(cursor == indices.length) throw new NoSuchElementException();
				return indices[cursor++];
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Returns an iterator that starts from the beginning of the function, and
	 * goes through the possible instantiations in the order they are stored.
	 * @return an iterator of the actions as Strings
	 */
	public Iterator<String> getDecisionFunctionActions() {
		return new Iterator<String>() {
			private int cursor = 0;
			@Override
			public boolean hasNext() {
				if(cursor < indices.length) return true;
				else return false;
			}
			@Override
			public String next() {
				if(cursor == indices.length) throw new NoSuchElementException();
				return variables[childIndex].getDomain().getValue(indices[cursor++]).toString();
			}
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	FactorDecision(Variable[] variables, int childIndex, int preSize, int curSize, int postSize, int[] actions) {
		super(variables, childIndex, preSize, curSize, postSize, actions);
	}

	FactorDecision(Variable[] variables, int childIndex, int preSize, int curSize, int postSize, int[] actions, Factor originalFactor) {
		super(variables, childIndex, preSize, curSize, postSize, actions);
		this.originalFactor = originalFactor;
	}

	public FactorDecision(Variable[] parents, VariableDecision decisionVariable, String actions, Pattern separator) {
		super(parents, decisionVariable, actions, separator);
	}

	public FactorDecision(Variable[] parents, VariableDecision decisionVariable, int[] actions, boolean copyActions) {
		super(parents, decisionVariable, actions, copyActions);
	}

	/**
	 * Creates a decision factor for the given decision variable and its parents,
	 * with every action set to the first value of the decision's domain.
	 * @param variable the decision variable
	 * @param parentsIterator the parents of the decision variable
	 * @param parentsNum the number of parents
	 * @return the new decision factor
	 */
	static FactorDecision createSimple(VariableDecision variable, Iterator<Variable> parentsIterator, int parentsNum) {
		//Generate array for variables, and find child index
		Variable[] variables = new Variable[parentsNum+1];

		int childIndex = 0;
		// Example: parents X (2 values) < D < Y (3 values) give preValues 2 and postValues 3. That
		// makes 6 actions, all 0, which is the first value of D's domain.
		int preValues = 1;
		int postValues = 1;
		//iterate over parents and add them. For curIndex, insert sorted.
		int i = 0;
		boolean before = true;
		// Parents are kept in iterator order. The decision goes just before the first parent that
		// does not compare less than it, so the result is sorted only when parents arrive sorted.
		while(parentsIterator.hasNext() && before) {
			Variable parent = parentsIterator.next();
			if(parent.compareTo(variable) < 0) {
				variables[i++] = parent;
				preValues *= parent.getDomain().getSize();
			} else {
				// The parent that ended this scan goes right after the decision and counts toward
				// postValues.
				before = false;
				childIndex = i;
				variables[i++] = variable;
				variables[i++] = parent;
				postValues *= parent.getDomain().getSize();
			}
		}

		// No parent compared greater or equal, so the decision goes last and postValues stays 1.
		if(before) {
			childIndex = i;
			variables[i++] = variable;
		}

		// Every remaining parent follows the decision and multiplies postValues.
		while(parentsIterator.hasNext()) {
			Variable parent = parentsIterator.next();
			variables[i++] = parent;
			postValues *= parent.getDomain().getSize();
		}

		//Generate array for the actions.
		int[] decisionFunctionArray = new int[preValues * postValues];

		//Create the factor, with all actions initialized to 0
		return new FactorDecision(variables, childIndex,
				preValues, variable.getDomain().getSize(), postValues, decisionFunctionArray);
	}

	@Override
	public String getInterpretationFunctor() {return "DF";}
	@Override
	public String getInterpretation(boolean withId) {
		StringBuilder nameString = new StringBuilder(getChild().getName(withId)).append("(");
		Iterator<Variable> parentsIterator = getParents();
		while(parentsIterator.hasNext()) nameString.append(parentsIterator.next().getName(withId)).append(", ");

		// Delete the last comma when there is more than one variable.
		if(getVariablesNum() > 1) nameString.delete(nameString.length()-2, nameString.length());

		return nameString.append(")").toString();
	}

	public String toStringActions(String indent, boolean withId) {
		Formatter output = new Formatter();
		output.format("%s", indent);
		String[] columnFormat = new String[variables.length+1];

		// First construct the header clarifying what each column is talking about.
		int totalWidth = 0;
		for(int i = 0; i < variables.length; i++) {
			final String name = variables[i].getName(withId);
			int width;
			// The child column is right-aligned and one character wider than its name, to fit the
			// "?" added to its header. Other columns are left-aligned with one space of padding.
			if(i == childIndex) {
				width = Math.max(name.length()+1, variables[i].getDomain().getMaxElementLength());
				columnFormat[i] = "%" + width + "s";
			} else {
				width = Math.max(name.length(), variables[i].getDomain().getMaxElementLength()) + 1;
				columnFormat[i] = "%-" + width + "s";
				output.format(columnFormat[i], name);
			}
			totalWidth += width;
		}
		if(variables.length > 1) {
			// The bar's two characters are added to totalWidth so the dashed line spans the whole
			// header.
			output.format("%s", "| ");
			totalWidth += 2;
		}

		// The child's column is always printed last, after the bar, whatever its position in
		// variables.
		output.format(columnFormat[childIndex]+"\n", variables[childIndex].getName(withId)+"?");

		char[] array = new char[totalWidth];
		Arrays.fill(array, '-');
		output.format("%s\n", indent+String.valueOf(array));

		// Current domain position of each variable in the row; the child's slot is never printed.
		int[] index = new int[variables.length];

		for(int policyIndex = 0; policyIndex < indices.length; ) {

			output.format("%s", indent);

			for(int i = 0; i < variables.length; i++) {
				if(i != childIndex)
					output.format(columnFormat[i], variables[i].getDomain().getValue(index[i]));
			}

			if(variables.length > 1) output.format("%s", "| ");

			output.format(columnFormat[childIndex], variables[childIndex]
							.getDomain().getValue(indices[policyIndex++]));

			// A newline is written only between rows, so the output has no trailing newline.
			if(policyIndex < indices.length) {
				output.format("\n", "");

				// Advance to the next instantiation of the non-child variables:
				// increment the last one that is not at its maximum and reset
				// all the later ones.
				boolean allMax = true;

				// Odometer step over the non-child variables, the last one changing fastest. With
				// 2 and 3 values rows go (0,0), (0,1), (0,2), (1,0).
				for(int i = variables.length-1 ;i >=  0 && allMax; i--) {
					if(i != childIndex && index[i] < variables[i].getDomain().getSize()-1) {
						index[i]++;
						for(int j = i+1; j < variables.length; j++) index[j] = 0;
						allMax = false;
					}
				}
			}
		}
		return output.toString();
	}

	/**
	 * Expands the given decision factor so that it covers all the parents of its
	 * decision variable in the given network, copying each original action to
	 * the new entries. Returns the factor itself if it already covers them.
	 *
	 * @param factor the decision factor to expand
	 * @param decisionNetwork the network holding the decision variable's parents
	 * @return the expanded factor, or {@code factor} if no expansion is needed
	 */
	static FactorDecision expandFactor(FactorDecision factor, DecisionNetwork decisionNetwork) {
		Variable decisionVariable = factor.variables[factor.childIndex];
		// The factor is treated as covering its parents when its variable count equals parentsNum
		// + 1; only the count is compared.
		int parentsNum = decisionNetwork.getParentsNum(decisionVariable);
		//If the factor's different, need to expand
		if(factor.variables.length != parentsNum+1) {
			//Generate array for variables, and find child index
			Variable[] variables = new Variable[parentsNum+1];
			// Fill the variables array in order
			Iterator<Variable> parentsIterator = decisionNetwork.getParents(decisionVariable);
			int i = 0;
			int childIndex = 0;
			int preSize = 1;
			int postSize = 1;
			boolean inserted = false;
			while(parentsIterator.hasNext()) {
				Variable parent = parentsIterator.next();
				// The decision is placed before the first parent that compares greater, so parents
				// sizes before it go into preSize and after it into postSize.
				if(!inserted && parent.compareTo(decisionVariable) > 0) {
					childIndex = i;
					variables[i++] = decisionVariable;
					inserted = true;
				}
				variables[i++] = parent;
				if(inserted) postSize *= parent.getDomain().getSize();
				else preSize *= parent.getDomain().getSize();
			}
			// No parent compared greater, so the decision goes last; i is not advanced because the
			// array is full.
			if(!inserted) {
				childIndex = i;
				variables[i] = decisionVariable;
			}

			//Generate array for index numbers, and generate index numbers.
			// Each new entry copies the action of the original entry with the same values of the
			// original parents, whatever the values of the added parents.
			int[] actions = actionsOver(factor, variables, childIndex, null);

			//Create the factor, initializing the values as indicated in actions.
			return new FactorDecision(variables, childIndex,
					preSize, decisionVariable.getDomain().getSize(), postSize, actions);
		}

		// Already covering: the same instance is returned, not a copy.
		return factor;
	}


	//---------------------REORDERING AND DEFACTORING-----------------------------
	/**
	 * Given an index on this new, reordered factor, say what index the value is
	 * for on the original factor. Only makes sense to be requesting this when
	 * the factor had been saved for re-ordering.
	 * @param newIndex an index on this reordered factor
	 * @return The index on the original factor of the value at {@code newIndex}.
	 * @throws UnsupportedOperationException - If the information for mapping the
	 * indexes wasn't saved during reordering.
	 * @throws IllegalArgumentException - When the given index is out of bounds.
	 */
	public final int getReorderedActionIndex(int newIndex) {
		// The mapping exists only when the factor came from a reorder with tracing.
		if(newToOldIndex == null)
			throw new UnsupportedOperationException("Information was not saved for tracing.");
		if(newIndex < 0 || newIndex >= newToOldIndex.length)
			throw new IllegalArgumentException("Given index "+newIndex+" is invalid.");

		return newToOldIndex[newIndex];
	}

	/**
	 * Covariant override.
	 */
	@Override
	public FactorDecision getReorderedFactor() {
		return (FactorDecision)super.getReorderedFactor();
	}

	/**
	 * Helper constructor that reorders the given decision factor into the given
	 * order.
	 */
	private FactorDecision(FactorDecision originalFactor, Variable[] newOrder,
			boolean copyOrder, boolean saveForTracing)
	{
		super(originalFactor, newOrder, copyOrder, saveForTracing);
	}

	/**
	 * Reorders the factor so that its variables are in the order given by
	 * {@link Variable#sort}.
	 */
	@Override
	public FactorDecision reorder(boolean saveForTracing) {
		// The sorted order is passed on without a defensive copy.
		return reorder(Variable.sort(variables), false, saveForTracing);
	}

	/**
	 * @param newOrder The desired new order for the factor.
	 * @param copyOrder Whether a defensive copy of the new order should be made.
	 * @param saveForTracing In order to trace the provenance of the factor,
	 * the mapping from the old factor is needed. Storing this mapping will take
	 * space during Variable Elimination, so saveForTracing indicates whether it
	 * should be stored as part of the new Factor.
	 */
	@Override
	public FactorDecision reorder(Variable[] newOrder, boolean copyOrder, boolean saveForTracing) {
		return new FactorDecision(this, newOrder, copyOrder, saveForTracing);
	}
}
