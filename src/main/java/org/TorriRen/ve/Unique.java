package org.TorriRen.ve;

/**
 * A unique entity holds a unique identifier associated with it.
 *
 */
public interface Unique {
    
    /**
     * Returns the unique ID associated with this given element.
     * 
     * @return the unique ID for this given element
     */
    int getId();
    
    
    /**
     * Returns a string representation of this given element. Whether to include the ID information in the string 
     * representation is given as a parameter.
     * 
     * @param _outputId
     *            whether to include the ID information in the string output of this given element.
     * @return a string representation of this element.
     */
    String toString(boolean _outputId);
    

}
