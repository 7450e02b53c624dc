/*
 * Callback contract for an OK signal, an error signal, or a buffer of received data.
 */
package de.galrivio.odseries;

import de.galrivio.sopas.utils.ByteBuffer;

public interface IODProtocolListener
{
    void receiveOK();
    void receiveError();
    void receive(ByteBuffer data);
}
