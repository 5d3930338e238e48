/*
 * Factor with the child at position 0 whose entries are computed from leakC on each next call
 * rather than stored. Where the child's position equals the parent's position p, the entry is
 * leakC[p]; where it is one above p, the entry is -leakC[p]; everywhere else it is 0.
 */
package org.TorriRen.ve;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.TorriRen.ve.tools.ItrArraySkip;

public final class FactorDeltaMax extends Factor implements FactorInterpretable, FactorDirected {

	private double[] leakC;

	@Override
	public Variable getChild() {return variables[0];}

	@Override
	public int getChildIndex() {return 0;}

	@Override
	public Iterator<Variable> getParents() {return new ItrArraySkip<Variable>(variables, 0);}

	/**
	 * The leakC reference is kept as given, so it needs an entry for every position of
	 * variables[1]'s domain.
	 */
	FactorDeltaMax(VariableMaxMin variable, double[] leakC) {
		super(variable.getVariablesArray(), false);
		this.leakC = leakC;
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
					// The child position is the major index. With a parent domain of 3, curpos 4
					// gives child 1 and parent 1, so leakC[1]. Curpos 3 gives child 1 and parent
					// 0, so -leakC[0].
					int childPos = (int)(curpos / variables[1].getDomain().getSize());
					int parentPos = (int)(curpos % variables[1].getDomain().getSize());
					curpos++;
					if     (childPos == parentPos) return leakC[parentPos];
					else if(childPos-1 == parentPos) return -leakC[parentPos];
					else return 0;
				} else throw new NoSuchElementException();
			}
			@Override public long currPos() {
				return curpos;
			}
			@Override public void backTo(long pos) {
				if(pos >= 0 && pos < getSize()) curpos = pos;
				else throw new IllegalArgumentException();
			}
		};
	}

	@Override
	public String getInterpretation(boolean withId) {
		return (withId ?"["+getId()+"]" : "")
		+ getInterpretationFunctor() + "("+variables[0].getName(withId)+", "
		+ variables[1].getName(withId) + ")";
	}

	@Override
	public String getInterpretationFunctor() {return "D";}
}
