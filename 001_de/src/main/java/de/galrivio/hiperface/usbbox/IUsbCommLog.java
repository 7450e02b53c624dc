/*
 * Callback interface for logging a sent byte range and received byte arrays.
 */
package de.galrivio.hiperface.usbbox;

public interface IUsbCommLog
{

    public void sent(byte[] data, int offset, int length);

    public void received(byte[] data);

}
