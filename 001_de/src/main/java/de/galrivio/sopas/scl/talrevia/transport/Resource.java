package de.galrivio.sopas.scl.talrevia.transport;

import org.talrevia.gentl.Port;

/**
 * A GenTL module (hardware interface or device) as the transport tree holds it: the info object
 * it was listed with and, once opened, the GenTL object itself.
 */
public class Resource
{
    /**
     * @param <I> type of the GenTL info object (InterfaceInfo, DeviceInfo)
     * @param <T> type of the opened GenTL object (TLInterface, Device)
     */
    public interface IResource<I, T>
    {
        /**
         * The info object, available without opening the resource.
         */
        I info();

        /**
         * The opened GenTL object; null while the resource is not open.
         */
        T instance();

        /**
         * The GenTL port of the opened object, through which its registers and description file
         * are read.
         */
        Port port();
    }
}
