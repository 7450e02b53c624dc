package de.galrivio.sopas.typesystem.definition;

/**
 * Check hasParameter first, because nothing here defines what getParameter returns for an event
 * without a parameter.
 */
public interface IEventOutType {

	/**
	 * @return Event's name
	 */
	String getName();

	/**
	 * @return Communication name
	 */
	String getCommunicationName();

	/**
	 * @return Event index
	 */
	int getEventIndex();

	/**
	 * @return Parameter type to event.
	 */
	IParameterType getParameter();

	/**
	 * @return True if event has a parameter
	 */
	boolean hasParameter();

}
