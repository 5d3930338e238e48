package org.TorriRen.ve;

/**
 * A factor with a readable interpretation, such as P(A | B, C).
 */
public interface FactorInterpretable {

	/** Returns the interpretation of the factor, e.g. "P(A | B, C)". */
	String getInterpretation(boolean withId);

	/** Returns the functor of the interpretation, e.g. "P". */
	String getInterpretationFunctor();
}
