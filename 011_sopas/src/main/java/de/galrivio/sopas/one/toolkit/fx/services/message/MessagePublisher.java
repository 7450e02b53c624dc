package de.galrivio.sopas.one.toolkit.fx.services.message;

/**
 * Identity is the id alone. Name, service and parent do not affect equals or hashCode, so two
 * publishers with the same id are equal, e.g. in the set passed to IMessage.wasPublished.
 */
public class MessagePublisher {

	// ===================================================================================
	// Members
	// ===================================================================================
	private final IMessageService 	m_service;
	private final String 			m_id;
	private final String 			m_name;
	private final MessagePublisher 	m_parent;


	// ===================================================================================
	// Construction
	// ===================================================================================

	public MessagePublisher(IMessageService service, String id, String name) {
		// Creates a top-level publisher without a parent.
		this(service, id, name, null);
	}

	/**
	 * No argument is checked. A null service only fails with NullPointerException on the first
	 * publish.
	 */
	public MessagePublisher(IMessageService service, String id, String name, MessagePublisher parent) {
		this.m_id = id;
		this.m_name = name;
		this.m_service = service;
		this.m_parent = parent;
	}


	// ===================================================================================
	// Public API
	// ===================================================================================

	/**
	 * Convenience method to publish a message with info level to the service.
	 *
	 * @param strText The text of the message
	 * @return	The newly created message instance
	 */
	public ICompoundMessage publishInfo(String strText) {
		return this.publish(IMessage.MessageLevel.INFO, strText);
	}

	/**
	 * Convenience method to publish a message with warning level to the service.
	 *
	 * @param strText The text of the message
	 * @return	The newly created message instance
	 */
	public ICompoundMessage publishWarning(String strText) {
		return this.publish(IMessage.MessageLevel.WARNING, strText);
	}

	/**
	 * Convenience method to publish a message with confirm level to the service.
	 *
	 * @param strText The text of the message
	 * @return	The newly created message instance
	 */
	public ICompoundMessage publishConfirmation(String strText) {
		return this.publish(IMessage.MessageLevel.CONFIRM, strText);
	}

	/**
	 * Convenience method to publish a message with error level to the service.
	 *
	 * @param strText The text of the message
	 * @return	The newly created message instance
	 */
	public ICompoundMessage publishError(String strText) {
		return this.publish(IMessage.MessageLevel.SEVERE, strText);
	}

	/**
	 * Publishes the specified message to the service.
	 *
	 * @param type The level of the message
	 * @param strText The text of the message
	 * @return	The newly created message instance
	 */
	public ICompoundMessage publish(IMessage.MessageLevel type, String strText) {
		// The service creates the message. Passing this lets the message record its publisher.
		return this.m_service.post(this, type, strText);
	}


	// -----------------------------------------------------------------------------------
	// Getters
	// -----------------------------------------------------------------------------------

	public MessagePublisher getParent() {
		return this.m_parent;
	}

	public String getId() {
		return this.m_id;
	}

	public String getName() {
		return this.m_name;
	}


	// -----------------------------------------------------------------------------------
	// Protected API
	// -----------------------------------------------------------------------------------

	protected IMessageService getMessageService() {
		return this.m_service;
	}


	/**
	 * Hashes only m_id to stay consistent with equals. A null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_id == null) ? 0 : m_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison: a subclass instance never equals a base-class instance with the
		// same id.
		if (getClass() != obj.getClass())
			return false;

		final MessagePublisher other = (MessagePublisher) obj;
		if (this.m_id == null) {
			if (other.m_id != null)
				return false;
		} else if (!this.m_id.equals(other.m_id))
			return false;

		return true;
	}
}
