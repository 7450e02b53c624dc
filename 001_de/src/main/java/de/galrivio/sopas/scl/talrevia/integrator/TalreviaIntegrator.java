package de.galrivio.sopas.scl.talrevia.integrator;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.talrevia.TalreviaDevice.ITalreviaDevice;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.discovery.TalreviaDiscovery;
import de.galrivio.sopas.scl.talrevia.discovery.TalreviaDiscovery.ITalreviaDiscovery;
import de.galrivio.sopas.scl.talrevia.stream.DelayedOpenFirstStream;
import de.galrivio.sopas.scl.talrevia.stream.TalreviaDataStream.ITalreviaDataStream;
import de.galrivio.sopas.scl.talrevia.stream.StutterFilterStream;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Holds the node exceptions, the integrator interface and the replaceable factory that builds the
 * integrator chain.
 */
public class TalreviaIntegrator {

    public static class WritingToReadOnlyNodeException extends RuntimeException {
        public WritingToReadOnlyNodeException(String message) {
            super(message);
        }
    }
    
    public static class NodeIsNotMappedInTalreViaException extends RuntimeException {
        public NodeIsNotMappedInTalreViaException(String message) {
            super(message);
        }
    }
    
    public static class UnknownTypeOfNodeException extends RuntimeException {
        public UnknownTypeOfNodeException(String message) {
            super(message);
        }
    }
    
    /**Talrevia node access interface.
     * Derived implementations must handle the execution of commands and setting of values
     */
    public interface ITalreviaIntegrator {
        /** Sets a value
         * 
         * @param name The name of the node
         * @param data The value that needs to be set on the node with given name
         */
        public void setValue(String name, ByteBuffer data);
        /** Reads a value
         * 
         * @param name The name of the node for which a cola byte buffer must be created
         * @return The contents of the node mapped to the corresponding cola byte buffer representation
         */
        public ByteBuffer readValue(String name);
        /** Executes a command
         * 
         * @param nodeName The name of the command node
         * @param data The data which is needed by the command
         */
        public void executeCommand(String nodeName, ByteBuffer data, INapi4Client napi4Client);
        /** Registers an event for a node, which is like a callback.
         * 
         * @param nodeName The name of the event node
         * @param napi4Client The callback client which accepts these events
         */
        public void registerEventCallback(String nodeName, INapi4Client napi4Client);
    }
    
    /**
     * Discovery wait, in milliseconds, when looking a device up by address.
     */
    private static final int TIMEOUT_MILLIS = 50;
    private static final IIntegratorFactory DEFAULT_FACTORY = new IIntegratorFactory() {
        @Override
        public ITalreviaIntegrator create(final InetAddress ip, final DescriptionProvider descrProvider) throws IOException {
            ITalreviaDevice l_device = device(ip);
            IGenApi l_genApi = l_device.getApi();
            // StutterFilterStream wraps DelayedOpenFirstStream, so filtering applies to the stream
            // that is opened on demand.
            ITalreviaDataStream l_stream = new DelayedOpenFirstStream(l_device);
            l_stream = new StutterFilterStream(l_stream);
            ITalreviaIntegrator l_integrator = new GenApiIntegrator(l_genApi);
            l_integrator = new EnumIntegrator(l_genApi, descrProvider, l_integrator);
            l_integrator = new ValueChangedIntegrator(l_genApi, l_integrator);
            l_integrator = new StreamIntegrator(l_stream, l_integrator);
            l_integrator = new SelectorIntegrator(l_genApi, l_integrator);
            return l_integrator;
        }

        private ITalreviaDevice device(final InetAddress ip) throws IOException {
            ITalreviaDiscovery l_discovery = TalreviaDiscovery.getInstance();
            ITalreviaDevice l_talreviaDevice = l_discovery.getDeviceFromInetAddress(TIMEOUT_MILLIS, ip);
            // Discovery reports a missing device as null. It is turned into an IOException so
            // create never returns a chain without a device.
            if (l_talreviaDevice == null) {
                throw new IOException("The talrevia device with the ip <" + ip + "> could not be found using TalreviaDiscovery.");
            }
            return l_talreviaDevice;
        }
    };
    
    public interface IIntegratorFactory {
        public ITalreviaIntegrator create(final InetAddress ip, final DescriptionProvider descrProvider) throws IOException;
    }
    
    /**
     * Process-wide and mutable. setFactory affects every later createDefault call, and
     * setDefaultFactory restores the built-in chain. A null factory makes createDefault throw
     * NullPointerException.
     */
    private static IIntegratorFactory ms_factory = DEFAULT_FACTORY;
    public static void setFactory(final IIntegratorFactory factory) {
        ms_factory = factory;
    }
    public static void setDefaultFactory() {
        setFactory(DEFAULT_FACTORY);
    }
    
    /**
     * Every call builds a new chain with whichever factory is set at that moment.
     */
    public static ITalreviaIntegrator createDefault(final InetAddress ip, final DescriptionProvider descrProvider) throws IOException {
        return ms_factory.create(ip, descrProvider);
    }
}
