package de.galrivio.sopas.etlogic.topology;

/**
 * API to control the topology view.
 */
public interface ITopologyView {

    /** recreates the visual representation of the Topology */
    void rebuildTopology();
}
