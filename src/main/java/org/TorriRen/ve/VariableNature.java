package org.TorriRen.ve;

import net.jcip.annotations.Immutable;

import org.TorriRen.ve.domains.Domain;

/**
 * A class for any variables in the model that are random.
 * 
 */
@Immutable
public class VariableNature extends Variable {

    /**
     * Instantiates a new Nature variable with _name name, Domain _domain
     * domain.
     * 
     * @param _name
     *            the name of the variable
     * @param _domain
     *            the domain of the variable
     */
    public VariableNature(final String _name, final Domain<?> _domain) {
        // The Variable constructor assigns the unique ID.
        super(_name, _domain);
    }

    @Override
    public String toString(final boolean outputId) {
        // For example, this gives "random variable C1[0], domain = ...".
        return "random variable " + super.toString(outputId);
    }
}
