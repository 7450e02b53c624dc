/*
 * Keeps one process-wide GenTL transport behind get(), which builds it on first call by loading
 * the native libraries and the producer; any failure yields a transport with no interfaces
 * instead. Each children() call lists the hardware interfaces afresh. An interface must be opened
 * before its devices are updated and listed, and a device must be opened before its port is used.
 * rebootLibDefaults closes layer and producer and clears the shared instance, so the next get()
 * loads them again.
 */
package de.galrivio.sopas.scl.talrevia.transport;

import de.galrivio.sopas.scl.talrevia.TalreviaNativeLibLoader;
import de.galrivio.sopas.scl.talrevia.transportlayer.CoraLibInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.talrevia.gentl.Device;
import org.talrevia.gentl.DeviceAccessFlags;
import org.talrevia.gentl.DeviceInfo;
import org.talrevia.gentl.GenTLProducer;
import org.talrevia.gentl.InterfaceInfo;
import org.talrevia.gentl.Port;
import org.talrevia.gentl.TLInterface;
import org.talrevia.gentl.TransportLayer;

/**
 * The GenTL transport layer of the process as a tree: transport, its hardware interfaces, their
 * devices. get() loads the GenTL wrapper library and the producer (cti) once and shares the
 * transport; where they cannot be loaded (no such native library for this platform) the
 * transport has no interfaces, so a discovery finds no device.
 */
public class Transport
{
    private static final Logger LOG = Logger.getLogger(Transport.class.getName());

    /**
     * Wait, in milliseconds, for the producer to refresh its list of hardware interfaces.
     */
    private static final int INTERFACE_UPDATE_TIMEOUT_MILLIS = 1000;

    /**
     * Returned when GenTL cannot be used: it lists no interfaces, so every discovery ends empty,
     * and rebootLibDefaults has nothing to close for it.
     */
    private static final ITransport NO_TRANSPORT = new ITransport()
    {
        @Override
        public Iterable<IHwInterface> children()
        {
            return Collections.emptyList();
        }
    };

    /**
     * Null until the first get() and again after rebootLibDefaults; read and written only under
     * the class lock of those two methods.
     */
    private static ITransport ms_transport;

    public interface ITransport
    {
        /**
         * The hardware interfaces the producer currently reports.
         */
        Iterable<IHwInterface> children();
    }

    public interface IHwInterface
    {
        void open();

        void close();

        /**
         * Lets the open interface search for devices for up to timeoutMillis milliseconds.
         */
        void updateChildren(int timeoutMillis);

        /**
         * The devices found by the last updateChildren.
         */
        Iterable<IDevice> children();

        Resource.IResource<InterfaceInfo, TLInterface> raw();
    }

    public interface IDevice
    {
        void open();

        Resource.IResource<DeviceInfo, Device> raw();
    }

    /**
     * The shared transport, created on first use.
     */
    public static synchronized ITransport get()
    {
        // A failed load is kept as well: once create returns the empty transport, get keeps
        // returning it until rebootLibDefaults clears the field.
        if (ms_transport == null)
        {
            ms_transport = create();
        }
        return ms_transport;
    }

    /**
     * Closes the shared transport layer and its producer, so the next get() starts the library
     * anew with its default state.
     */
    public static synchronized void rebootLibDefaults()
    {
        // Only a real GenTL transport holds native handles to close; the empty one is just
        // dropped.
        if (ms_transport instanceof GenTLTransport)
        {
            ((GenTLTransport) ms_transport).close();
        }
        ms_transport = null;
    }

    private static ITransport create()
    {
        try
        {
            TalreviaNativeLibLoader.loadGenTlLibs();
            // The producer is looked up under the installation path that CoraLibInfo reports,
            // after the native wrapper libraries are loaded.
            GenTLProducer l_producer = GenTLProducer.load(new CoraLibInfo().getInstallationPath());
            if (l_producer == null)
            {
                LOG.warning("GenTL producer could not be loaded; no GenTL device will be found.");
                return NO_TRANSPORT;
            }
            return new GenTLTransport(l_producer, l_producer.openTransportLayer());
        }
        catch (RuntimeException | LinkageError e)
        {
            // The native GenTL libraries exist for Windows only.
            LOG.warning("GenTL transport layer not available; no GenTL device will be found: " + e);
            // LinkageError is caught too, since a missing or unsuitable native library surfaces as
            // UnsatisfiedLinkError rather than as an exception.
            return NO_TRANSPORT;
        }
    }

