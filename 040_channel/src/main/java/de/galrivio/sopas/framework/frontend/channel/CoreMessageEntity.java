/*
 * A channel entity with no readable or writable value. Enabling it registers it with the
 * MessageProcessor found under "MessageProcessor" in the factory utilities, and disabling it
 * unregisters it.
 */
package de.galrivio.sopas.framework.frontend.channel;

import java.util.Map;

public final class CoreMessageEntity extends ChannelEntityBase {

	private final MessageProcessor m_messageProcessor;

	CoreMessageEntity(String key, Map<?, ?> factoryUtilities) {
		super(key, factoryUtilities);
		m_messageProcessor = (MessageProcessor)(factoryUtilities.get("MessageProcessor")); //$NON-NLS-1$
	}

	@Override
	public void setValue(String value, String source) throws ChannelException {
		throw new OperationNotSupportedException();
	}

	@Override
	public String getValue() throws ChannelException{
		throw new OperationNotSupportedException();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			m_messageProcessor.addEntity(this);
		}
		else {
			m_messageProcessor.removeEntity(this);
		}
	}

}
