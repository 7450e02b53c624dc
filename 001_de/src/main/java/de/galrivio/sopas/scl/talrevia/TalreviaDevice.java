/*
 * Wraps a GenTL Device as ITalreviaDevice. It reaches the device's GenApi through transport tools,
 * lists its data stream IDs, and opens streams as TalreviaDataStream objects bound to that API.
 * The static create wires in the default TransportTools.
 */
package de.galrivio.sopas.scl.talrevia;

import de.galrivio.sopas.scl.talrevia.stream.TalreviaDataStream;
import de.galrivio.sopas.scl.talrevia.transportlayer.TransportTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.talrevia.gentl.Device;

public class TalreviaDevice
{
    public static class NoStreamAvailableException extends RuntimeException
    {
        public NoStreamAvailableException(String message) 
        {
            super(message);
        }
    }

    public static ITalreviaDevice create(Device primitiveDevice)
    {
        return new BasicTalreviaDevice(primitiveDevice, TransportTools.create());
    }




    public static interface ITalreviaDevice
    {
        IGenApi getApi();
        Iterable<String> listStreamIDs();
        TalreviaDataStream.ITalreviaDataStream openStream(String streamId);
        TalreviaDataStream.ITalreviaDataStream openFirstStream();
    }




    static public class BasicTalreviaDevice implements ITalreviaDevice
    {
        private Device m_primitiveDevice;
        private TransportTools.ITransportTools m_tmTools;

        /**
         * Transport tools are passed in, so a different ITransportTools can supply the API; create
         * passes TransportTools.create().
         */
        public BasicTalreviaDevice(Device primitiveDevice, TransportTools.ITransportTools tmTools )
        {
            m_primitiveDevice = primitiveDevice;
            m_tmTools = tmTools;
        }


        @Override
        public IGenApi getApi()
        {
            return m_tmTools.getApi(m_primitiveDevice);
        }


        @Override
        public Iterable<String> listStreamIDs()
        {
            List<String> ss = m_primitiveDevice.getDataStreamIDs();
            // A null list from the device becomes an empty list, so callers and openFirstStream
            // can iterate without a null check.
            return ss == null ? new ArrayList<String>() : ss;
        }



        @Override
        public TalreviaDataStream.ITalreviaDataStream openStream(String streamId)
        {
            // getApi is called again on every open, and its result is handed to the new stream.
            return TalreviaDataStream.create(m_primitiveDevice.openDataStream(streamId), getApi());
        }


        @Override
        public TalreviaDataStream.ITalreviaDataStream openFirstStream()
        {
            // "First" means first in the order listStreamIDs returns. With no IDs, the unchecked
            // NoStreamAvailableException is thrown instead of opening anything.
            Iterator<String> l_ids = listStreamIDs().iterator();
            if (!l_ids.hasNext())
            {
                throw new NoStreamAvailableException("Device has no first stream to open");
            }
            else
            {
                return openStream(l_ids.next());
            }
        }



    } // class

} // class
