/*
 * Immutable pair of a device status and a binary payload, handed out as an IBinaryResponse; the
 * payload is never null.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.IBinaryResponse;
import de.galrivio.sopas.et.rest.adapter.api.Status;

public class BinaryResponse implements IBinaryResponse
{
    private final Status m_status;
    private final byte[] m_data;

    public BinaryResponse(Status status)
    {
        this(status, null);
    }

    public BinaryResponse(Status status, byte[] data)
    {
        m_status = status;
        // A null payload becomes an empty array, so callers can read its length without a check; a
        // given array is stored by reference.
        m_data = data == null ? new byte[0] : data;
    }

    @Override
    public Status getStatus()
    {
        return m_status;
    }

    @Override
    public byte[] getData()
    {
        return m_data;
    }
}
