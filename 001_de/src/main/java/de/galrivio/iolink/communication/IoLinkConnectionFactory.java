/*
 * Collects the connection ids offered by both box connection types and builds the matching
 * connection object for a given id by switching on its connection type.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.tmg.v2.MasterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory with utility methods to find a list of connections and
 * create connection objects.
 */
public class IoLinkConnectionFactory {

    /**
     * Builds a new list on each call, with the TMG box ids first and the SiLink box ids after
     * them.
     */
    public static List<ConnectionId> findConnectionIds() {
        List<ConnectionId> result = new ArrayList<ConnectionId>();
        result.addAll(TmgBoxConnection.findConnectionIds());
        result.addAll(SiLinkBoxConnection.findConnectionIds());
        return result;
    }

    /**
     * Only the TMG box connection receives the master info.
     */
    public static IIoLinkConnection createConnection (ConnectionId connectionId, String boxVersion, MasterInfo info) {
		switch (connectionId.getConnectionType()) {
		case SILINK_BOX:
			return new SiLinkBoxConnection(connectionId, boxVersion);
		case TMG_BOX:
			return new TmgBoxConnection(connectionId, boxVersion, info);
		default:
            throw new IllegalArgumentException("The given connectionId is not supported: " + connectionId);
        }
    }

}
