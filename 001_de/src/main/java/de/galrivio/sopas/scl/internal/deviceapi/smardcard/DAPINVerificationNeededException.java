/*
 * DAException subtype that only wraps a cause, so device-API callers can catch this case
 * separately from other DAExceptions.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import de.galrivio.sopas.device.api.DAException;

public class DAPINVerificationNeededException extends DAException {

    public DAPINVerificationNeededException(Throwable t) {
        super(t);
    }
}
