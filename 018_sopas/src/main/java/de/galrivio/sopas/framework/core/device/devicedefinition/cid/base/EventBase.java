/*
 * Event-capable CID element that adds a fixed event index and a reliable-event flag to the base
 * element, and rejects a null or empty name at construction with ApplicationException.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.base;

import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.IEventable;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class EventBase extends CIDElementBase implements IEventable {
	private static final Logger LOG = Logger.getLogger(EventBase.class.getName());

	private final int m_eventIndex;
	private final boolean m_reliable;

	public EventBase(String name, boolean published, int eventIndex,
			boolean isReliableEvent) {
		super(name, published);
		m_eventIndex = eventIndex;
		m_reliable = isReliableEvent;
		if (name == null || name.length() == 0) {
            LOG.log(Level.SEVERE, "Name is null or empty");
			throw new ApplicationException();
		}
	}

	@Override
	public int getEventIndex() {
		return m_eventIndex;
	}

	@Override
	public boolean isReliableEvent() {
		return m_reliable;
	}
	
	/**
	 * Default for elements without event support: it logs and always throws ApplicationException,
	 * so any element that receives event data must override it.
	 */
	@Override
	public int setEventData(final byte[] data, final int startAt,
                            final ILegacyTransformer trafo)
            throws TypeCheckException {
        LOG.log(Level.SEVERE, "Received Event-Data for {0} which doesn't support events.",getName());
		throw new ApplicationException();
	}
}
