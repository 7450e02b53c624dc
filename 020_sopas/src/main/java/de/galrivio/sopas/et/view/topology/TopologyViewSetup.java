package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.et.view.plate.IDeviceDragConsumer;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeResultHandler;
import de.galrivio.sopas.etlogic.view.topology.ConnectionMatcher;
import de.galrivio.sopas.scl.Settings;

/**
 * Holds the {@link TopologyFactory topology factories} for the different communication settings
 * and provides them via getters.
 */
public class TopologyViewSetup {

    private final TopologyFactory m_colaTCPTopologyFactory,
                                  m_colaUSBTopologyFactory,
                                  m_colaSerialTopologyFactory,
                                  m_offlineFactory;

    public TopologyViewSetup(
        final IDeviceDragConsumer dragConsumer,
        final ConnectionMatcher connectionMatcher,
        final RearrangeResultHandler resultHandler
    ){
        // The four factories differ only in their id creator and share the drag consumer, matcher
        // and result handler. They are created once and used for every root box of their kind.
        m_colaTCPTopologyFactory = new TopologyFactory(dragConsumer, connectionMatcher, new ColaTCPIdCreator(), resultHandler);
        m_colaUSBTopologyFactory = new TopologyFactory(dragConsumer, connectionMatcher, new ColaUSBIdCreator(), resultHandler);
        m_colaSerialTopologyFactory = new TopologyFactory(dragConsumer, connectionMatcher, new ColaSerialIdCreator(), resultHandler);
        m_offlineFactory = new TopologyFactory(dragConsumer, connectionMatcher, new NonHubDeviceIdCreator(), resultHandler);
    }

    /**
     * @param communicationSettings Determines from which id creator the id of the device must
     *                              be "created" (calculated).
     * @return The topology implementator.
     */
    public TopologyFactory getTopologyFactory(Settings communicationSettings){
        // Variants are checked in the order TCP, USB, Serial. A cola variant matching none of
        // them, and any non-cola settings, fall back to the offline factory.
        if(communicationSettings.isColaVariant()){
            // distinguish between cola variants:
            if(communicationSettings.toColaVariant().isColaTCPVariant()){
                return m_colaTCPTopologyFactory;
            }
            if(communicationSettings.toColaVariant().isColaUSBVariant()){
                return m_colaUSBTopologyFactory;
            }
            if(communicationSettings.toColaVariant().isColaSerialVariant()){
                return m_colaSerialTopologyFactory;
            }
        }

        return m_offlineFactory;
    }

    /**
     * @return The topology factory which holds the id creator which makes it possible to describe
     * the type and id of an offline device.
     */
    public TopologyFactory getOfflineTopologyFactory(){
        return m_offlineFactory;
    }
}
