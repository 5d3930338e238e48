package org.TorriRen.ve;

/**
 * A unique entity that also has a name.
 */
public interface NamedAndUnique extends Unique {

    /**
     * Returns the name of this given element.
     *
     * @return the name of this element.
     */
    String getName();

    /**
     * Returns the name of this given element, with its unique ID if asked for.
     *
     * @param withId
     *            whether to include the ID in the name.
     * @return the name of this element.
     */
    String getName(boolean withId);
}
