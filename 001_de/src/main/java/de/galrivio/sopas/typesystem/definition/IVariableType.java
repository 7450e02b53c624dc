package de.galrivio.sopas.typesystem.definition;

import java.util.Set;

/**
 * Variable definition. getDefaultValue is a String whatever the type, so check hasDefaultValue
 * first. The event index, variable index and access references are plain ints with no sentinel
 * defined here. RWDirection has no read-only value, only OUTPUT or BIDIRECTIONAL.
 */
public interface IVariableType {

	/**
	 * @return Returns the name.
	 */
	String getName();

	/**
	 * @return Returns the communicationName.
	 */
	String getCommunicationName();

	/**
	 * @return Returns the full name.
	 */
	String getFullName();

	/**
	 * @return Returns the type.
	 */
	ITypeElement getType();

	/**
	 * @return True if the variable has a default value, false otherwise.
	 */
	boolean hasDefaultValue();

	/**
	 * @return {@code true} if this variable is sync relevant, false otherwise.
	 */
	boolean isSyncRelevant();

	/**
	 * @return True if has a sync related hashname
	 */
	boolean hasHashSync();

	/**
	 * @return Returns the default value.
	 */
	String getDefaultValue();

	/**
	 * @return Returns the variable event index.
	 */
	int getEventIndex();

	/**
	 * @return Returns the variable index.
	 */
	int getVariableIndex();

	/**
	 * @return Returns the write access reference.
	 */
	int getWriteAccessRef();

	/**
	 * @return Returns the view access ref
	 */
	int getViewAccessRef();

	/**
	 * Read write direction of variables.
	 *
	 * @see RWDirection
	 * @return RWDirection
	 */
	RWDirection getRWDirection();

	/**
	 * Event relevance
	 *
	 * @see EventType
	 * @return Event type
	 */
	EventType getProvideEvent();

	/**
	 * refresh list
	 * @return refresh list
	 */
	Set<String> getRefreshList();

	/**
	 * Enum type denoting the type of event if an asynchronous (unreliable) event is fired.
	 */
	public enum EventType {
		/**
		 * NO_EVENT is the only alternative: a variable either fires unreliable events or none at
		 * all.
		 */
		NO_EVENT,
		UNRELIABLE_EVENT;
	}

	/**
	 * Enum type denoting the direction of writing.
	 */
	public enum RWDirection {
		/** Write: Sensor -> Host */
		OUTPUT,
		/** Write: Host -> Sensor and Sensor -> Host */
		BIDIRECTIONAL;
	}
}
