/*
 * Opens a serial port through the SerialIO library using settings read as strings from a
 * ConnectInfo, and exposes it as an input and output stream pair. The constructor only checks that
 * the required keys exist. connect() turns them into a SerialConfig, opens the port, optionally
 * sets DTR and then creates both streams; disconnect() closes the streams before the port. State
 * and stream access is synchronized on the connection instance, and every write first checks that
 * the port is still open. Open failures that the library reports as a busy port are rethrown as
 * ConnectionBusyException.
 */
package de.galrivio.sopas.communication.cola;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a simple wrapper around the serial library <code>SerialIO</code>.
 */
final class SerialConnection implements IStreamConnection
{
    private static final Logger LOG = Logger.getLogger(SerialConnection.class.getName());
    /**
     * Nap time handed to the SerInputStream in connect(), in the library's own units.
     */
    private static final int SERIALPORT_NAPTIME = 1;
    /**
     * Milliseconds that connect() waits before it opens the port.
     */
    private static final long CONNECT_DELAY = 200;
    
    /**
     * Runs once when the class loads and starts a daemon thread that sleeps for Integer.MAX_VALUE
     * milliseconds at a time; because it is a daemon it never keeps the JVM from exiting.
     */
    static
    {
        // Starts a daemon thread that sleeps forever.
        new Thread()
        {
            {
                setDaemon(true);
                start();
            }
            @Override
            public void run()
            {
                // An interrupt only ends the current sleep and the loop sleeps again, so the
                // thread never finishes on its own.
                for (;;)
                {
                    try
                    {
                        Thread.sleep(0x7fffffff);
                    }
                    catch (InterruptedException e)
                    {
                        // fall through
                    }
                }
            }
        };
    }

    /**
     * Write timeout applied to each SynchronizedOutputStream through
     * SerOutputStream.setWriteTimeout.
     */
    private static final int WRITE_TIMEOUT = 1000;

    private final ConnectInfo m_connectInfo;
    private final SerialPortProxy m_port;
    /**
     * Both streams are null until connect() succeeds and again after disconnect(), so the getters
     * return null in those states.
     */
    private SynchronizedOutputStream m_outputStream;
    private SerInputStream m_inputStream;
    
