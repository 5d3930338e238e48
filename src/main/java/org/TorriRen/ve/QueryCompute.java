package org.TorriRen.ve;

import java.util.Iterator;

/**
 * 
 * QueryCompute
 * 
 *         This class is a "wrapper" for Query class. 
 *         It solves the query by computing the result directly.
 *  
 * @see org.TorriRen.ve.Query
 *
 */
public final class QueryCompute extends Query {
    /**
     * This is the most basic constructor for simple inference where observed
     * variable values are provided as an array of values (ints).
     * 
     * @param _queryVars
     *            the variables that the query will be performed on.
     * @param _network
     *            the Bayesian network on which the query will be performed.
     * @param _observedVars
     *            the variables that are observed.
     * @param _observedVals
     *            an array specifying the observed variable values.
     * @param _configuration
     *            the configuration to use for the query.
     */
    public QueryCompute(final Variable[] _queryVars,
            final DecisionNetwork _network, final Variable[] _observedVars,
            final int[] _observedVals, final Configuration _configuration) {
        // The superclass constructor sets up result and configuration before inference runs on
        // them.
        super(_queryVars, _network, _observedVars, _observedVals, _configuration);
        performInference(_queryVars, _network, _observedVars, _observedVals);
    }

    /**
     * This constructor is used for more advanced inference for coping with
     * observations that are fuzzy or uncertain with likelihood factors.
     * 
     * @param _queryVars
     *            the variables that the query will be performed on.
     * @param _network
     *            the Bayesian network on which the query will be performed.
     * @param _observedVars
     *            the variables that are observed.
     * @param _observedVals
     *            an array of factors specifying the observed variable values.
     * @param _configuration
     *            the configuration to use for the query.
     * 
     * @see #eliminateVariables(FactorStore)
     */
    public QueryCompute(final Variable[] _queryVars,
            final DecisionNetwork _network, final Variable[] _observedVars,
            final Factor[] _observedVals, final Configuration _configuration) {
        super(_queryVars, _network, _observedVars, _observedVals, _configuration);
        performInference(_queryVars, _network, _observedVars, _observedVals);
    }

    /**
     * Constructor for a query without query variables.
     * 
     * @param _network
     *            the Bayesian network on which the query will be performed.
     * @param _observedVars
     *            the variables that are observed.
     * @param _observedVals
     *            an array specifying the observed variable values.
     * @param _configuration
     *            the configuration to use for the query.
     */
    public QueryCompute(final DecisionNetwork _network,
            final Variable[] _observedVars, final int[] _observedVals,
            final Configuration _configuration) {
        super(_network, _observedVars, _observedVals, _configuration);
        performInference(_network, _observedVars, _observedVals);
    }

    /**
     * Package-private constructor. 
     * <br>
     * It creates a new query result object with the given factors 
     * to use as the starting factors for the factor store.
     * 
     * 
     * @param _factors
     *            the factors store to use to compute the query result.
     * @param _configuration
     *            the configuration to use for the query.
     */
    QueryCompute(final FactorStore _factors, final Configuration _configuration) {
        super(_configuration);
        // This constructor skips performInference and eliminates directly on the given store, so
        // the store must already hold the starting factors.
        result.factor = eliminateVariables(_factors);
    }

    /**
     * Eliminates the designated variables in turn in the {@link FactorStore}.
     * 
     * @param _factors
     *            the factors store to use to compute the query result.
     * @return the product of the factors remaining after elimination.
     */
    @Override
    Factor eliminateVariables(final FactorStore _factors) {
        // Each hasNext/next pair yields the next variable to eliminate; the loop ends when the
        // store has no more.
        while (_factors.hasNext()) {
            // get the next elimination variable
            Variable elimVar = _factors.next();
            // Variables are recorded as they are eliminated, so eliminationOrdering is the actual
            // order used.
            result.eliminationOrdering.add(elimVar);

            // get the factors to multiply
            Iterator<Factor> toMultiply = _factors.enumFactorsRemoved();

            // multiply, sum-out, save
            Factor product = toMultiply.next();
            // The first removed factor seeds the product. By the Iterator contract, next() throws
            // if the store removed no factors, so each elimination variable must appear in at
            // least one factor.
            while (toMultiply.hasNext()) {
                Factor nextProd = toMultiply.next();

                // Products nest pairwise: for f1, f2 and f3 the result is
                // FactorTimes(FactorTimes(f1, f2), f3).
                product = new FactorTimes(product, nextProd);
            }
            // maxFactorSize tracks the largest product before summing out, while
            // maxStoredFactorSize tracks what goes back into the store.
            if (result.maxFactorSize < product.getSize())
                result.maxFactorSize = product.getSize();
            Variable[] sumOut = { elimVar };
            // The tracing flag from the configuration is passed through to the sum-out.
            Factor newFac = FactorSumOut.create(product, sumOut,
                    configuration.getFactorSavingForTracing());
            if (result.maxStoredFactorSize < newFac.getSize())
                result.maxStoredFactorSize = newFac.getSize();
            // The summed-out factor goes back into the store so later eliminations and the final
            // product can use it.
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
