package org.TorriRen.ve;

import java.util.Iterator;

/**
 * QueryPretend is a way of computing the number of operations required to solve
 * a query. This class extends the {@link Query} class; it instantiates
 * {@link FactorSumOutPretend} and {@link FactorTimes} objects instead of
 * calling {@link FactorSumOut#create}, so the info about the complexity of
 * inference can still be recorded.
 * 
 */
public final class QueryPretend extends Query {
    /**
     * This is the most basic constructor for simple inference where observed
     * variable values are provided as an array of values (ints).
     * 
     * @param _queryVars
     *            the variables that the query will be performed on
     * @param _network
     *            the Bayesian network on which the query will be performed
     * @param _observedVars
     *            the variables that are observed
     * @param _observedVals
     *            an array specifying the observed variable values
     * @param _configuration
     *            the configuration to use for the query
     */
    public QueryPretend(final Variable[] _queryVars,
            final DecisionNetwork _network, final Variable[] _observedVars,
            final int[] _observedVals, final Configuration _configuration) {
        // The superclass constructor sets up result and configuration before inference fills them.
        super(_queryVars, _network, _observedVars, _observedVals, _configuration);
        performInference(_queryVars, _network, _observedVars, _observedVals);
    }

    /**
     * Constructor for a query without query variables.
     * 
     * @param _network
     *            the Bayesian network on which the query will be performed
     * @param _observedVars
     *            the variables that are observed
     * @param _observedVals
     *            an array specifying the observed variable values
     * @param _configuration
     *            the configuration to use for the query
     */
    public QueryPretend(final DecisionNetwork _network,
            final Variable[] _observedVars, final int[] _observedVals,
            final Configuration _configuration) {
        super(_network, _observedVars, _observedVals, _configuration);
        performInference(_network, _observedVars, _observedVals);
    }

    /**
     * Package-private constructor. It creates a new query result object with the
     * given factors to use as the starting factors for the factor store.
     * 
     * 
     * @param _factors
     *            the factor store to use to compute the query result.
     * @param _configuration
     *            the configuration to use for the query.
     */
    QueryPretend(final FactorStore _factors, final Configuration _configuration) {
        super(_configuration);
        // The given store is eliminated directly, without performInference.
        result.factor = eliminateVariables(_factors);
    }

    /**
     * Eliminates the designated variables in turn in the {@link FactorStore}.
     * 
     * @param _factors
     *            the factors store to use to compute the query result
     * @return the product of the factors remaining after elimination
     */
    @Override
    Factor eliminateVariables(final FactorStore _factors) {
        // The steps match QueryCompute, except the sum-out at the pretend step.
        while (_factors.hasNext()) {
            // get the next elimination variable
            Variable elimVar = _factors.next();
            // This records the actual order in which variables are eliminated.
            result.eliminationOrdering.add(elimVar);

            // get the factors to multiply
            Iterator<Factor> toMultiply = _factors.enumFactorsRemoved();

            // multiply, sum-out, save
            Factor product = toMultiply.next();
            // The first removed factor seeds the product; the store must remove at least one
            // factor per variable.
            while (toMultiply.hasNext()) {
                Factor nextProd = toMultiply.next();

                product = new FactorTimes(product, nextProd);
            }
            // The largest product is measured before summing out, which is the peak intermediate
            // size.
            if (result.maxFactorSize < product.getSize()) {
                result.maxFactorSize = product.getSize();
            }
            Variable[] sumOut = { elimVar };

            // A FactorSumOutPretend is built instead of calling FactorSumOut.create, so sizes and
            // complexity are still recorded.
            Factor newFac = new FactorSumOutPretend(product, sumOut,
                    configuration.getFactorSavingForTracing());
            // This tracks the largest factor kept in the store, as opposed to the intermediate
            // products.
            if (result.maxStoredFactorSize < newFac.getSize())
                result.maxStoredFactorSize = newFac.getSize();
            // The new factor returns to the store for later eliminations.
            _factors.addFactorComputed(newFac);
        }

        // multiply remaining factors
        Iterator<Factor> remainingFactors = _factors.enumFactorsFinal();
        // At least one factor must remain, or next() throws.
        Factor product = remainingFactors.next();
        while (remainingFactors.hasNext()) {
            product = new FactorTimes(product, remainingFactors.next());
        }

        // Check if new max factor size (and not stored factor size)
        if (result.maxFactorSize < product.getSize())
            result.maxFactorSize = product.getSize();

        return product;
    }

}
