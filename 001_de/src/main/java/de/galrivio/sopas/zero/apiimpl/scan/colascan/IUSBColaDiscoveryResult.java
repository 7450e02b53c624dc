package de.galrivio.sopas.zero.apiimpl.scan.colascan;

///@cond SPI
/** Interface for specialized discovery results via USB.
 *
 */
public interface IUSBColaDiscoveryResult extends IColaDiscoveryResult {

    /** Reports if short packet termination is enabled for the input pipe.
     *
     * @return true, if short packet termination is enabled for reading.
     */
    boolean isInputPipeShortPacketTerminateEnabled();

    /** Reports if short packet termination is enabled for the output pipe.
     *
     * @return true, if short packet termination is enabled for writing.
     */
    boolean isOutputPipeShortPacketTerminateEnabled();

    /** In ms, transfer timeout for read.
     *
     * @return USB read timeout.
     */
    long getInputPipeTransferTimeout();

    /** In ms, transfer timeout for write.
     *
     * @return USB write timeout.
     */
    long getOutputPipeTransferTimeout();

    /** Get the USB device path.
     * 
     * @return USB device path.
     */
    String getUSBPath();
}
