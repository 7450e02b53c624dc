/*
 * A DAException subtype with no state of its own. Its type lets callers tell failures of the
 * multi-device proxy apart from errors of a single device.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common;

import de.galrivio.sopas.device.api.DAException;

/**
 * A call through a proxy for several devices failed in the proxy itself (interrupted,
 * unexpected or differing results), not in one device.
 */
public class ProxyException extends DAException
{
    public ProxyException(String message)
    {
        super(message);
    }

    public ProxyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