    private static final class GenTLTransport implements ITransport
    {
        private final GenTLProducer m_producer;
        private final TransportLayer m_transportLayer;

        GenTLTransport(GenTLProducer producer, TransportLayer transportLayer)
        {
            m_producer = producer;
            m_transportLayer = transportLayer;
        }

        @Override
        public Iterable<IHwInterface> children()
        {
            // Each call asks the producer to refresh its interface list, waiting up to one second,
            // and wraps every entry in a new HwInterface, so wrappers from earlier calls are not
            // reused and their open state is not shared.
            m_transportLayer.updateInterfacesList(INTERFACE_UPDATE_TIMEOUT_MILLIS);
            List<IHwInterface> l_children = new ArrayList<IHwInterface>();
            for (InterfaceInfo l_info : m_transportLayer.getInterfaces())
            {
                l_children.add(new HwInterface(l_info));
            }
            return l_children;
        }

        void close()
        {
            // The transport layer is closed before the producer that created it.
            m_transportLayer.close();
            m_producer.close();
        }
    }

    private static final class HwInterface implements IHwInterface, Resource.IResource<InterfaceInfo, TLInterface>
    {
        private final InterfaceInfo m_info;
        private TLInterface m_instance;

        HwInterface(InterfaceInfo info)
        {
            m_info = info;
        }

        @Override
        public void open()
        {
            // Opening twice keeps the first TLInterface; close releases it and clears the field,
            // so the interface can be opened again.
            if (m_instance == null)
            {
                m_instance = m_info.open();
            }
        }

        @Override
        public void close()
        {
            if (m_instance != null)
            {
                m_instance.close();
                m_instance = null;
            }
        }

        @Override
        public void updateChildren(int timeoutMillis)
        {
            // Needs an open interface: m_instance is null before open and after close.
            m_instance.updateDeviceList(timeoutMillis);
        }

        @Override
        public Iterable<IDevice> children()
        {
            List<IDevice> l_children = new ArrayList<IDevice>();
            // Lists the devices found by the last updateChildren; every call gives new GenTLDevice
            // wrappers, none of them open.
            for (DeviceInfo l_info : m_instance.getDeviceList())
            {
                l_children.add(new GenTLDevice(l_info));
            }
            return l_children;
        }

        @Override
        public Resource.IResource<InterfaceInfo, TLInterface> raw()
        {
            // The wrapper is its own resource view, so info, instance and port always show its
            // current open state.
            return this;
        }

        @Override
        public InterfaceInfo info()
        {
            return m_info;
        }

        @Override
        public TLInterface instance()
        {
            return m_instance;
        }

        @Override
        public Port port()
        {
            return m_instance.getPort();
        }
    }

    private static final class GenTLDevice implements IDevice, Resource.IResource<DeviceInfo, Device>
    {
        private final DeviceInfo m_info;
        private Device m_instance;

        GenTLDevice(DeviceInfo info)
        {
            m_info = info;
        }

        @Override
        public void open()
        {
            if (m_instance == null)
            {
                // Opens with control access; a second open keeps the device already opened, and
                // port() needs the device to be open.
                m_instance = m_info.open(DeviceAccessFlags.DEVICE_ACCESS_CONTROL);
            }
        }

        @Override
        public Resource.IResource<DeviceInfo, Device> raw()
        {
            return this;
        }

        @Override
        public DeviceInfo info()
        {
            return m_info;
        }

        @Override
        public Device instance()
        {
            return m_instance;
        }

        @Override
        public Port port()
        {
            return m_instance.getPort();
        }
    }
}
