package org.TorriRen.ve;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.jcip.annotations.Immutable;

import org.TorriRen.ve.domains.Domain;

/**
 * The common base class for all types of Variables.
 * 
 * 
 */
@Immutable
abstract public class Variable implements Comparable<Variable>, NamedAndUnique {

    /**
     * The name of the given variable.
     */
    private final String name;

    /**
     * For example, a variable named "A" with ID 3 gives "A[3]" when outputId is true, and "A"
     * otherwise.
     */
    @Override
    public final String getName(final boolean outputId) {
        if (outputId)
            return name + "[" + uniqueId + "]";
        return name;
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * The domain of the given variable.
     */
    private final Domain<?> domain;

    public final Domain<?> getDomain() {
        return domain;
    }

    /**
     * Counter providing the next unique ID.
     */
    private static AtomicInteger nextId = new AtomicInteger(0);

    /**
     * The unique ID for this variable.
     */
    private final int uniqueId;

    @Override
    public int getId() {
        return uniqueId;
    }

    /**
     * All variables are unique: each one created receives a fresh ID. The
     * constructor is protected so variables are created through subclasses.
     * 
     * @param _name
     *            the name of this variable
     * @param _domain
     *            the domain of this variable
     */
    protected Variable(final String _name, final Domain<?> _domain) {
        name = _name;
        domain = _domain;
        // getAndIncrement is atomic, so variables built on different threads still get distinct
        // IDs. The first variable gets 0, and a later one always gets a larger ID.
        uniqueId = nextId.getAndIncrement();
    }

    /**
     * Each {@link Variable} is {@link Immutable}. Since they are never to be
     * duplicated because of a 1:1 mapping between the id of a {@link Variable}
     * and their domain or name, we only need to compare the IDs.
     */
    @Override
    public boolean equals(final Object other) {
        // No instanceof check: callers are expected to pass Variables only.
        if (uniqueId == ((Variable) other).uniqueId)
            return true;
        else
            return false;
    }

    /**
     * Ordering is by ID, which agrees with equals and hashCode; every "increasing order" array in
     * this class means increasing ID.
     */
    @Override
    public int compareTo(final Variable other) {
        return uniqueId - other.uniqueId;
    }

    /**
     * The hash is the ID, so it is consistent with equals.
     */
    @Override
    public final int hashCode() {
        return uniqueId;
    }

    /**
     * For example, "A[3], domain = ..." with IDs, and "A, domain = ..." without them.
     */
    @Override
    public String toString(final boolean outputId) {
        StringBuilder output = new StringBuilder(name);

        if (outputId)
            output.append("[").append(uniqueId).append("]");
        output.append(", domain = ").append(domain.toString(outputId));

        return output.toString();
    }

    @Override
    public final String toString() {
        return toString(true);
    }

    /**
     * Throwing keeps exactly one instance per ID.
     */
    @Override
    public final Object clone() {
        throw new UnsupportedOperationException(
                "Variable has its own unique ID. It can't be cloned."
                        + " Also it is virtually immutable so"
                        + " there is no point in cloning.");
    }

    /**
     * Combines two arrays of variables into one aggregate array of unique
     * variables in increasing order.
     * 
     * @param _variables1
     *            an array of variables in increasing order.
     * @param _variables2
     *            an array of variables in increasing order.
     * @return an array of variables containing the union of the variables of
     *         the array given in parameters all in increasing IDs order.
     */
    final static Variable[] unionVars(final Variable[] _variables1,
            final Variable[] _variables2) {
        // The array is sized for the case with no overlap and trimmed later. Both inputs must be
        // sorted by ID with no repeats. Example: {1,3} and {2,3} fill 3 of 4 slots and become
        // {1,2,3}.
        Variable[] variables = new Variable[_variables1.length
                + _variables2.length];
        int pos = 0;
        int index1 = 0;
        int index2 = 0;
        while (index1 < _variables1.length && index2 < _variables2.length) {
            // A shared variable is copied once, and both indices advance.
            if (_variables1[index1].equals(_variables2[index2])) {
                variables[pos++] = _variables1[index1++];
                ++index2;
            } else if (_variables1[index1].compareTo(_variables2[index2]) < 0)
                variables[pos++] = _variables1[index1++];
            else
                variables[pos++] = _variables2[index2++];
        }
        // At most one of these two tail loops copies anything.
        while (index1 < _variables1.length)
            variables[pos++] = _variables1[index1++];
        while (index2 < _variables2.length)
            variables[pos++] = _variables2[index2++];
        return Arrays.copyOf(variables, pos);
    }

    /**
     * Returns the difference of two arrays of variables, that is all the
     * variables that are part of the first one (variables1) but are not part of
     * the second one (variables2).
     * 
     * @param _variables1
     *            an array of variables in increasing order.
     * @param _variables2
     *            an array of variables in increasing order.
     * @return an array of variables containing the variables that are in the
     *         first array (variables1) but not in the second one (variables2).
     */
    final static Variable[] diffVars(final Variable[] _variables1,
            final Variable[] _variables2) {
        // The result is never longer than the first array.
        Variable[] variables = new Variable[_variables1.length];
        int pos = 0;
        int index1 = 0;
        int index2 = 0;
        // Variables only in the second array are skipped. Example: {1,2,4} minus {2,3} gives
        // {1,4}.
        while (index1 < _variables1.length && index2 < _variables2.length) {
            if (_variables1[index1].equals(_variables2[index2])) {
                ++index1;
                ++index2;
            } else if (_variables1[index1].compareTo(_variables2[index2]) < 0)
                variables[pos++] = _variables1[index1++];
            else
                ++index2;
        }
        // Once the second array is used up, every remaining variable of the first is kept.
        while (index1 < _variables1.length)
            variables[pos++] = _variables1[index1++];
        return Arrays.copyOf(variables, pos);
    }

    /**
     * Returns the difference of the first array of variables and the list of
     * variables given in parameter.
     * 
     * @param _variables1
     *            an array of variables in increasing order.
     * @param _variables2
     *            a list of variables in increasing order.
     * @return an array of variables containing the variables that are in the
     *         first array (variables1) but not in the second one (variables2).
     */
    final static Variable[] diffVars2(final Variable[] _variables1,
            final List<Variable> _variables2) {
        // LinkedHashSet keeps the first array's order. Removal uses equals and hashCode, so the
        // list's own order does not matter here.
        LinkedHashSet<Variable> tempVars1 = new LinkedHashSet<Variable>(
                Arrays.asList(_variables1));
        for (Variable variable : _variables2)
            tempVars1.remove(variable);
        return tempVars1.toArray(new Variable[tempVars1.size()]);
    }

    /**
     * Returns the array of variables given in parameter without the variable
     * _variable.
     * 
     * @param _variables
     *            an array of variables in increasing order.
     * @param _variable
     *            the variable to remove.
     * @return an array of variables containing all the variables that are in
     *         _variables except _variable.
     */
    final static Variable[] removeVariable(final Variable[] _variables,
            final Variable _variable) {
        // The variable must be present, because the result is exactly one shorter than the input.
        Variable[] result = new Variable[_variables.length - 1];

        int pos = 0;
        // The array index on the left is evaluated before pos++ on the right, so this copies
        // _variables[p] to result[p].
        while (_variables[pos].compareTo(_variable) < 0)
            result[pos] = _variables[pos++];
        // Here the index is taken before pos++, and the right side reads the incremented pos, so
        // result[p] gets _variables[p+1], which skips the removed slot. Example: {1,2,3} without 2
        // gives {1,3}.
        while (pos < result.length)
            result[pos++] = _variables[pos];

        return result;
    }

    /**
     * Inserts the given variable in order in the given array.
     * 
     * @param _variable
     *            the variable to insert in the given array of variables.
     * @param _variables
     *            an array of variables in increasing order.
     * @return an array of variables containing the variables that were in
     *         _variables and the variable _variable inserted in the order of
     *         the array.
     */
    final static Variable[] insert(final Variable _variable, Variable[] _variables) {
        Variable[] result = new Variable[_variables.length + 1];

        int pos = 0;
        // This copies the variables whose IDs are below the new one.
        while (pos < _variables.length && _variables[pos].compareTo(_variable) < 0)
            result[pos] = _variables[pos++];
        // A duplicate ID throws IllegalArgumentException and no array is returned.
        if (pos < _variables.length && _variables[pos].equals(_variable))
            throw new IllegalArgumentException("Variable " + _variable
                    + " is already among list of variables!");
        result[pos] = _variable;
        // Each remaining variable shifts one slot right. Example: inserting 2 into {1,3} gives
        // {1,2,3}.
        while (pos < _variables.length)
            result[pos + 1] = _variables[pos++];

        return result;
    }

    /**
     * Attaches the given variable to the end of the given array of variables.
     * This function doesn't check if the variable is already in the array given
     * in parameter or that the array is in increasing order. The variable is
     * attached to the end of the list of variables. This is useful when the
     * variable has an id larger than all the ones contained in the array.
     * 
     * @param _variables
     *            an array of variables in increasing order.
     * @param _var
     *            the variable to attach to the given array of variables.
     * @return an array of variables containing the variables that were in
     *         _variables and the variable _var inserted at the end of the list.
     */
    final static Variable[] attach(final Variable[] _variables,
            final Variable _var) {

        Variable[] result = new Variable[_variables.length + 1];

        // The result stays in increasing order only when _var has an ID above all the others.
        System.arraycopy(_variables, 0, result, 0, _variables.length);
        result[_variables.length] = _var;

        return result;
    }

    /**
     * Sort the given array of variables.
     * 
     * @param _variables
     *            the array of variables to order.
     * @return a sorted copy of the given array of variables, in increasing order.
     */
    final static Variable[] sort(final Variable[] _variables) {
        Variable[] sorted = new Variable[_variables.length];
        // Sorting a copy leaves the caller's array unchanged.
        System.arraycopy(_variables, 0, sorted, 0, _variables.length);

        Arrays.sort(sorted);

        return sorted;
    }

    /**
     * Arrange randomly the given Variables.
     * 
     * @param _variables
     *            the array of Variables to arrange randomly.
     */
    static final void shuffle(final Variable _variables[]) {
        // This shuffles the caller's array in place. Each slot i swaps with a position drawn
        // uniformly from 0 to i.
        for (int i = _variables.length - 1; i > 0; --i) {
            // Math.random() is below 1.0, so pos never exceeds i.
            int pos = (int) (Math.random() * (i + 1));
            if (pos != i) {
                Variable t = _variables[i];
                _variables[i] = _variables[pos];
                _variables[pos] = t;
            }
        }
    }

}
