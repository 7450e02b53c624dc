/*
 * Drives an IO-Link interface unit over a serial port using short request frames and matching
 * replies. Each command method fills the shared output buffer with a command byte, a length byte,
 * a port, a request id and its payload, then calls transaction. transaction clears stale input,
 * writes the frame and blocks on this object's monitor until serialEvent signals incoming data.
 * The reply lands in the shared input buffer, where transaction checks the error bit and the
 * echoed request id before the caller copies the payload out. open must succeed before any
 * command, because the streams and the event listener are set up there, and close releases them
 * again.
 */
package de.galrivio.iolink.communication.silink.driver;

import de.galrivio.iolink.communication.silink.SiLinkUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * Serial port based driver for SICK IO-Link interface units.
 * 
 */
class SiLinkDriver implements IDriver, SerialPortEventListener
{
    private static final Logger LOG = Logger
            .getLogger( SiLinkDriver.class.getName( ) );

    /**
     * Total time in milliseconds allowed for a whole reply to arrive, counted from just after the
     * write; it is also the wait period of each pass through the read loop in transaction.
     */
    private static final int READ_TIMEOUT = 1000;

    /**
     * Static, so ids are shared by every driver instance; being a byte, it wraps from 127 to -128,
     * and the first id handed out is 1.
     */
    private static byte ms_byRequestId;

    private final CommPortIdentifier m_cpi;

    private SerialPort m_serialPort;
    private InputStream m_serialIn;
    private OutputStream m_serialOut;
    /**
     * Both buffers are reused by every command, so a reply must be copied out before the next
     * command overwrites it; the frame layout is command, length, port, request id, then payload.
     */
    private final byte[] m_inBuffer = new byte[1024];
    private final byte[] m_outBuffer = new byte[1024];

    /** Told of the raw data sent through {@link #sendRawData(ByteBuffer)}. */
    private final Set<IDriverCommunicationListener> m_listeners = new HashSet<IDriverCommunicationListener>();

