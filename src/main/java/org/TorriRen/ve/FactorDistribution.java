package org.TorriRen.ve;

/**
 * A directed factor that describes a conditional probability distribution of its child.
 */
public interface FactorDistribution extends FactorDirected {

	/**
	 * Checks that, for each setting of the parents, the child's values sum to 1 within the given
	 * threshold.
	 */
	boolean isDistribution(double threshold);
}
