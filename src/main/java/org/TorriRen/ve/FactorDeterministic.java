package org.TorriRen.ve;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import org.TorriRen.ve.tools.ItrArraySkip;

/**
 * A factor that fixes its child by a function of the other variables: its value is 1 where the
 * child takes the action chosen for the setting of the others, and 0 elsewhere.
 */
public abstract class FactorDeterministic extends Factor implements FactorDirected, FactorInterpretable {

	/**
	 * One action, an index into the child's domain, for each setting of the other variables; those
	 * before the child vary slowest and the last variable fastest.
	 */
	protected int[] indices;

	/** The index of the child among the variables. */
	protected int childIndex;

	/** The number of settings of the variables after the child. */
	private final int postSize;

	@Override
	public final Variable getChild() {return variables[childIndex];}

	@Override
	public final int getChildIndex() {return childIndex;}

	@Override
	public Iterator<Variable> getParents() {return new ItrArraySkip<Variable>(variables, childIndex);}

	/**
	 * @param variables the variables, the child among them
	 * @param childIndex the index of the child
	 * @param preSize the number of settings of the variables before the child
	 * @param curSize the size of the child's domain
	 * @param postSize the number of settings of the variables after the child
	 * @param actions preSize * postSize actions
	 */
	FactorDeterministic(Variable[] variables, int childIndex, int preSize, int curSize, int postSize, int[] actions) {
		super(variables, false);
		if (actions.length != preSize * postSize || getSize() != (long) preSize * curSize * postSize) {
			throw new IllegalArgumentException("The actions do not match the variables of the factor.");
		}
		this.childIndex = childIndex;
		this.postSize = postSize;
		indices = actions;
	}

	/**
	 * @param parents the parents of the decision
	 * @param decision the decision, placed among its parents by ID
	 * @param actions the index in the decision's domain of each action, split by <code>separator</code>
	 * @param separator the pattern between two actions
	 */
	public FactorDeterministic(Variable[] parents, VariableDecision decision, String actions, Pattern separator) {
		this(parents, decision, parseActions(actions, separator), false);
	}

	private static int[] parseActions(String actions, Pattern separator) {
		String[] items = FactorStored.items(actions, separator);
		int[] result = new int[items.length];
		for (int i = 0; i < items.length; ++i) result[i] = Integer.parseInt(items[i]);
		return result;
	}

	/**
	 * @param parents the parents of the decision
	 * @param decision the decision, placed among its parents by ID
	 * @param actions one action for each setting of the parents, the last parent fastest
	 * @param copyActions whether the array of actions is copied
	 */
	public FactorDeterministic(Variable[] parents, VariableDecision decision, int[] actions, boolean copyActions) {
		super(placeChild(parents, decision), false);
		childIndex = FactorCPT.findVariable(decision, variables);
		postSize = (int) (getSize() / sizeUpTo(childIndex + 1));
		if (actions.length != getSize() / decision.getDomain().getSize()) {
			throw new IllegalArgumentException("The decision function needs " + getSize() / decision.getDomain().getSize() + " actions, but " + actions.length + " were given.");
		}
		indices = copyActions ? actions.clone() : actions;
	}

	/** The parents in their order, the decision placed before the first parent with a larger ID. */
	private static Variable[] placeChild(Variable[] parents, Variable child) {
		Variable[] variables = new Variable[parents.length + 1];
		int i = 0;
		while (i < parents.length && parents[i].compareTo(child) < 0) {
			variables[i] = parents[i];
			++i;
		}
		variables[i] = child;
		System.arraycopy(parents, i, variables, i + 1, parents.length - i);
		return variables;
	}

	/** The number of settings of the first <code>count</code> variables. */
	private long sizeUpTo(int count) {
		long size = 1;
		for (int i = 0; i < count; ++i) size *= variables[i].getDomain().getSize();
		return size;
	}