    /**
     * @param cpi the utilized comm port.
     */
    SiLinkDriver( final CommPortIdentifier cpi )
    {
        m_cpi = cpi;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws DriverException in case of driver failure.
     */
    @Override
    public synchronized void open( ) throws DriverException
    {
        LOG.info( "Opening comm port" );

        try
        {
            // Waits up to 200 ms for the port to become free; the name identifies this owner to
            // the comm API.
            m_serialPort = m_cpi.open( "SICK IO-Link", 200 );
            m_serialIn = m_serialPort.getInputStream( );
            m_serialOut = m_serialPort.getOutputStream( );
            // 115200 baud, 8 data bits, 1 stop bit, even parity.
            m_serialPort.setSerialPortParams( 115200, SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_EVEN );
            // Without data-available notification and this listener, serialEvent is never called,
            // and transaction would sit out its full timeout and throw.
            m_serialPort.notifyOnDataAvailable( true );
            m_serialPort.addEventListener( this );
        }
        catch (final Exception e)
        {
            // Releases a port that was opened before a later step failed; close does nothing while
            // the port is still null.
            this.close( );
            throw new DriverException( "Failed to open comm port", e );
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void close( )
    {
        LOG.info( "Closing comm port" );

        if (m_serialPort != null)
        {
            m_serialPort.close( );
            m_serialIn = null;
            m_serialOut = null;
            m_serialPort = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void resetSiLinkBox( ) throws DriverException,
            InterruptedException
    {
        resetPort( Port.SiLinkBox.value( ) );
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setBootloaderMode( ) throws DriverException,
            InterruptedException
    {
        // A 7-byte frame: the length 5 counts the port, the request id, the bootloader code and
        // the two characters that follow.
        m_outBuffer[ 0 ] = Command.Special.value( );
        m_outBuffer[ 1 ] = 5;
        m_outBuffer[ 2 ] = Port.SiLinkBox.value( );
        m_outBuffer[ 3 ] = getNextRequestId( );
        m_outBuffer[ 4 ] = Special.Bootloader.value( );
        m_outBuffer[ 5 ] = '7';
        m_outBuffer[ 6 ] = 'S';
        this.transaction( );
    }

    /**
     * Resets the given port and waits an amount of time for the port until it
     * is ready again.
     * 
     * @param iPort the port to be reset.
     * @throws DriverException in case of communication error.
     * @throws InterruptedException when the aborted externally.
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SWL_SLEEP_WITH_LOCK_HELD")
    public synchronized void resetPort( final int iPort )
            throws DriverException, InterruptedException
    {
        // The length byte 3 counts the port, the id and the control code, so 5 bytes are sent in
        // total.
        m_outBuffer[ 0 ] = Command.ControlWrite.value( );
        m_outBuffer[ 1 ] = 3;
        m_outBuffer[ 2 ] = (byte) iPort;
        m_outBuffer[ 3 ] = getNextRequestId( );
        m_outBuffer[ 4 ] = Control.Reset.value( );
        this.transaction( );

        // The sleep holds the driver lock, so no other synchronized command runs until it ends; an
        // interrupt cuts the wait short, is logged, and sets the interrupt flag again instead of
        // throwing.
        try
        {
            // heuristic, it seems to take some time to wake up
            Thread.sleep( 1000 );
        }
        catch (final InterruptedException e)
        {
            LOG.log( Level.WARNING,
                    "Interrupted while waiting for wake up on port", e );
            Thread.currentThread( ).interrupt( );
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setWakeUp( final boolean bOn ) throws DriverException,
            InterruptedException
    {
        m_outBuffer[ 0 ] = Command.ControlWrite.value( );
        m_outBuffer[ 1 ] = 4;
        // Always addresses port 1; the length 4 counts the port, the id, the control code and the
        // on/off byte.
        m_outBuffer[ 2 ] = 1;
        m_outBuffer[ 3 ] = getNextRequestId( );
        m_outBuffer[ 4 ] = Control.WakeUp.value( );
        m_outBuffer[ 5 ] = (byte) (bOn ? 1 : 0);
        this.transaction( );
    }

    /** {@inheritDoc} */
    @Override
    public synchronized byte[] getSensorParameter( final int iPort )
            throws DriverException, InterruptedException
    {
        m_outBuffer[ 0 ] = Command.ControlRead.value( );
        m_outBuffer[ 1 ] = 3;
        m_outBuffer[ 2 ] = (byte) iPort;
        m_outBuffer[ 3 ] = getNextRequestId( );
        m_outBuffer[ 4 ] = Control.SensorParameter.value( );
        this.transaction( );

        // The reply payload starts after the 4-byte header and is the length byte minus 2 long;
        // for example, length 10 means a 12-byte frame with 8 payload bytes.
        final byte[] l_response = new byte[ m_inBuffer[ 1 ] - 2 ];
        System.arraycopy( m_inBuffer, 4, l_response, 0, l_response.length );

        return l_response;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void ioLinkTransaction( final int iPort,
            final byte[] request, final byte[] response )
            throws DriverException, InterruptedException
    {
        // The top bit of the first request byte is shifted down to bit 5 of the command, so a
        // request whose first byte has 0x80 set sends 0x16 | 0x20 = 0x36, and otherwise 0x16.
        m_outBuffer[ 0 ] = (byte) (Command.IOLink.value( ) | (request[ 0 ] & 0x80) >> 2);
        // The length counts the port and the request id plus the request, so a 2-byte request
        // gives length 4 and a 6-byte frame.
        m_outBuffer[ 1 ] = (byte) (request.length + 2);
        m_outBuffer[ 2 ] = (byte) iPort;
        m_outBuffer[ 3 ] = getNextRequestId( );
        System.arraycopy( request, 0, m_outBuffer, 4, request.length );
        // After transaction returns, the reply's content length minus 4 payload bytes are copied
        // into response, which must be at least that long or the copy throws.
        this.transaction( );

        /* Response data */
        System.arraycopy( m_inBuffer, 4, response, 0,
                getContentLength( m_inBuffer ) - 4 );
    }

    /**
     * @return a new request id.
     */
    private static synchronized byte getNextRequestId( )
    {
        // Synchronized on the class because the counter is shared by all instances, whereas the
        // other methods lock only their own instance.
        return ++SiLinkDriver.ms_byRequestId;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void serialEvent( final SerialPortEvent e )
    {
        LOG.finest( "Serial event received" );

        // notify runs under this object's lock, which transaction has released inside wait, and
        // wakes the thread waiting there; other event types are ignored.
        if (e.getEventType( ) == SerialPortEvent.DATA_AVAILABLE)
        {
            notify( ); // Wake up raw transaction
        }
    }

    /** {@inheritDoc} */
    @Override
    public void addCommunicationListener( final IDriverCommunicationListener listener )
    {
        m_listeners.add( listener );
    }

    /** {@inheritDoc} */
    @Override
    public boolean removeCommunicationListener( final IDriverCommunicationListener listener )
    {
        return m_listeners.remove( listener );
    }

    /** Writes the data as is to the serial port, without framing or request ID. */
    @Override
    public synchronized void sendRawData( final ByteBuffer data ) throws IOException
    {
        // Copied into an array of exactly the data's size so that only those bytes are written; no
        // framing is added and no reply is awaited.
        final byte[] l_tmp = new byte[ data.getSize( ) ];
        data.copyInto( l_tmp, 0, 0, data.getSize( ) );
        m_serialOut.write( l_tmp );
        m_serialOut.flush( );
        for (IDriverCommunicationListener l_listener : m_listeners)
        {
            // Listeners are told only after the write and flush succeed; a failed write throws
            // before any listener is called.
            l_listener.dataSent( ContentType.DATA, data );
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Private

    private static final int getContentLength( final byte[] buffer )
    {
        // The frame size is the length byte plus the command and length bytes themselves; because
        // the byte is signed, only lengths up to 127 give a positive size.
        return buffer[ 1 ] + 2;
    }

    private synchronized void transaction( ) throws DriverException,
            InterruptedException
    {
        LOG.finer( "Comm port raw transaction" );
        if (LOG.isLoggable( Level.FINEST ))
        {
            LOG.finest( "O:"
                    + SiLinkUtil.byteArrayToHexString( m_outBuffer, 0,
                            getContentLength( m_outBuffer ) ) );
        }
        try
        {
            /* Check if there are any bytes available. */
            if (m_serialIn.available( ) > 0)
            {
                // Bytes left over from an earlier reply are discarded so they can't be taken as
                // the start of this reply.
                final int l_iAvailable = m_serialIn.available( );
                LOG.finer( "Skipping " + l_iAvailable + " bytes" );
                m_serialIn.skip( l_iAvailable );
            }

            /* Send buffer */
            m_serialOut.write( m_outBuffer, 0, getContentLength( m_outBuffer ) );
            m_serialOut.flush( );

            /* Read answer. */
            final long l_lStart = System.currentTimeMillis( );
            // At first only the command and length bytes are awaited; once both are in, the full
            // frame size from the length byte replaces this value.
            int l_iExpected = 2;
            int l_iRead = 0;
            while (l_iRead < l_iExpected)
            {
                // wait releases the lock so serialEvent can call notify; it also returns on its
                // own after the timeout when no data arrives.
                wait( READ_TIMEOUT );

                // The deadline runs from one start point, not per pass, so the whole reply must
                // arrive within READ_TIMEOUT; it is checked before reading, so bytes that arrive
                // after the deadline are not read.
                if (System.currentTimeMillis( ) - l_lStart >= READ_TIMEOUT)
                {
                    throw new DriverException( "Timeout while reading from stream." );
                }
                // Reads only what is available now, so a reply may take several passes; with
                // nothing available the requested length is 0 and nothing is read.
                l_iRead += m_serialIn.read( m_inBuffer, l_iRead,
                        m_serialIn.available( ) );
                if (l_iExpected == 2 && l_iRead >= l_iExpected)
                {
                    l_iExpected = getContentLength( m_inBuffer );
                }
            }
        }
        catch (final IOException ie)
        {
            throw new DriverException( "Error while communicating with comm port.",
                    ie );
        }
        catch (final InterruptedException ie)
        {
            throw ie;
        }

        // Handle answer errors
        if ((m_inBuffer[ 0 ] & (byte) 0x40) > 0)
        {
            // Bit 6 of the reply's command byte marks an error; the message takes its code from
            // bytes 4 and 5.
            throw new DriverException( "SiLink Box returned error: "
                    + this.getSiLinkErrorString( ) );
        }
        // The device echoes the request id in byte 3; a reply carrying any other id is rejected.
        if (m_inBuffer[ 3 ] != m_outBuffer[ 3 ])
        {
            throw new DriverException( "The response ID does not match the request ID." );
        }
        if (LOG.isLoggable( Level.FINEST ))
        {
            LOG.finest( "I:"
                    + SiLinkUtil.byteArrayToHexString( m_inBuffer, 0,
                            getContentLength( m_inBuffer ) ) );
        }
    }

    private String getSiLinkErrorString( )
    {
        final StringBuffer l_sbText = new StringBuffer( 64 );

        // The error code is bytes 4 and 5, high byte first, each masked to avoid sign extension;
        // for example, 0x00 0x82 gives 0x82 and the text "(0x82) No sensor connected".
        final int l_iError = (m_inBuffer[ /* offset */4 ] & 0xFF) << 8
                | m_inBuffer[ /* offset */5 ] & 0xFF;
        l_sbText.append( "(0x" );
        l_sbText.append( Integer.toHexString( l_iError ) );
        l_sbText.append( ") " );
        l_sbText.append( SiLinkError.textOf( l_iError ) );

        return l_sbText.toString( );
    }

    // ////////////////////////////////////////////////////////////////////////
    // Private types

    private enum Command
    {
        /**
         * Command codes for the first frame byte; the read and write control codes differ only in
         * bit 5 (0x20).
         */
        ControlRead((byte) 0x33), ControlWrite((byte) 0x13), IOLink(
                (byte) 0x16), Special((byte) 0x17);

        private byte m_byValue;

        Command( final byte byValue )
        {
            m_byValue = byValue;
        }

        byte value( )
        {
            return m_byValue;
        }
    }

    private enum Control
    {
        Reset((byte) 0x00), Power((byte) 0x01), WakeUp((byte) 0x81), SensorParameter(
                (byte) 0x83);

        private byte m_byValue;

        Control( final byte byValue )
        {
            m_byValue = byValue;
        }

        byte value( )
        {
            return m_byValue;
        }
    }

    private enum Special
    {
        Bootloader((byte) 0x01);

        private byte m_byValue;

        Special( final byte byValue )
        {
            m_byValue = byValue;
        }

        byte value( )
        {
            return m_byValue;
        }
    }

    private enum Port
    {
        SiLinkBox((byte) 0x00);

        private byte m_byValue;

        Port( final byte byValue )
        {
            m_byValue = byValue;
        }

        byte value( )
        {
            return m_byValue;
        }
    }

    private enum SiLinkError
    {
        Command(0x01, "Unknown command"),
        Parameter(0x02, "Wrong number of parameters"),
        Password(0x03, "Wrong password"),
        Protocol(0x04, "SiLink protocol bit not set"),
        Communication(0x81, "Communication error, Sensor does not respond"),
        NotConnected(0x82, "No sensor connected"),
        Port(0x83, "Port does not exist"),
        NoService(0x84, "Wrong data channel/Illegal parameter access");

        /**
         * Filled in the static block because enum constants are created before static fields, so
         * the constructors can't add to it.
         */
        private final static Map<Integer, SiLinkError> TEXT_BY_ERROR = new HashMap<Integer, SiLinkError>( );

        static
        {
            for (final SiLinkError e : SiLinkError.values( ))
            {
                TEXT_BY_ERROR.put( e.value( ), e );
            }
        }

        private final int m_iValue;
        private final String m_strText;

        SiLinkError( final int iValue, final String strText )
        {
            m_iValue = iValue;
            m_strText = strText;
        }

        String text( )
        {
            return m_strText;
        }

        int value( )
        {
            return m_iValue;
        }

        /**
         * Any code missing from the table, including 0, gives "Unknown error".
         */
        static String textOf( final int iValue )
        {
            final SiLinkError l_error = TEXT_BY_ERROR.get( iValue );
            return l_error == null ? "Unknown error" : l_error.text( );
        }
    }
}
