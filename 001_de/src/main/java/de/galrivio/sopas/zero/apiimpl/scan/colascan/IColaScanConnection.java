package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.IConnectable;
import de.galrivio.sopas.communication.cola.IErrorAble;
import de.galrivio.sopas.communication.cola.IPacketConnection;

import java.io.IOException;

/** Interface of the physical layer.
 * 
 */
interface IColaScanConnection extends IErrorAble, IConnectable {

    /** Register listener for received SOPAS scan telegrams.
     * 
     * @param listener Listener to be registered.
     */
    public void addColaScanListener(IColaScanListener listener);

    /** Unregister listener for received SOPAS scan telegrams.
     * 
     * @param listener Listener to be unregistered.
     */
    public void removeSopasScanListener(IColaScanListener listener);

    /** Send a SOPAS scan telegram.
     * 
     * @param telegram telegram.
     * @throws IOException In case of transmission error.
     */
    public void sendColaScanTelegram(ColaScanEthernetTelegram telegram) throws IOException;

    /** Gets the underlying IPacketConnection used.
     *
     * @return The underlying IPacketConnection used
     */
    public IPacketConnection getPacketConnection();
}
