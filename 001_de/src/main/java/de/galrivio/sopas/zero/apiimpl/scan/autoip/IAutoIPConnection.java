/*
 * Defines a connection that, beyond connecting and error reporting, sends AutoIPGram packets, lets
 * IAutoIPGramListener instances subscribe to received ones and exposes its underlying packet
 * connection.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.communication.cola.IConnectable;
import de.galrivio.sopas.communication.cola.IErrorAble;
import de.galrivio.sopas.communication.cola.IPacketConnection;

import java.io.IOException;

interface IAutoIPConnection extends IErrorAble, IConnectable {

    void addAutoIPGramListener(IAutoIPGramListener autoIPGramListener);

    void removeAutoIPGramListener(IAutoIPGramListener autoIPGramListener);

    void sendAutoIPGram(AutoIPGram autoIPGram) throws IOException;

    IPacketConnection getPacketConnection();
}
