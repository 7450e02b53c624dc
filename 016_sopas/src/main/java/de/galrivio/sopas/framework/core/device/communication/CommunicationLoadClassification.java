/*
 * Defines a closed set of three named load categories; the private constructor prevents other
 * instances, so callers can compare them by reference.
 */
package de.galrivio.sopas.framework.core.device.communication;

/**
 *  Categorizes communication load in a more precise fashion than just binary.
 */
public final class CommunicationLoadClassification 
{
	public static final CommunicationLoadClassification SIMPLE = new CommunicationLoadClassification("Simple");
	public static final CommunicationLoadClassification COMPLEX = new CommunicationLoadClassification("Complex");
	public static final CommunicationLoadClassification UNDEFINED = new CommunicationLoadClassification("Undefined");

	private final String m_name;
	
	private CommunicationLoadClassification(String a_name)
	{
		m_name = a_name;
	}
	
	/**
	 * Returns the name given at construction, so COMPLEX prints as "Complex".
	 */
	public String toString()
	{
		return m_name;
	}
}
