package de.galrivio.sopas.scl;

/**
 * Device info for connections of type CSB (COLA server bus)
 */
public interface ICola2USBDeviceInfo extends ICola2DeviceInfo {

    /**
     * Short-packet termination and transfer timeouts are set separately for the input and output
     * pipes.
     */
    public boolean isInputPipeShortPacketTerminateEnabled();

    public boolean isOutputPipeShortPacketTerminateEnabled();

    public long getInputPipeTransferTimeout();

    public long getOutputPipeTransferTimeout();
}
