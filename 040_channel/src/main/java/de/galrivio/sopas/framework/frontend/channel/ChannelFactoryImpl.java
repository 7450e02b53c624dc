/*
 * Hands out channels for devices that are registered under a string key, the UID of the core
 * device wrapper. initialize fills the device map from the project's available devices, and a list
 * listener on the project's devices keeps that map in step as devices are added, removed or become
 * available. Because both use them, setProject and setDeviceWrapperRepository must run before
 * initialize. getChannel either asks a per-device Cache, whose lifecycle strategy calls
 * createChannel on a miss, or calls createChannel directly while caching is off. createChannel
 * parses the channel key into a spec list and builds fixed-entity channels for "userlevel" and
 * "device", and a channel that creates its entities on demand through EntityFactory for anything
 * else.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.core.device.IDeviceWrapperRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.LifecycleStrategyAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;

/**
 * Service that provides access to {@link IChannel} instances.
 *
 */
public final class ChannelFactoryImpl implements IChannelFactory {

	/**
	 * Provides the cache with entries based on two spec parts.
	 */
	private class CacheLifecycleStrategy extends LifecycleStrategyAdapter<String, Object> {

		/**
		 * The device this cache belongs to, so every miss in the cache builds a channel for this
		 * one device.
		 */
		private final String m_deviceKey;

		public CacheLifecycleStrategy(String deviceKey) {
			m_deviceKey = deviceKey;
		}

		@Override
		public Object createEntry(final String key) throws LifecycleException {
			try {
				// The InitializationException is wrapped so that it can pass through the cache,
				// and getChannel unwraps it again.
				return createChannel(m_deviceKey, key);
			} catch (InitializationException e) {
				throw new LifecycleException(e);
			}
		}
	};

	// Class member logger
	private static final Logger LOG = Logger.getLogger(ChannelFactoryImpl.class.getName());

	/**
	 * One cache per device key, created on the first getChannel for that key, dropped by
	 * removeDevice and emptied by initialize and terminate.
	 */
	private final HashMap<String, Cache<String, ?>> m_entityCache = new HashMap<String, Cache<String, ?>>();

	/**
	 * False until initialize runs and again after terminate, and while it is false every
	 * getChannel call builds a new ChannelImpl.
	 */
	private boolean m_cacheEnabled;

	private final Map<String, IDeviceObject> m_deviceMap = new HashMap<String, IDeviceObject>();

	private final ChannelSpecParser m_channelSpecParser;

	/**
	 * Keyed by the device object rather than by the device key, which is why lookups first go
	 * through m_deviceMap.
	 */
	private final Map<Object, Map<?, ?>> m_factoryUtilities;

	/**
	 * One instance is shared by all dynamically built channels, and removeDevice passes it the
	 * departing device object.
	 */
	private final EntityFactory m_entityFactory = new EntityFactory(this);

	private Project m_project;

	private IDeviceWrapperRepository m_deviceWrapperRepository;

	/**
	 * Number of entries in the channel cache for each device.
	 */
	private static final int CACHESIZE = 20;

	public ChannelFactoryImpl() {
		m_factoryUtilities = new HashMap<Object, Map<?, ?>>();
		m_channelSpecParser = new ChannelSpecParser();
	}
	public void setProject(Project project){
		m_project=project;
		// The observer calls m_deviceWrapperRepository on every change, so the repository must
		// already be set by the time devices change.
		m_project.getDevices().addListener(new ProjectObserver());
	}

	public void setDeviceWrapperRepository(IDeviceWrapperRepository deviceWrapperRepository) {
		m_deviceWrapperRepository = deviceWrapperRepository;
	}

