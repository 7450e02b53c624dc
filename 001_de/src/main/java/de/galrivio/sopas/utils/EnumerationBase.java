package de.galrivio.sopas.utils;

/**
 * Base class for the Enumeration-Pattern
 * 
 */
public abstract class EnumerationBase {

	/** The name of the entry */
	public final String m_name;

	/**
	 * Inits the EnumerationBase with the
	 * entry name
	 * @param name This entry name
	 */
    protected EnumerationBase(String name) {
        m_name = name;
    }

    /**
     * Returns the name of this entry
     * @return The entry name
     */
    public final String getName() {
        return m_name;
    }

    /**
     * Final, so every entry prints as its name.
     */
    @Override
	public final String toString() {
    	return getName();
    }
}
