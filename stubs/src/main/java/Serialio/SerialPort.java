/*
 * Stand-in for Serialio.SerialPort of the commercial Serialio SerialPort library (serialio.com, not on
 * Maven Central): the port interface the code implements (SerialPortProxy) and calls. SerialPortLocal
 * implements it on jSerialComm.
 */
package Serialio;

import java.io.IOException;

/** A serial port: settings, byte transfer, modem lines and line errors. */
public interface SerialPort {

    void close() throws IOException;

    /** Sets the configuration and, on an open port, applies it at once. */
    void configure(SerialConfig config) throws IOException;

    /** @return the next received byte, or -1 if none is waiting */
    int getByte() throws IOException;

    SerialConfig getConfig();

    /** @return the number of bytes copied; never waits */
    int getData(byte[] buffer, int offset, int length) throws IOException;

    int getData(byte[] buffer) throws IOException;

    int getLibVer() throws IOException;

    String getName();

    int getPortNum();

    /** @return the inter-byte receive timeout in ms */
    int getTimeoutRx() throws IOException;

    /** @return the transmit timeout in ms */
    int getTimeoutTx() throws IOException;

    boolean isSupported(String portName);

    void putByte(byte b) throws IOException;

    void putData(byte[] buffer, int offset, int length) throws IOException;

    void putData(byte[] buffer) throws IOException;

    void putString(String s) throws IOException;

    /** @return the number of received bytes thrown away */
    int rxFlush() throws IOException;

    boolean rxOverflow() throws IOException;

    int rxReadyCount() throws IOException;

    void sendBreak(int milliseconds) throws IOException;

    /** Sets the configuration used by the next open. */
    void setConfig(SerialConfig config);

    void setDTR(boolean on) throws IOException;

    void setName(String name);

    void setRTS(boolean on) throws IOException;

    void setTimeoutRx(int milliseconds) throws IOException;

    void setTimeoutTx(int milliseconds) throws IOException;

    boolean sigBreak() throws IOException;

    boolean sigCD() throws IOException;

    boolean sigCTS() throws IOException;

    boolean sigDSR() throws IOException;

    boolean sigFrameErr() throws IOException;

    boolean sigOverrun() throws IOException;

    boolean sigParityErr() throws IOException;

    boolean sigRing() throws IOException;

    int txBufCount() throws IOException;

    /** Waits until all bytes are sent; @return the bytes still waiting (0) */
    int txDrain() throws IOException;

    /** @return the number of unsent bytes thrown away */
    int txFlush() throws IOException;
}
