/*
 * Relays each logCommData call it receives as a communication log listener to every listener
 * registered with it through the inherited listener support.
 */
package de.galrivio.sopas.framework.device.communicator.commlog;

import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.utils.ByteBuffer;

public class CommLogAdapter extends CommLogListenerSupport implements ICommLogListener {

    @Override
    public void logCommData(String connectionString, CommDirection direction, ByteBuffer data) {
        fireLogCommData(connectionString, direction, data);
    }

}
