package de.galrivio.sopas.framework.frontend.channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides an implementation of {@link IMessageProcessor} based on
 * {@link CoreMessageEntity}s.<br>
 */
public class MessageProcessor implements IMessageProcessor {

    /**
     * The list of all {@link CoreMessageEntity}s registered. 
     */
    private final List<IChannelEntity> m_entities;
    
    /**
     * Creates a new {@link MessageProcessor}.<br>
     */
    public MessageProcessor () {
        m_entities = new ArrayList<IChannelEntity>();
    }
    
    /*
     * (non-Javadoc)
     * @see 
     * de.galrivio.sopas.framework.frontend.channel.IMessageProcessor#sendMessage
     * (java.lang.String, de.galrivio.sopas.framework.frontend.channel.IMessageProcessor.Type)
     */
    @Override
    public void sendMessage(final String message, final Type messageType) {
        // Every registered entity receives the message text; messageType is not forwarded. Each
        // entry is cast to CoreMessageEntity, which addEntity guarantees.
        final Iterator<?> it = m_entities.iterator();
        while (it.hasNext()) {
            final CoreMessageEntity l_messageEntity = (CoreMessageEntity)it.next();
            l_messageEntity.getListenerSupport().valueChanged(message);
        }
    }

    /**
     * Re-initializes this message processor.
     */
    public void initialize() {
        // Drops all registered entities. Messages sent afterwards reach no one until entities are
        // added again.
        m_entities.clear();
    }
    
    
    /**
     * Registers a message entity which will be updated whenever a message is
     * send through
     * {@link #sendMessage(String, de.galrivio.sopas.framework.frontend.channel.IMessageProcessor.Type)}.<br>
     * 
     * @param e
     *        the message entity.
     */
    void addEntity(final CoreMessageEntity e) {

        // Duplicates are not filtered: an entity added twice receives every message twice, and
        // removeEntity removes only one occurrence.
        m_entities.add(e);
    }

    
    /**
     * Removes a message entity so that it will not be updated whenever a
     * message is send through
     * {@link #sendMessage(String, de.galrivio.sopas.framework.frontend.channel.IMessageProcessor.Type)}.<br>
     * 
     * @param e
     *        the message entity.
     */
    void removeEntity(final CoreMessageEntity e) {

        m_entities.remove(e);
    }    
}
