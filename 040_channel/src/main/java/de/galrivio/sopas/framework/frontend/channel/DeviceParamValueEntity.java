package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.paramhelper.IParameterHelper;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a generic implementation for the the interface
 * {@link de.galrivio.sopas.framework.frontend.channel.IChannelEntity} based on a
 * {@link de.galrivio.sopas.framework.common.IDeviceParameter}.
 */
public abstract class DeviceParamValueEntity extends ChannelEntityBase {

    /**
     * Our logger instance.<br>
     */
    private static final Logger LOG = Logger.getLogger(DeviceParamValueEntity.class.getName());


    /**
     * The device parameter reading its value over the channel
     */
    protected final IDeviceParameter m_param;

    /**
     * The location within {@link #m_param} addressed by this entity.
     */
    protected final String m_location;

    /**
     * The device being used by {@link #m_param}.
     */
    protected final IDeviceObject m_device;

    /**
     * The parameter helper used in this {@link DeviceParamValueEntity}.
     * 
     * @see #initParameterHelper()
     * @see #setParameterHelper(IParameterHelper)
     */
    protected IParameterHelper m_parameterHelper;

    /**
     * Link to the parameter listener registered at the
     * {@link #m_param device parameter}.
     */
    protected DeviceParamListener m_deviceParamListener;

    /**
     * If the parameter listener to {@link #m_param} has been registered and
     * thus is listening.
     */
    private boolean m_bEnabled;

    /**
     * Creates a new param channel entity.<br>
     * 
     * @param key
     *        the key specifying the entity.
     * @param device
     *        the device which holds the parameter.
     * @param param
     *        the {@link IDeviceParameter} to wrap into the channel entity.
     * @param location
     *        specifies the location to address in the IDeviceParameter.
     * @param factoryUtilities
     *        a map holding references to all objects used by the
     *        {@link IChannelFactory} when creating entities.
     * 
     * @throws InitializationException
     *         if one of <code>key</code>, <code>param</code> or
     *         <code>location</code> is <code>null</code> or the
     *         <code>location</code> has not been found on the
     *         {@link IDeviceParameter}.
     */
    DeviceParamValueEntity(final String key, final IDeviceObject device,
                            final IDeviceParameter param, final String location,
                            final Map<?, ?> factoryUtilities) throws InitializationException {
        // The base constructor runs before the null check, because Java requires the super call
        // first; it sees the key unchecked.
        super(key, factoryUtilities);
        // device is not checked and may be null. A null argument is reported to the channel
        // exception handlers in factoryUtilities before it is thrown.
        if (key == null || param == null || location == null) {
            final InitializationException l_initializationException =
                new InitializationException("Argument may not be null");
            Util.notifyChannelException(l_initializationException, factoryUtilities);
            throw l_initializationException;
        }

        m_device = device;
        // Starts disabled: no listener is registered on the parameter until setEnabled(true) is
        // called.
        m_bEnabled = false;
        // probes the location; unknown locations are rejected by the parameter
        try {
            param.getProperty(location, "TypeCode");
        }
        catch (final IllegalArgumentException ex) {
            // Unlike the null-argument case, an unknown location is only logged and is not passed
            // to Util.notifyChannelException.
            LOG.log(Level.SEVERE, "{0}", ex);
            throw new InitializationException("Unknown location: " + location);
        }

        m_param = param;
        m_location = location;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.IChannelEntity#setEnabled(boolean
     * )
     */
    @Override
    public final void setEnabled(final boolean isEnabled) {

        // The flag is stored so that adding or removing a channel listener can re-apply the same
        // state later.
        m_bEnabled = isEnabled;

        // The current listener is always dropped first, so repeated setEnabled(true) calls never
        // leave two listeners on the parameter. Each call with true registers a fresh one.
        if (m_deviceParamListener != null) {
            m_param.removeParameterListener(m_deviceParamListener);
            m_deviceParamListener = null;
        }

        if (isEnabled) {
            m_deviceParamListener = new DeviceParamListener();
            m_param.addParameterListener(m_deviceParamListener, RefreshMode.none());
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#addChannelListener
     * (
     * de.galrivio.sopas.framework.frontend.channel.IChannelListener)
     */
    @Override
    public void addChannelListener(final IChannelListener listener) {
        super.addChannelListener(listener);
        // Re-applies the current state, which replaces the parameter listener. While the entity is
        // disabled, nothing is registered.
        setEnabled(m_bEnabled);
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#removeChannelListener
     * (
     * de.galrivio.sopas.framework.frontend.channel.IChannelListener)
     */
    @Override
    public void removeChannelListener(final IChannelListener listener) {
        super.removeChannelListener(listener);
        // Same re-application as in addChannelListener.
        setEnabled(m_bEnabled);
    }

    /**
     * An inner, non-static class: each instance is bound to the entity that created it and
     * notifies that entity's listener support.
     */
    class DeviceParamListener extends ParameterListenerAdapter {

        /**
         * Forwards a value change of the device parameter to the listeners of
         * this entity.<br>
         * 
         * @param source
         *        the source of the change
         * @param newValue
         *        the new value
         */
        public void valueChanged(final Object source, final Object newValue) {
            try {
                // Only the entity is passed on, not newValue, so listeners read the current value
                // from the entity. Dispatch failures are logged and never reach the parameter.
                getListenerSupport().valueChanged(DeviceParamValueEntity.this);
            }
            catch (final ChannelException e) {
                LOG.log(Level.SEVERE, "Failed to dispatch event.", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.channel.IChannelEntity#getObjectValue()
     */
    @Override
    public final Object getObjectValue() throws ChannelException {
        try {
            // A TypeCheckException is wrapped as DeviceAccessException; other exceptions pass
            // through unchanged.
            return m_param.getValue(m_location);
        }
        catch (final TypeCheckException e) {
            throw new DeviceAccessException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.IChannelEntity#setObjectValue(java
     * .lang.Object)
     */
    @Override
    public final void setObjectValue(final Object value) throws ChannelException, NapiException {
        try {
            // A NapiException propagates unchanged; only type check failures are wrapped.
            m_param.setValue(m_location, value);
        }
        catch (final TypeCheckException e) {
            throw new DeviceAccessException(e);
        }
    }

    /**
     * Initializes the {@link IParameterHelper} of this channel entity.
     * 
     * @see #m_parameterHelper
     */
    protected abstract void initParameterHelper();

    /**
     * Sets the parameter helper used in this {@link DeviceParamValueEntity}.
     * 
     * @see #m_parameterHelper
     * @param parameterHelper
     *        the new parameter helper to be placed on this channel entity.
     */
    protected void setParameterHelper(final IParameterHelper parameterHelper) {
        m_parameterHelper = parameterHelper;
    }
}
