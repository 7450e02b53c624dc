package de.galrivio.sopas.zero.apiimpl.scan.colascan;

/** Listener for received scan telegrams.
 * <p>
 * Called when a scan telegram was received.
 * 
 */
interface IColaScanListener {

        /** Called when received.
         * 
         * @param telegram Received scan telegram.
         */
    void onReceive(ColaScanEthernetTelegram telegram);
}
