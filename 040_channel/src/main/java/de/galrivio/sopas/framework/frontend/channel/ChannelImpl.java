package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.utils.cache.RStringBuffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the {@link IChannel} interface.
 *
 */
public final class ChannelImpl implements IChannel {

	private final Map<String, IChannelEntity> m_entities;

	/**
	 * Filled from the fixed entities in the constructor, or built lazily from the entity factory
	 * in keySet.
	 */
	private Set<Object> m_keySet;

	private final String m_deviceKey;

	private final List<?> m_channelSpec;

	private final EntityFactory m_entityFactory;

	private static final Logger LOG = Logger.getLogger(ChannelImpl.class.getName());

	private boolean m_enabled;

	/**
	 * Constructor.
	 *
	 * @param entityFactory
	 *            See <code>#entityFactory</code>.
	 * @param deviceKey
	 *            See <code>deviceKey</code>.
	 * @param channelSpec
	 *            See <code>#channelSpec</code>.
	 */
	ChannelImpl(final EntityFactory entityFactory, final String deviceKey, final List<?> channelSpec) {
		this(entityFactory, null, deviceKey, channelSpec);
	}

	/**
	 * Constructor.
	 *
	 * @param entitiesList
	 *            The set of channel entities represented by the channel.
	 * @param deviceKey
	 *            The key of the device represented by the channel.
	 * @param channelSpec
	 *            A parsed specification of the channel (called "subchannelKey" in the method signatures of other
	 *            classes).
	 */
	ChannelImpl(final List<?> entitiesList, final String deviceKey, final List<?> channelSpec) {
		this(null, entitiesList, deviceKey, channelSpec);
	}

	/**
	 * Constructor.
	 *
	 * @param entityFactory
	 *            See <code>#entityFactory</code>.
	 * @param entitiesList
	 *            The set of channel entities represented by the channel.
	 * @param deviceKey
	 *            See <code>deviceKey</code>.
	 * @param channelSpec
	 *            See <code>#channelSpec</code>.
	 */
	private ChannelImpl(final EntityFactory entityFactory, final List<?> entitiesList, final String deviceKey, final List<?> channelSpec) {
		m_deviceKey = deviceKey;
		m_channelSpec = channelSpec;
		m_entityFactory = entityFactory;
		m_entities = new HashMap<String, IChannelEntity>();
		// Fixed-entity channels get their key set here, since they have no factory to build it
		// from.
		if (entitiesList != null && !entitiesList.isEmpty()) {
			m_keySet = new HashSet<Object>();
			for (Iterator<?> it = entitiesList.iterator(); it.hasNext();) {
				final IChannelEntity l_entity = (IChannelEntity)it.next();
				m_entities.put(l_entity.getKey(), l_entity);
				m_keySet.add(l_entity.getKey()); 
			}
		}
	}

	@Override
	public String getDeviceKey() {
		return m_deviceKey;
	}

	@Override
	public IChannelEntity getEntity(final String key) throws ChannelException {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "key = " + key);
		}
		String l_key = key;
		// A relative key is prefixed with the channel spec. For example, spec ["parameter", "Foo"]
		// with key "./bar" gives "parameter/Foo/bar".
		if (l_key.startsWith("./")) {
			RStringBuffer l_keyBuffer = new RStringBuffer();
			for (Iterator<?> it = m_channelSpec.iterator(); it.hasNext();) {
				l_keyBuffer.append((String)it.next());
				l_keyBuffer.append("/");
			}
			l_keyBuffer.append(l_key.substring(2));
			l_key = l_keyBuffer.toString();
		}
		// Each entity is created once per key and then reused. A new entity takes the channel's
		// current enabled state.
		if (m_entities.containsKey(l_key)) {
			return m_entities.get(l_key);
		} else {
			if (m_entityFactory != null) {
				final IChannelEntity l_ret = m_entityFactory.createChannelEntity(m_deviceKey, l_key);
				l_ret.setEnabled(m_enabled);
				m_entities.put(l_key, l_ret);
				return l_ret;
			} else {
				// Without a factory an unknown key yields null rather than an exception.
				return null;
			}
		}
	}

	@Override
	public Set<?> keySet() throws ChannelException {
		if (m_keySet == null) {
			m_keySet = new HashSet<Object>();
			m_keySet.addAll(m_entityFactory.createKeySet(m_deviceKey, m_channelSpec));
		}
		return m_keySet;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Only entities created so far are switched here. Later ones pick up m_enabled in
		// getEntity.
		m_enabled = enabled;
		if (m_entityFactory != null) {
			m_keySet = null;
		}
		for (final Iterator<?> it = m_entities.values().iterator(); it.hasNext();) {
			((IChannelEntity)it.next()).setEnabled(enabled);
		}
	}

	@Override
	public IChannel getSubChannel(final String spec) {
		try {
			// Goes through the factory bean, so the cache is used when it is enabled. Any failure
			// is logged and gives null.
			return AppContext.getBean("ChannelFactory", IChannelFactory.class).getChannel(m_deviceKey, spec);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "{0}", e);
			return null;
		}
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName()).
				append(" deviceKey=\"").append(m_deviceKey).
				append("\" entities.size() = ").append(m_entities.size());
		return sb.toString();
	}
}
