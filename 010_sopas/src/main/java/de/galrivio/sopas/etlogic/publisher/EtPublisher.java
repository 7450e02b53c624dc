package de.galrivio.sopas.etlogic.publisher;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.one.toolkit.fx.services.message.ICompoundMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessageService;
import de.galrivio.sopas.one.toolkit.fx.services.message.MessagePublisher;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * High level publishing service specifically made for SOPAS ET.
 *
 */
public class EtPublisher {

	/**
	 * The name of this bean for spring context.
	 */
	public static final String BEAN_NAME = "EtPublisher";

	/**
	 * Publishers by key; the default publisher is stored in the constructor and read back by
	 * getDefaultPublisher, so the two keys must stay identical.
	 */
	private final IMessageService m_service;
	private final Map<String, MessagePublisher> m_publisher = new HashMap<>();

	/**
	 * Get the default publisher service from the global Spring context.
	 */
	public EtPublisher() {
		this((IMessageService)AppContext.getBean("MessageService"));
	}
	
	/**
	 * Create an {@link EtPublisher} for a specific publishing service.
	 * @param service
	 */
	public EtPublisher(IMessageService service) {
		m_service = service;
		// Every EtPublisher starts with exactly this one publisher registered.
		m_publisher.put("", new MessagePublisher(service, "de.galrivio.sopas", "Sopas Engineering Tool"));
	}

	/**
	 * Gets all the defined {@link MessagePublisher} objects for
	 * the {@link IMessageService}. 
	 *  
	 * @return a collection of {@link MessagePublisher} 
	 */
	public Collection<MessagePublisher> getPublisher() {
		// This is a live view of the map, not a copy, and a HashMap gives no iteration order.
		return m_publisher.values();
	}
	
	public MessagePublisher getPublisher( Class<?> clazz) {
		return getDefaultPublisher();
	}
	
	/**
	 * Gets the default {@link MessagePublisher} for
	 * the {@link IMessageService}.
	 */
	public MessagePublisher getDefaultPublisher() {
		return m_publisher.get("");
	}

	/**
	 * Publish message text with the default publisher.
	 * @param level
	 * @param message
	 * @return the published message.
	 */
	public ICompoundMessage publish(IMessage.MessageLevel level, String message) {
		return m_service.post(getDefaultPublisher(), level, message);
	}

	public ICompoundMessage publish(IMessage.MessageLevel level, String message, Class<?> clazz) {
		return m_service.post(getPublisher(clazz), level, message);
	}

}