	private class ProjectObserver implements ListChangeListener<IETDevice> {
		public void onChanged(Change<? extends IETDevice> change) {
			while (change.next()) {
				if (change.wasAdded()) {
					for (final IETDevice l_device : change.getAddedSubList()) {
						// Devices that are not yet available are registered later, when
						// availableProperty turns true, and the listener stays attached, so
						// another false-to-true change calls addDevice again and replaces the
						// entry.
						if (l_device.isAvailable()) {
							final String deviceUID = m_deviceWrapperRepository.getCoreDeviceWrapper(l_device).getUID().toString();
							addDevice(deviceUID, m_deviceWrapperRepository.getCoreDeviceWrapper(l_device));
						} else {
							l_device.availableProperty().addListener(new ChangeListener<Boolean>() {

								@Override
								public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
									if(newValue) {
										String deviceUID = m_deviceWrapperRepository.getCoreDeviceWrapper(l_device).getUID().toString();
										addDevice(deviceUID,
												m_deviceWrapperRepository.getCoreDeviceWrapper(l_device));
									}
								}
							});
						}
					}
				}
				if (change.wasRemoved()) {
					for (final IETDevice l_device : change.getRemoved()) {
						// Only devices that are available at removal are unregistered.
						if (l_device.isAvailable()) {
							removeDevice(m_deviceWrapperRepository.getCoreDeviceWrapper(l_device).getUID().toString());
						}
					}
				}
			}
		}
	}

	/**
	 * @param deviceKey The device for which the channel cache shall be obtained.
	 * @return The cache for the device.
	 */
	private Cache<String, ?> getCacheForDevice(final String deviceKey) {
		Cache<String, ?> l_ret = m_entityCache.get(deviceKey);
		// Lazily created, so a device key gets a cache only once a channel is asked for while
		// caching is on.
		if (l_ret == null) {
			l_ret = new Cache<String, Object>(CACHESIZE, new CacheLifecycleStrategy(deviceKey));
			m_entityCache.put(deviceKey, l_ret);
		}
		return l_ret;
	}

	/**
	 * See {@link de.galrivio.sopas.framework.frontend.channel.IChannelFactory#getChannel(String, String)}.
	 */
	@Override
    public IChannel getChannel(final String deviceKey, final String channelKey) throws InitializationException {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "deviceKey = " + deviceKey + ", channelKey = " + channelKey);
		}
		if (isCacheEnabled()) {
			final Cache<String, ?> l_cache = getCacheForDevice(deviceKey);
			try {
				return (IChannel)l_cache.get(channelKey);
			} catch (LifecycleException e) {
				// createEntry wraps nothing but InitializationException, so the cause is cast back
				// to it and rethrown to the caller.
				throw (InitializationException)e.getCause();
			}
		} else {
			return createChannel(deviceKey, channelKey);
		}
	}

	/**
	 * Creates an {@link IChannel} instance.
	 *
	 * @param deviceKey
	 *            The key of the device for which the channel shall be created. Must not be null.
	 * @param channelKey
	 *            The key of the channel that shall be created. Must not be null.
	 * @return The channel.
	 * @throws InitializationException
	 *             in case the channel specification is invalid.
	 */
	private ChannelImpl createChannel(final String deviceKey, final String channelKey) throws InitializationException {
        // The device must already be registered through addDevice or initialize, and the message
        // includes the map lookup to show which condition failed.
        if (deviceKey == null || m_deviceMap.get(deviceKey) == null || channelKey == null) {
        	StringBuffer sb = new StringBuffer();
        	sb.append("ChannelFactoryImpl.getChannel(deviceKey = ");
        	sb.append(deviceKey);
        	sb.append(", channelKey = ");
        	sb.append(channelKey);
        	if (deviceKey != null) {
        		sb.append(", deviceMap.get(deviceKey) = ");
        		sb.append(m_deviceMap.get(deviceKey));
        	}
        	sb.append(". None of the arguments may be null.");
            throw new InitializationException(sb.toString());
        }
		final ArrayList<Object> l_channelSpec = new ArrayList<Object>();
		// Fills l_channelSpec from the key, and element 0 then selects the kind of channel built
		// below.
		m_channelSpecParser.parseSpecificationString(l_channelSpec, channelKey);
		// Validation runs only in unit-test mode; at other times an unknown spec is not rejected
		// here.
		if (RuntimeInfo.getMode() == RuntimeInfo.MODE_UNITTEST) {
			validateChannelSpec(deviceKey, l_channelSpec);
		}
		final ChannelImpl l_ret;
        if (l_channelSpec.get(0).equals("userlevel")) {
            final IDeviceObject l_deviceObject = m_deviceMap.get(deviceKey);
            // factory utilities are stored per device object, not per device key
            final Map<?, ?> l_factoryUtilities1 = getFactoryUtilities().get(l_deviceObject);
            // All three entities share one utilities map, and the PasswordEntity is given the
            // access-mode entity. A userlevel channel therefore has three fixed entities and no
            // entity factory.
            final AccessModeEntity l_accessModeEntity = new AccessModeEntity(l_deviceObject, l_factoryUtilities1);
            final PasswordEntity l_passwordEntity = new PasswordEntity(l_accessModeEntity, l_factoryUtilities1);
            final ExclusiveAccessEntity l_exclusiveAccessEntity = new ExclusiveAccessEntity(l_deviceObject, l_factoryUtilities1);
            l_ret = new ChannelImpl(Arrays.asList(new IChannelEntity[] {
            		l_accessModeEntity, l_passwordEntity, l_exclusiveAccessEntity
            }), deviceKey, l_channelSpec);
        } else if (l_channelSpec.get(0).equals("device")) {
        	final IDeviceObject l_deviceObject = m_deviceMap.get(deviceKey);
            final Map<?, ?> l_factoryUtilities = getFactoryUtilities().get(l_deviceObject);
            final DeviceOnlineEntity l_deviceOnlineEntity = new DeviceOnlineEntity(l_deviceObject, l_factoryUtilities);
            l_ret = new ChannelImpl(Arrays.asList(new IChannelEntity[] {
            		l_deviceOnlineEntity
            }), deviceKey, l_channelSpec);
        } else {
        	// Passing the factory instead of an entity list means ChannelImpl.getEntity creates
        	// entities on first request, and the spec list is wrapped so that the channel cannot
        	// change it.
        	l_ret = new ChannelImpl(m_entityFactory, deviceKey, Collections.unmodifiableList(l_channelSpec));
        }
        return l_ret;
	}

    /**
     * Throws an exception if the specifications given do not identify a valid channel entity. Used only for unit testing
     * purposes.
     *
     * @param deviceKey
     *            The key of the device for which the channel shall refer to. Must not be null.
     * @param channelSpec
     *            The spec of a device parameter. Must not be null.
     * @throws InitializationException
     *             In case the UID does not exist, the UID contains an invalid format or the referred device parameter
     *             does not exist, or the specification does not refer to an existing device parameter.
     */
    private void validateChannelSpec(final String deviceKey, final List<?> channelSpec) throws InitializationException {
        // Null arguments are treated as a programming error, so IllegalArgumentException is thrown
        // rather than InitializationException.
        if (deviceKey == null || channelSpec == null) {
            throw new IllegalArgumentException();
        }
        if (!m_deviceMap.containsKey(deviceKey)) {
            throw new InitializationException("Device not found: " + deviceKey);
        }
        if (channelSpec.isEmpty()) {
            throw new InitializationException("channelSpec may not be empty");
        }
        final IDeviceObject l_deviceObject = m_deviceMap.get(deviceKey);
        // Size rules by kind: message, condition, parameter and method need exactly 2 elements,
        // userlevel needs exactly 1, and parent is not checked.
        if (channelSpec.get(0).equals("message")) {
            if (channelSpec.size() != 2) {
                throw new InitializationException("channelSpec too short: " + channelSpec);
            }
        } else if (channelSpec.get(0).equals("userlevel")) {
            if (channelSpec.size() != 1) {
                throw new InitializationException("channelSpec too short: " + channelSpec);
            }
        } else if (channelSpec.get(0).equals("condition")) {
            if (channelSpec.size() != 2) {
                throw new InitializationException("channelSpec too short: " + channelSpec);
            }
            // Besides the size, condition, parameter and method specs require element 1 to name
            // something the device object actually has.
            if (l_deviceObject.getCondition((String)channelSpec.get(1)) == null) {
                throw new InitializationException("condition does not exist: " + channelSpec.get(1));
            }
        } else if (channelSpec.get(0).equals("parameter")) {
            if (channelSpec.size() != 2) {
                throw new InitializationException("channelSpec has incorrect format: " + channelSpec);
            }
            IDeviceObject l_device = m_deviceMap.get(deviceKey);
            if (l_device == null) {
                throw new InitializationException("device does not exist: " + deviceKey);
            }
            IDeviceParameter l_param = l_device.getParameter((String)channelSpec.get(1));
            if (l_param == null) {
                throw new InitializationException("parameter does not exist: " + channelSpec);
            }
        } else if (channelSpec.get(0).equals("method")) {
            if (channelSpec.size() != 2) {
                throw new InitializationException("SpecList too short: " + channelSpec);
            }
            IDeviceObject l_device = m_deviceMap.get(deviceKey);
            if (l_device == null) {
                throw new InitializationException("device does not exist: " + deviceKey);
            }
            IDeviceMethod l_method = l_device.getMethod((String)channelSpec.get(1));
            if (l_method == null) {
                throw new InitializationException("method doesn't exist: " + channelSpec.get(1));
            }
        } else if (channelSpec.get(0).equals("parent")) {
            // nothing to validate for parent channels
        } else {
            // Any kind not listed above fails, including an empty first element.
            throw new InitializationException("channelSpec doesn't specify a valid channel class: " + channelSpec);
        }
    }

	Map<Object, Map<?, ?>> getFactoryUtilities() {
		return m_factoryUtilities;
	}

	void setCacheEnabled(final boolean enabled) {
		m_cacheEnabled = enabled;
	}

	private boolean isCacheEnabled() {
		return m_cacheEnabled;
	}

	/**
	 * Order matters: the cache is enabled, then all three maps are cleared so that no entries from
	 * an earlier project survive, then available devices are registered again, which dereferences
	 * m_project and the repository.
	 */
	public void initialize() {
		setCacheEnabled(true);
		m_deviceMap.clear();
		m_factoryUtilities.clear();
		m_entityCache.clear();
		for (final IETDevice l_device : m_project.getDevices()) {
			if (l_device.isAvailable()) {
				final String deviceUID = m_deviceWrapperRepository.getCoreDeviceWrapper(l_device).getUID().toString();
				addDevice(deviceUID, m_deviceWrapperRepository.getCoreDeviceWrapper(l_device));
			}
		}
	}

	public void terminate() {
		// After this the device map is empty, so every getChannel fails in createChannel with
		// InitializationException until initialize runs again.
		setCacheEnabled(false);
		m_deviceMap.clear();
		m_factoryUtilities.clear();
		m_entityCache.clear();
	}

	@Override
    public void addDevice(final String deviceKey, final Object deviceObject) {
		// A deviceObject that is not an IDeviceObject throws ClassCastException, and re-adding a
		// key replaces its device and gives the new object fresh factory utilities.
		m_deviceMap.put(deviceKey, (IDeviceObject)deviceObject);
		m_factoryUtilities.put(deviceObject, Util.createFactoryUtilities());
	}

	@Override
    public void removeDevice(final String deviceKey) {
		// The cache goes first so that no cached channel for this key outlives the removal.
		final Cache<String, ?> l_remove = m_entityCache.remove(deviceKey);
		if (l_remove != null) {
			l_remove.clear();
		}
		// The device object is read before its map entry is removed, because the entity factory
		// and the utilities map are keyed by the object and would otherwise receive null.
		final IDeviceObject l_device = m_deviceMap.get(deviceKey);
		m_entityFactory.remove(l_device);
		m_factoryUtilities.remove(l_device);
		m_deviceMap.remove(deviceKey);
	}

	/**
	 * @param enableEntitiesOnCreation
	 *            The new value.
	 */
	public void setEnableEntitiesOnCreation(@SuppressWarnings("unused") final boolean enableEntitiesOnCreation) {
		// nothing to do
	}

	/**
	 * Returns a device object with the given device key.
	 *
	 * @param deviceKey The device key available with this factory.
	 * @return Device object matched with key or null if nothing matched.
	 */
	IDeviceObject getDevice(final String deviceKey) {
		// Returns null for a key that is not registered, including after terminate.
		return m_deviceMap.get(deviceKey);
	}

	ChannelSpecParser getChannelSpecParser() {
		return m_channelSpecParser;
	}
}
