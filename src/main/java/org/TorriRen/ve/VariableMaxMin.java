package org.TorriRen.ve;

import net.jcip.annotations.Immutable;

/**
 * A class for extra variables introduced in the model that are maximized or
 * minimized.
 * 
 * For each such node, there are the original VariableNature node that was contracted and that _this is
 * attached to, along with the VariableMaxMin node itself.
 * 
 */
@Immutable
public final class VariableMaxMin extends VariableNature {

    /**
     * The original variable that was contracted and that _this is attached to.
     */
    private final Variable originalVar;

    /**
     * Instantiate a new VariableMaxMin variable that is attached to _var.
     * 
     * @param _var
     *            the original variable that was contracted and that _this will
     *            be attach to.
     */
    VariableMaxMin(final VariableNature _var) {
        // The name gets "_prim" with no ID, and the domain is shared with _var. Because this
        // variable is built after _var, it always has a larger ID.
        super(_var.getName(false) + "_prim",
                _var.getDomain());
        originalVar = _var;
    }

    /**
     * Returns all the Variables contracted for this VariableMaxMin node that
     * can only be contracted with VariableNature. In this case, the two
     * variables are the VariableNature one and its VariableMaxMin attached to
     * it.
     * 
     * @return the array combining the original variable and this one in that
     *         order.
     */
    Variable[] getVariablesArray() {
        // The original comes first, which is also increasing ID order. A new array is built on
        // each call, so callers may modify it.
        return new Variable[] { originalVar, this };
    }
}