	/**
	 * The same function over a new order of the variables.
	 *
	 * @param original the factor to reorder
	 * @param newOrder the new order of its variables
	 * @param copyOrder whether the new order is copied
	 * @param saveForTracing whether the original factor and, for each new action position, the old
	 *            one are kept
	 */
	protected FactorDeterministic(FactorDeterministic original, Variable[] newOrder, boolean copyOrder, boolean saveForTracing) {
		super(newOrder, copyOrder);
		if (variables.length != original.variables.length) {
			throw new IllegalArgumentException("Original factor and new order have different number of variables.");
		}
		childIndex = FactorCPT.findVariable(original.getChild(), variables);
		postSize = (int) (getSize() / sizeUpTo(childIndex + 1));
		for (Variable variable : variables) {
			if (FactorCPT.findVariable(variable, original.variables) < 0) {
				throw new IllegalArgumentException("New order contains a variable not present in the original factor.");
			}
		}

		int[] newToOld = new int[original.indices.length];
		indices = actionsOver(original, variables, childIndex, newToOld);

		if (saveForTracing) {
			reorderedFactor = original;
			newToOldIndex = newToOld;
		}
		hasBeenReordered = true;
	}

	/**
	 * The actions of a factor laid out over other variables, the same child among them: each entry
	 * takes the action of the original entry with the same values of the original's parents; a
	 * variable the original lacks does not change the action.
	 *
	 * @param original the factor whose actions are taken
	 * @param variables the new variables, the last one varying fastest
	 * @param childIndex the index of the child among them
	 * @param newToOld null, or receives for each new entry the position of its original action
	 * @return one action for each setting of the new variables other than the child
	 */
	static int[] actionsOver(FactorDeterministic original, Variable[] variables, int childIndex, int[] newToOld) {
		// For each new variable, its step among the original factor's actions: 0 for the child and
		// for a variable the original lacks.
		int[] oldStep = new int[variables.length];
		int count = 1;
		for (int i = 0; i < variables.length; ++i) {
			if (i == childIndex) continue;
			count *= variables[i].getDomain().getSize();
			int j = FactorCPT.findVariable(variables[i], original.variables);
			if (j < 0) continue;
			oldStep[i] = 1;
			for (int k = original.variables.length - 1; k > j; --k) {
				if (k != original.childIndex) oldStep[i] *= original.variables[k].getDomain().getSize();
			}
		}

		// Walks the new actions, the last variable fastest, reading the old action at its place.
		int[] actions = new int[count];
		int[] index = new int[variables.length];
		int old = 0;
		for (int k = 0; k < actions.length; ++k) {
			if (newToOld != null) newToOld[k] = old;
			actions[k] = original.indices[old];
			for (int i = variables.length - 1; i >= 0; --i) {
				if (i == childIndex) continue;
				old += oldStep[i];
				if (++index[i] < variables[i].getDomain().getSize()) break;
				old -= oldStep[i] * index[i];
				index[i] = 0;
			}
		}
		return actions;
	}

	/** The value at a position: 1 where the child takes the action for the other variables. */
	private double valueAt(long pos) {
		int curSize = variables[childIndex].getDomain().getSize();
		long post = pos % postSize;
		long cur = (pos / postSize) % curSize;
		long pre = pos / ((long) postSize * curSize);
		return (indices[(int) (pre * postSize + post)] == cur) ? 1 : 0;
	}

	@Override
	public FactorIterator iterator() {
		return new FactorIterator() {
			private long curpos = 0;

			@Override
			public boolean hasNext() {
				return curpos < getSize();
			}

			@Override
			public double next() {
				if (curpos >= getSize()) throw new NoSuchElementException();
				return valueAt(curpos++);
			}

			@Override
			public long currPos() {
				return curpos;
			}

			@Override
			public void backTo(long pos) {
				if (pos < 0 || pos >= getSize()) throw new IllegalArgumentException();
				curpos = pos;
			}
		};
	}
}