    /**
     * The constructor.
     */
    SerialConnection(ConnectInfo connectInfo)
    {
        // Only the presence of each key is checked here; the values are parsed in connect()
        // through createConfig, so malformed values fail there, not at construction.
        Assert.evalAssertion(connectInfo != null);
        Assert.evalAssertion(connectInfo.containsKey("PORTNAME"));
        Assert.evalAssertion(connectInfo.containsKey("BAUDRATE"));
        Assert.evalAssertion(connectInfo.containsKey("DATABITS"));
        Assert.evalAssertion(connectInfo.containsKey("STOPBITS"));
        Assert.evalAssertion(connectInfo.containsKey("PARITY"));
        
        m_connectInfo = connectInfo;
        m_port = new SerialPortProxy();
        m_outputStream = null;
        m_inputStream = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect() throws IOException
    {
        try
        {
            // The delay runs outside the lock, so other synchronized calls such as isConnected()
            // are not blocked while it waits.
            Thread.sleep(CONNECT_DELAY);
        }
        catch (InterruptedException e)
        {
            // An interrupt cuts the delay short but does not abort the connect; the interrupt flag
            // is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }

        synchronized (this)
        {
            try
            {
                // createConfig may throw IllegalArgumentException, including
                // NumberFormatException, for unsupported values; that is not an IOException, so it
                // passes the catch below unchanged and the port is never opened.
                SerialConfig l_cfg = createConfig(m_connectInfo);
                m_port.setConfig(l_cfg);
                m_port.open();
                if (m_connectInfo.containsKey("DTR"))
                {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other text clears DTR.
                    boolean l_dtr = Boolean.parseBoolean(
                            (String) m_connectInfo.get("DTR"));
                    m_port.setDTR(l_dtr);
                }
                // The streams are created only after open() succeeds, so a failed open leaves both
                // fields null.
                m_outputStream = new SynchronizedOutputStream();
                m_inputStream = new SerInputStream(m_port);
                m_inputStream.setNapTime(SERIALPORT_NAPTIME);
                
                LOG.log(Level.FINE, "Connected: " + m_connectInfo);
            }
            catch (IOException ex)
            {
                // Only the two busy-port messages raised by SerialPortLocal become
                // ConnectionBusyException; any other IOException is rethrown as it is.
                if (isConnectionBusy(ex))
                {
                    throw new ConnectionBusyException(ex);
                }
                throw ex;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void disconnect() throws IOException
    {
        LOG.log(Level.FINE, "Disonnecting: " + m_connectInfo);

        // The streams are closed and their fields cleared before the port closes; afterwards
        // getInputStream() and getOutputStream() return null until the next connect().
        Safely.close(m_outputStream);
        m_outputStream = null;
        Safely.close(m_inputStream);
        m_inputStream = null;
        m_port.close();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isConnected()
    {
        // Connection state comes from the port alone, not from the stream fields.
        return (m_port.isOpen());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized InputStream getInputStream()
    {
        return (m_inputStream);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized OutputStream getOutputStream()
    {
        return (m_outputStream);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Returns the raw PORTNAME value, which the constructor requires to be present.
        return ((String) m_connectInfo.get("PORTNAME"));
    }

    /**
     * Creates a SerialConfig object out of a <code>ConnectInfo</code>.
     * 
     * @param connectInfo The <code>ConnectInfo</code> object to convert.
     */
    private static final SerialConfig createConfig(ConnectInfo connectInfo)
    {
        SerialConfig l_ret = new SerialConfig();
        
        l_ret.setPortName((String) connectInfo.get("PORTNAME"));
        
        String l_baudrate = (String) connectInfo.get("BAUDRATE");
        // Integer.parseInt rejects non-numeric text with NumberFormatException; a numeric rate
        // that is not listed below reaches the default case and throws IllegalArgumentException.
        switch (Integer.parseInt(l_baudrate))
        {
            case  1200: l_ret.setBitRate(4);   break;
            case  2400: l_ret.setBitRate(5);   break;
            case  4800: l_ret.setBitRate(6);   break;
            case  9600: l_ret.setBitRate(7);   break;
            case 19200: l_ret.setBitRate(8);  break;
            case 38400: l_ret.setBitRate(9);  break;
            case 57600: l_ret.setBitRate(10);  break;
            case 115200: l_ret.setBitRate(11); break;
            case 230400: l_ret.setBitRate(12); break;
            case 250000: l_ret.setBitRate(250000); break;
            case 460800: l_ret.setBitRate(13); break;
            case 500000: l_ret.setBitRate(500000); break;
            case 921600: l_ret.setBitRate(14); break;
            default:
                throw new IllegalArgumentException("Baudrate not supported: " + l_baudrate);
        }
        
        String l_databits = (String) connectInfo.get("DATABITS");
        // Data bits 5 to 8 map to 0 to 3, so 8 data bits gives setDataBits(3).
        switch (Integer.parseInt(l_databits))
        {
            case 5: l_ret.setDataBits(0); break;
            case 6: l_ret.setDataBits(1); break;
            case 7: l_ret.setDataBits(2); break;
            case 8: l_ret.setDataBits(3); break;
            default:
                throw new IllegalArgumentException("Databits not supported: " + l_databits);
        }
        
        String l_parity = (String) connectInfo.get("PARITY");
        // Only the lowercased first character decides the parity: "Even" and "E" both give 'e' and
        // setParity(2). An empty string throws StringIndexOutOfBoundsException from charAt(0).
        switch (l_parity.toLowerCase().charAt(0))
        {
            case 'n': l_ret.setParity(0); break;
            case 'o': l_ret.setParity(1); break;
            case 'e': l_ret.setParity(2); break;
            default:
                throw new IllegalArgumentException("Parity not supported: " + l_parity);
        }
        
        String l_stopbits = (String) connectInfo.get("STOPBITS");
        // One stop bit maps to 0 and two to 1; text such as "1.5" throws NumberFormatException
        // from parseInt.
        switch (Integer.parseInt(l_stopbits))
        {
            case 1: l_ret.setStopBits(0); break;
            case 2: l_ret.setStopBits(1); break;
            default:
                throw new IllegalArgumentException("Stopbits not supported: " + l_stopbits);
        }
        
        return (l_ret);
    }
    
    /**
     * Checks if an <code>IOException</code> thrown by the native implementation may be thrown to
     * signal that the port is either used by another application or used by this application. 
     */
    private boolean isConnectionBusy(IOException ex)
    {
        StackTraceElement[] l_stackTrace = ex.getStackTrace();
        // The top stack frame must belong to SerialPortLocal, so the same wording raised from
        // elsewhere is not treated as busy; an empty stack trace returns false.
        if ((l_stackTrace.length != 0) && SerialPortLocal.class.getName().equals(l_stackTrace[0].getClassName()))
        {
            // Matching is by substring of the message, and a null message returns false.
            if ((ex.getMessage() != null) && (
                    ex.getMessage().contains("Port is already open") ||
                    ex.getMessage().contains("Port is in use")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * <code>OutputStream</code> writing to the serial port; fails if the port is closed.
     */
    private final class SynchronizedOutputStream extends SerOutputStream
    {
        /**
         * The constructor.
         */
        public SynchronizedOutputStream() throws IOException
        {
            // Writes go to the outer connection's port; this constructor is called only from
            // connect(), after the port has been opened.
            super(m_port);
            setWriteTimeout(WRITE_TIMEOUT);
        }

        @Override
        public void write(int b) throws IOException
        {
            if (LOG.isLoggable(Level.FINER))
            {
                LOG.log(Level.FINER, "write: " + b);
            }
            
            // isConnected() locks the outer SerialConnection, so each write waits for a running
            // disconnect() to finish before it checks the port.
            if (isConnected())
            {
                super.write(b);
            }
            else
            {
                throw new IOException("Port closed.");
            }
        }

        @Override
        public void write(byte[] buf) throws IOException
        {
            if (LOG.isLoggable(Level.FINER))
            {
                LOG.log(Level.FINER, "write: " + Arrays.toString(buf));
            }

            if (isConnected())
            {
                super.write(buf);
            }
            else
            {
                throw new IOException("Port closed.");
            }
        }

        @Override
        public void write(byte[] buf, int pos, int len) throws IOException
        {
            // The logged slice is copied only when FINER is enabled; Arrays.copyOfRange takes pos
            // as the start and pos+len as the exclusive end.
            if (LOG.isLoggable(Level.FINER))
            {
                LOG.log(Level.FINER, "write: " + 
                        Arrays.toString(Arrays.copyOfRange(buf, pos, pos+len)));
            }

            if (isConnected())
            {
                super.write(buf, pos, len);
            }
            else
            {
                throw new IOException("Port closed.");
            }
        }
    }
}

// End of file.
