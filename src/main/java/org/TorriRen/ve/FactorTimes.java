package org.TorriRen.ve;

import java.util.NoSuchElementException;

/**
 * The product of two factors over the union of their variables. Its values are computed from the
 * two factors as they are read, never stored.
 */
public final class FactorTimes extends Factor {

	private final Factor first;

	private final Factor second;

	/** The step of each variable of the product in the first and second factors: 0 where absent. */
	private final long[] stepFirst;

	private final long[] stepSecond;

	/**
	 * @param first a factor whose variables are in increasing order
	 * @param second a factor whose variables are in increasing order
	 */
	public FactorTimes(Factor first, Factor second) {
		super(Variable.unionVars(first.variables, second.variables), false);
		this.first = first;
		this.second = second;
		stepFirst = steps(first);
		stepSecond = steps(second);
	}

	private long[] steps(Factor factor) {
		long[] steps = new long[variables.length];
		long base = 1;
		for (int i = variables.length - 1, j = factor.variables.length - 1; i >= 0 && j >= 0; --i) {
			if (variables[i].equals(factor.variables[j])) {
				steps[i] = base;
				base *= factor.variables[j--].getDomain().getSize();
			}
		}
		return steps;
	}

	@Override
	public FactorIterator iterator() {
		return new FactorIterator() {
			private long curpos = 0;

			private final int[] index = new int[variables.length];

			private long posFirst = 0;

			private long posSecond = 0;

			private final FactorIterator itFirst = first.iterator();

			private final FactorIterator itSecond = second.iterator();

			@Override
			public boolean hasNext() {
				return curpos < getSize();
			}

			@Override
			public double next() {
				if (curpos >= getSize()) throw new NoSuchElementException();
				if (itFirst.currPos() != posFirst) itFirst.backTo(posFirst);
				if (itSecond.currPos() != posSecond) itSecond.backTo(posSecond);
				double value = itFirst.next() * itSecond.next();
				++curpos;
				// Odometer step, the last variable fastest, moving both positions along.
				for (int i = variables.length - 1; i >= 0; --i) {
					posFirst += stepFirst[i];
					posSecond += stepSecond[i];
					if (++index[i] < variables[i].getDomain().getSize()) break;
					posFirst -= stepFirst[i] * index[i];
					posSecond -= stepSecond[i] * index[i];
					index[i] = 0;
				}
				return value;
			}

			@Override
			public long currPos() {
				return curpos;
			}

			@Override
			public void backTo(long pos) {
				if (pos < 0 || pos >= getSize()) throw new IllegalArgumentException();
				curpos = pos;
				posFirst = 0;
				posSecond = 0;
				for (int i = variables.length - 1; i >= 0; --i) {
					int size = variables[i].getDomain().getSize();
					index[i] = (int) (pos % size);
					pos /= size;
					posFirst += stepFirst[i] * index[i];
					posSecond += stepSecond[i] * index[i];
				}
			}
		};
	}
}
