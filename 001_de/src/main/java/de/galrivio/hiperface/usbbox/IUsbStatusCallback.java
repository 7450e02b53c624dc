/*
 * Callback interface through which an integer status of the USB device is reported.
 */
package de.galrivio.hiperface.usbbox;

public interface IUsbStatusCallback
{
    public void reportDeviceStatus(int status);
}
