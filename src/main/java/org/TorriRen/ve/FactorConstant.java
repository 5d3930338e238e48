/*
 * Factor that stores one constant instead of a value table: getValue bounds-checks the index
 * against getSize and returns the constant, and the iterator returns it at every position from 0
 * to getSize()-1.
 */
package org.TorriRen.ve;

import java.util.NoSuchElementException;

import net.jcip.annotations.Immutable;

/**
 * Represents a factor that has the same value for every instantiation of its
 * variables.
 */
@Immutable
public class FactorConstant extends Factor {

	private final double constant;

	public double getConstant() {return constant;}

	/*
	 * Every valid index has the constant value.
	 */
	@Override
	public final double getValue(long index) {
		if(index < 0 || index >= getSize())
			throw new IllegalArgumentException("Given index is outside of the proper range.");

		return constant;
	}


	public FactorConstant(Variable[] variables, boolean copyVariables, double constant) {
		super(variables, copyVariables);
		this.constant = constant;
	}

	@Override
	public FactorIterator iterator() {
		return new FactorIterator() {
			private long curpos = 0;
			@Override public boolean hasNext() {
				if(curpos < getSize()) return true;
				else return false;
			}
			@Override public double next() {
				if(curpos < getSize()) {
					// curpos counts the entries already returned, so currPos is 1 right after the
					// first next.
					curpos++;
					return constant;
				} else throw new NoSuchElementException();
			}
			@Override public long currPos() {
				return curpos;
			}
			@Override public void backTo(long pos) {
				// Only positions below getSize are accepted, so backTo(getSize()) throws even
				// though currPos reaches that value after the last next.
				if(pos >= 0 && pos < getSize()) curpos = pos;
				else throw new IllegalArgumentException();
			}
		};
	}


}
