package org.TorriRen.ve;

import java.util.Iterator;

import org.TorriRen.ve.tools.ItrArraySkip;

/**
 * A noisy-MAX conditional distribution: each parent, at its value, contributes a value of the child
 * drawn from its own distribution, a leak contributes one more, and the child takes the largest of
 * them. With L and C_i the cumulative distributions of the leak and of parent i's contribution,
 * P(child <= y | x) = L(y) * prod_i C_i(y, x_i).
 */
public final class FactorNoisyMax extends FactorStored implements FactorDistribution, FactorInterpretable {

	private final int childIndex;

	/** The parents in the order given. */
	private final Variable[] parents;

	/** The cumulative distribution of the leak over the child's domain. */
	private final double[] leakCumulative;

	/** [i][v][y]: the cumulative distribution of parent i's contribution when it takes value v. */
	private final double[][][] cumulative;

	@Override
	public int getChildIndex() {return childIndex;}

	@Override
	public Variable getChild() {return variables[childIndex];}

	@Override
	public Iterator<Variable> getParents() {return new ItrArraySkip<Variable>(variables, childIndex);}

	/**
	 * @param parents the causes
	 * @param child the effect
	 * @param leak the distribution of the leak over the child's domain
	 * @param parameters [i][v]: the distribution, over the child's domain, of parent i's contribution
	 *            when parent i takes its value v; an empty array puts all mass on the child's first
	 *            value
	 */
	public FactorNoisyMax(Variable[] parents, Variable child, double[] leak, double[][][] parameters) {
		this(Variable.sort(Variable.attach(parents, child)), parents, child, leak, parameters);
	}

	private FactorNoisyMax(Variable[] variables, Variable[] parents, Variable child, double[] leak, double[][][] parameters) {
		super(variables, false, new double[(int) sizeOf(variables)], false);
		this.parents = parents.clone();
		childIndex = FactorCPT.findVariable(child, variables);
		int childSize = child.getDomain().getSize();
		leakCumulative = cumulate(leak, childSize);
		cumulative = new double[parents.length][][];
		for (int i = 0; i < parents.length; ++i) {
			cumulative[i] = new double[parameters[i].length][];
			for (int v = 0; v < parameters[i].length; ++v) {
				cumulative[i][v] = cumulate(parameters[i][v], childSize);
			}
		}

		// Fills the table: P(child = y | x) = P(child <= y | x) - P(child <= y - 1 | x).
		int[] index = new int[variables.length];
		for (int pos = 0; pos < values.length; ++pos) {
			int y = index[childIndex];
			values[pos] = cumulativeAt(y, index) - (y == 0 ? 0 : cumulativeAt(y - 1, index));
			for (int i = variables.length - 1; i >= 0; --i) {
				if (++index[i] < variables[i].getDomain().getSize()) break;
				index[i] = 0;
			}
		}
	}

	/** The cumulative sums of a distribution; an empty one puts all mass on the first value. */
	private static double[] cumulate(double[] distribution, int size) {
		double[] result = new double[size];
		double sum = 0;
		for (int y = 0; y < size; ++y) {
			sum += (distribution.length == 0) ? (y == 0 ? 1 : 0) : distribution[y];
			result[y] = sum;
		}
		return result;
	}

	/** P(child <= y | x) for the setting x of the variables given by <code>index</code>. */
	private double cumulativeAt(int y, int[] index) {
		double result = leakCumulative[y];
		for (int i = 0; i < parents.length; ++i) {
			result *= contribution(i, index[FactorCPT.findVariable(parents[i], variables)], y);
		}
		return result;
	}

	/** C_i(y, v): the probability that parent i, at its value v, contributes at most y. */
	private double contribution(int parent, int value, int y) {
		return cumulative[parent][value][y];
	}

	/** Every parameter and the leak must sum to 1 within the threshold, with no negative entry. */
	@Override
	public boolean isDistribution(double threshold) {
		if (threshold < 0) return true;
		for (int pos = 0; pos < values.length; ++pos) {
			if (values[pos] < 0 || values[pos] > 1) return false;
		}
		if (Math.abs(1 - leakCumulative[leakCumulative.length - 1]) > threshold) return false;
		for (double[][] parent : cumulative) {
			for (double[] distribution : parent) {
				if (Math.abs(1 - distribution[distribution.length - 1]) > threshold) return false;
			}
		}
		return true;
	}

	/**
	 * The factorization of this factor: a FactorDeltaMax over the child Y and a new variable Y', and
	 * for each parent a stored factor over (X_i, Y') holding C_i(y', x_i). Summing Y' out of their
	 * product gives this factor.
	 */
	Factor[] factorize() {
		VariableMaxMin childPrim = new VariableMaxMin((VariableNature) getChild());
		int childSize = getChild().getDomain().getSize();
		Factor[] result = new Factor[parents.length + 1];
		result[0] = new FactorDeltaMax(childPrim, leakCumulative);
		for (int i = 0; i < parents.length; ++i) {
			int parentSize = parents[i].getDomain().getSize();
			double[] table = new double[parentSize * childSize];
			for (int v = 0; v < parentSize; ++v) {
				for (int y = 0; y < childSize; ++y) {
					table[v * childSize + y] = contribution(i, v, y);
				}
			}
			result[i + 1] = new FactorStored(new Variable[] { parents[i], childPrim }, false, table, false);
		}
		return result;
	}

	@Override
	public String getInterpretationFunctor() {return "P";}

	@Override
	public String getInterpretation(boolean withId) {
		StringBuilder nameString = new StringBuilder(withId ? "[" + getId() + "]" : "").append(getInterpretationFunctor()).append("(").append(getChild().getName(withId));
		String separator = " | ";
		for (Variable parent : parents) {
			nameString.append(separator).append(parent.getName(withId));
			separator = ", ";
		}
		return nameString.append(")").toString();
	}
}
