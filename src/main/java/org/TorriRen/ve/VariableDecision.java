package org.TorriRen.ve;

import net.jcip.annotations.Immutable;

import org.TorriRen.ve.domains.Domain;

/**
 * A class for any variables in the model that are decision.
 * 
 */
@Immutable
public class VariableDecision extends Variable {

    /**
     * Instantiates a new Decision variable with _name name, Domain _domain
     * domain.
     * 
     * @param _name
     *            the name of the variable
     * @param _domain
     *            the domain of the variable
     */
    public VariableDecision(final String _name, final Domain<?> _domain) {
        // The Variable constructor assigns the unique ID.
        super(_name, _domain);
    }

    @Override
    public String toString(final boolean outputId) {
        // For example, this gives "decision variable A[3], domain = ...".
        return "decision variable " + super.toString(outputId);
    }
}
