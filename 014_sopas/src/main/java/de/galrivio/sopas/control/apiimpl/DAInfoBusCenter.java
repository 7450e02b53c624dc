package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.icc.IDAMessageCenter;
import de.galrivio.sopas.control.api.icc.IDAMessageConsumer;
import de.galrivio.sopas.control.api.icc.IDAMessageProducer;
import de.galrivio.sopas.utils.Assert;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.infobus.InfoBusMembershipException;

/**
 * This class implements a <em>message center</em>.
 */
final class DAInfoBusCenter
	implements IDAMessageCenter
{

	/**
	 * Holds an object for logging.
	 */
	private static final Logger LOG = Logger.getLogger(
		DAInfoBusCenter.class.getName() );
	
	/**
	 * Holds the one and only instance.
	 */
	private static final DAInfoBusCenter INSTANCE =
		new DAInfoBusCenter();
	
	// attributes
	/**
	 * This map holds references to InfoBusProducers and the associated
	 * channelID. The key is the channelID and the value is the infobus
	 * producer.
	 */
	private final Map<String, DAInfoBusProducer> m_infoBusProducers;
	
	/**
	 * This map holds for every channelID the message producer proxies
	 * (DAMessageProducerProxy) handed out for it. This is used for
	 * reference counting.
	 */
	private final Map<String, List<DAMessageProducerProxy>> m_producerProxies;
	
	/**
	 * Get the one and only instance of this object.
	 * @return The one and only instance of this object.
	 */
	static IDAMessageCenter getInstance()
	{
		// There is one instance per class loader. All map access goes through its synchronized
		// methods.
		return INSTANCE;
	}
	/**
	 * Private constructor in order to disallow instantiation.
	 */
	private DAInfoBusCenter()
	{
		super();
		
		m_infoBusProducers = new HashMap<String, DAInfoBusProducer>();
		m_producerProxies = new HashMap<String, List<DAMessageProducerProxy>>();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.icc.IDAMessageCenter#obtainMessageConsumer(java.lang.String)
	 */
	@Override
	public synchronized IDAMessageConsumer obtainMessageConsumer( final String channelID )
	{
		// Null and empty channel IDs are rejected before anything is created or joined.
		Assert.evalAssertion( channelID != null && ! "".equals( channelID ),
			"The channel ID must not be NULL nor an empty string." );

		IDAMessageConsumer l_result;
		
		// Each call creates and joins a fresh consumer. Unlike producers, consumers are neither
		// shared nor counted.
		DAInfoBusConsumer l_consumer = new DAInfoBusConsumer( channelID );
		try {
			// make connection
			LOG.log( Level.FINEST, 
				"Create a consumer and join channel {0}", channelID );
			l_consumer.join();
			l_result = l_consumer;
		} catch (InfoBusMembershipException e) {
			LOG.log( Level.SEVERE,
				"Unable to join channel {0}: " + e.getLocalizedMessage(),
				channelID );
			// If the join fails, the result is null, so callers must check for null.
			l_result = null;
		} catch (PropertyVetoException e) {
			LOG.log( Level.SEVERE,
				"Unable to join channel {0}: " + e.getLocalizedMessage(),
				channelID );
			l_result = null;
		}
				
		return l_result;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.icc.IDAMessageCenter#obtainMessageProducer(java.lang.String)
	 */
	@Override
	public synchronized IDAMessageProducer obtainMessageProducer( final String channelID )
	{
		
		Assert.evalAssertion( channelID != null && ! "".equals( channelID ),
				"The channel ID must not be NULL nor an empty string." );
		
		IDAMessageProducer l_proxyProducer;
		DAInfoBusProducer l_producer;
		
		// There is one InfoBus producer per channel, shared by all its proxies. Each call still
		// returns a distinct proxy.
		l_producer = m_infoBusProducers.get(channelID);
		if (l_producer != null) { // Producer already exists
			l_proxyProducer = new DAMessageProducerProxy(l_producer);
		} else { // Create new Producer
			DAInfoBusProducer l_newProducer = createInfoBusProducer(channelID);
			if(l_newProducer != null) {
				m_infoBusProducers.put(channelID, l_newProducer);
				l_proxyProducer = new DAMessageProducerProxy(l_newProducer);
			} else {
				// If the join fails, nothing is stored and no proxy is counted.
				l_proxyProducer = null;
			}
			
		}
		if(l_proxyProducer != null) {
			// Every proxy handed out is recorded. The channel is left only after each one has been
			// released.
			addProxyToMap(channelID, (DAMessageProducerProxy)l_proxyProducer);
		}
		return l_proxyProducer;
	}

	/**
	 * Create a new message producer
	 * @param channelID the channel ID of the producer
	 * @return a new message producer or null in case of error
	 */
	private DAInfoBusProducer createInfoBusProducer(final String channelID) {
		DAInfoBusProducer l_producer; 
		l_producer = new DAInfoBusProducer( channelID );
		try {
			// make connection
			LOG.log( Level.FINEST, 
				"Create a producer and join channel {0}", channelID );
			l_producer.join();
		} catch (InfoBusMembershipException e) {
			LOG.log( Level.SEVERE,
				"Unable to join channel {0}: " + e.getLocalizedMessage(),
				channelID );
			return null;
		} catch (PropertyVetoException e) {
			LOG.log( Level.SEVERE,
				"Unable to join channel {0}: " + e.getLocalizedMessage(),
				channelID );
			return null;
		}
		return l_producer;
	}
	
	/**
	 * Adds a proxy producer to the map of direct references to the message
	 * producer
	 * @param channelId channel id of the producer of the proxy
	 * @param proxy the proxy to add
	 */
	private void addProxyToMap(final String channelId, final DAMessageProducerProxy proxy){
		List<DAMessageProducerProxy>l_proxyList = m_producerProxies.get(channelId);
		// A new list replaces the old one instead of mutating it, so a list read earlier is not
		// changed by this add. The newest proxy comes first.
		List<DAMessageProducerProxy>l_tmp = new ArrayList<DAMessageProducerProxy>();
		l_tmp.add(proxy);
		if(l_proxyList != null) {
			l_tmp.addAll(l_proxyList);
		}
		m_producerProxies.put(channelId, l_tmp);
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.icc.IDAMessageCenter#releaseMessageConsumer(de.galrivio.sopas.control.api.icc.IDAMessageConsumer)
	 */
	@Override
	public synchronized void releaseMessageConsumer( final IDAMessageConsumer messageConsumer )
	{
		if( messageConsumer != null )
		{
			// The cast requires a consumer from obtainMessageConsumer. Leave errors are logged,
			// not thrown.
			try {
				((DAInfoBusConsumer)messageConsumer).leave();
			} catch (InfoBusMembershipException e) {
				LOG.log( Level.SEVERE,
					"Error on leaving channel: " + e.getLocalizedMessage() );
			} catch (PropertyVetoException e) {
				LOG.log( Level.SEVERE,
					"Error on leaving channel: " + e.getLocalizedMessage() );
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.icc.IDAMessageCenter#releaseMessageProducer(de.galrivio.sopas.control.api.icc.IDAMessageProducer)
	 */
	@Override
	public synchronized void releaseMessageProducer( final IDAMessageProducer messageProducer )
	{
		if( messageProducer != null )
		{
			try {
				// disconnect only if nobody else uses the producer
				String l_channelID = messageProducer.getChannelID();
				List<?>l_proxyList = m_producerProxies.get(l_channelID);
				// Removal matches by equals. Only the last release leaves the channel and drops
				// both entries, so the next obtain joins a new producer.
				l_proxyList.remove(messageProducer);
				if(l_proxyList.size() == 0) {
					DAInfoBusProducer l_producer = m_infoBusProducers.get(l_channelID);
					l_producer.leave();
					m_producerProxies.remove(l_channelID);
					m_infoBusProducers.remove(l_channelID);
				}
			} catch (InfoBusMembershipException e) {
				LOG.log( Level.SEVERE,
					"Error on leaving channel: " + e.getLocalizedMessage() );
			} catch (PropertyVetoException e) {
				LOG.log( Level.SEVERE,
					"Error on leaving channel: " + e.getLocalizedMessage() );
			}
		}
	}
	
	/**
	 * @return the InfoBus producers, keyed by channel id
	 */
	synchronized Map<String, DAInfoBusProducer> getInfoBusProducers() {
		// This returns the live map, not a copy. The lock covers only this read.
		return m_infoBusProducers;
	}

	/**
	 * @return the lists of DAMessageProducerProxy objects;
	 * the key is the channel id and the value the list with proxies 
	 */
	synchronized Map<String, List<DAMessageProducerProxy>> getProducerProxies() {
		// This returns the live map, not a copy. The lock covers only this read.
		return m_producerProxies;
	}
}
