/*
 * Exposes a device method as a write-only channel entity. Any write calls the method with the
 * current value of a separate argument parameter and stores a non-null map result in a result
 * parameter, so arguments have to be placed in the parameter from getMethodArgs before writing,
 * and the outcome is read from getMethodResult afterwards. The written string and append flag are
 * ignored, reading throws, and enabling registers nothing.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;

import java.util.Map;

public class MethodEntity extends ChannelEntityBase {

    private final IMethod m_method;
    private final DeviceParameter m_methodArgs;
    private final DeviceParameter m_methodResult;

    public static final String STATE_FINISHED = "finished";
    public static final String STATE_RUNNING = "running";

    public MethodEntity(final String key, final IDeviceObject device, final IMethod method,
                        final Map<?, ?> factoryUtilities) {

        super(key, factoryUtilities);
        m_method = method;

        // Both parameters take the method's name with an ".args" or ".result" suffix, its user
        // level and its argument or result type, and each is initialized right after creation.
        m_methodArgs =
            DeviceParameter.createParameter(-1, method.getName() + ".args", method.getUserLevel(), false,
                method.getArgumentType());
        m_methodArgs.initialize(-1);
        m_methodResult =
            DeviceParameter.createParameter(-1, method.getName() + ".result", method.getUserLevel(), false,
                                            method.getResultType());
        m_methodResult.initialize(-1);
    }


    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setValue(java
     * .lang.String, java.lang.String)
     */
    @Override
    public void setValue(final String value, final String append) throws ChannelException {
        try {
            if (m_methodArgs == null) {
                throw new IllegalArgumentException("methodArgs == null");
            } else {
                // The raw cast means a result that is not a Map raises a ClassCastException, which
                // the catch below wraps like any other failure.
                @SuppressWarnings("rawtypes")
                final Map l_result = (Map)m_method.call(m_methodArgs.getValue());
                // A null result keeps whatever value the result parameter held before.
                if (l_result != null) {
                    m_methodResult.setValue(l_result);
                }
            }
        }
        catch (final Exception e) {
            // Every failure, from the argument read to the call itself, is first handed to
            // Util.notifyChannelException with the factory utilities and then thrown wrapped in a
            // DeviceAccessException.
            final ChannelException l_channelException = new DeviceAccessException(e);
            Util.notifyChannelException(l_channelException, m_factoryUtilities);
            throw l_channelException;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#getValue()
     */
    @Override
    public String getValue() throws ChannelException {
        throw new OperationNotSupportedException();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setEnabled(
     * boolean)
     */
    @Override
    public void setEnabled(final boolean bEnable) {
    // This entity does not have a listener.
    }

    /**
     * @return the m_method
     */
    public IMethod getMethod() {
        return m_method;
    }

    /**
     * @return the m_methodArgs
     */
    public IDeviceParameter getMethodArgs() {
        return m_methodArgs;
    }

    /**
     * @return the m_methodResult
     */
    public IDeviceParameter getMethodResult() {
        return m_methodResult;
    }
}
