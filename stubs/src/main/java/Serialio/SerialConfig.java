/*
 * Stand-in for Serialio.SerialConfig of the commercial Serialio SerialPort library (serialio.com, not
 * on Maven Central): the settings of a port, in Serialio's configuration codes, as the callers pass
 * them. SerialPortLocal turns them into jSerialComm settings.
 */
package Serialio;

/** Port name and line settings for a SerialPort. */
public class SerialConfig {

    /** Bit rates of the codes 0..14; any other value passed to setBitRate is a rate in bit/s. */
    private static final int[] BIT_RATES = { 110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600,
        115200, 230400, 460800, 921600 };

    private String m_portName;

    private int m_bitRate = 7;

    private int m_dataBits = 3;

    private int m_parity;

    private int m_stopBits;

    private int m_rxLen;

    private int m_txLen;

    public SerialConfig() {
    }

    public SerialConfig(String portName) {
        m_portName = portName;
    }

    public void setPortName(String portName) {
        m_portName = portName;
    }

    /** @param bitRate a code 0..14 (e.g. 7 for 9600) or a rate in bit/s (e.g. 250000) */
    public void setBitRate(int bitRate) {
        m_bitRate = bitRate;
    }

    /** @param dataBits code 0..3 for 5..8 data bits */
    public void setDataBits(int dataBits) {
        m_dataBits = dataBits;
    }

    /** @param parity code 0 none, 1 odd, 2 even, 3 mark, 4 space */
    public void setParity(int parity) {
        m_parity = parity;
    }

    /** @param stopBits code 0 for 1, 1 for 2 stop bits */
    public void setStopBits(int stopBits) {
        m_stopBits = stopBits;
    }

    /** @param rxLen receive buffer length asked of the driver */
    public void setRxLen(int rxLen) {
        m_rxLen = rxLen;
    }

    /** @param txLen transmit buffer length asked of the driver */
    public void setTxLen(int txLen) {
        m_txLen = txLen;
    }

    String getPortName() {
        return m_portName;
    }

    int getBaudRate() {
        return (m_bitRate >= 0 && m_bitRate < BIT_RATES.length) ? BIT_RATES[m_bitRate] : m_bitRate;
    }

    int getNumDataBits() {
        return m_dataBits + 5;
    }

    /** Serialio and jSerialComm number the parities alike. */
    int getParity() {
        return m_parity;
    }

    int getNumStopBits() {
        return m_stopBits == 0 ? com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT
            : com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
    }

    @Override
    public String toString() {
        return m_portName + " " + getBaudRate() + " baud, " + getNumDataBits() + " data bits, parity " + m_parity
            + ", stop bits code " + m_stopBits + ", rx/tx buffer " + m_rxLen + "/" + m_txLen;
    }
}
