/*
 * Callback interface for raw bytes written to and read from the device.
 */
package de.galrivio.hiperface.usbbox;

import de.galrivio.sopas.utils.ByteBuffer;

public interface IHiperfaceCommunicationListener
{

    public void dataReceived(ByteBuffer data);

    public void dataSent(ByteBuffer data);

}
