package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.icc.IDAStringMessage;
import de.galrivio.sopas.utils.Assert;

import javax.infobus.DataItem;
import javax.infobus.InfoBusEventListener;

/**
 * String message carried over InfoBus. After release every getter returns null, and toString then
 * prints "null" for both fields.
 */
final class DAStringDataItem implements DataItem, IDAStringMessage {

	/**
	 * Property lookup matches "name" case-insensitively; every other property name yields null.
	 */
	private final static String PROP_MESSAGEID = "name";

	/** Holds the sent string message. Can be set to <code>null</code>. */
	private String m_message;

	/**
	 * Holds the message ID for the sent string message. This is needed for the
	 * implementation of the {@code DataItem} interface too. Can be set to
	 * <code>null</code>.
	 */
	private String m_messageID;

	/** The source of this data item. Can be set to <code>null</code>. */
	private InfoBusEventListener m_source;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param messageID ID of the message.
	 * @param message The message itself.
	 * @param source The message source.
	 */
	DAStringDataItem(String messageID, String message, InfoBusEventListener source) {
		// All three arguments are required at construction; only release sets them to null.
		Assert.evalAssertion(messageID != null && !"".equals(messageID),
				"The message ID must not be NULL nor an empty string!");
		Assert.evalAssertion(message != null, "The message must not be NULL!");
		Assert.evalAssertion(source != null, "The message source must not be NULL!");

		m_messageID = messageID;
		m_message = message;
		m_source = source;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.infobus.DataItem#getProperty(java.lang.String)
	 */
	public Object getProperty(String property) {
		Object l_ret = null;
		if (PROP_MESSAGEID.equalsIgnoreCase(property))
			l_ret = m_messageID;
		return l_ret;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.infobus.DataItem#getSource()
	 */
	public InfoBusEventListener getSource() {
		return m_source;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.infobus.DataItem#release()
	 */
	@Override
	public void release() {
		// The item is unusable afterwards. The producer calls this when the message is revoked or
		// the producer leaves the bus.
		m_message = null;
		m_messageID = null;
		m_source = null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.galrivio.sopas.control.api.icc.IDAStringMessage#getMessage()
	 */
	@Override
	public String getMessage() {
		return m_message;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.galrivio.sopas.control.api.icc.IDAStringMessage#getMessageID()
	 */
	@Override
	public String getMessageID() {
		return m_messageID;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("StringDataItem [MessageID = ");
		builder.append(getMessageID());
		builder.append(", Message = ");
		builder.append(getMessage());
		builder.append("]");

		return builder.toString();
	}
}
