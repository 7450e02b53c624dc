package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.ServicePDU;
import de.galrivio.iolink.communication.silink.driver.DriverException;
import de.galrivio.iolink.communication.silink.driver.IDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for frame handlers to allow simpler access to the elements of the
 * specific frames.
 * 
 */
abstract class AbstractFrameHandler implements IFrameHandler
{
    private static final Logger LOG = Logger
            .getLogger( AbstractFrameHandler.class.getName( ) );

    static final long BUSY_TIMEOUT = 3000L;

    // byte[ 0] bit[ 7] RW
    static final byte CMD_WRITE = (byte) 0x00;

    static final byte CMD_READ = (byte) 0x80;

    // byte[ 0] bit[6-5] CHANNEL
    static final byte CMD_CHANNEL_PROCESS = (byte) 0x00;

    static final byte CMD_CHANNEL_PARAMETER = (byte) 0x20;

    static final byte CMD_CHANNEL_DIAGNOSIS = (byte) 0x40;

    static final byte CMD_CHANNEL_SPDU = (byte) 0x60;

    // byte[ 0] bit[4-0] ADDRESS FOR PROCESS
    // byte[ 0] bit[4] MUST BE 1 IF NEXT BYTE IS FOR PARAMETER OR DIAGNOSIS
    // byte[ 0] bit[3-0] ADDRESS FOR PROCESS
    // byte[ 0] special value for flow-control, see Process command.
    static final byte FLOWCTRL_IDLE = (byte) 0x11;

    // byte[ 0] bit[7-6] TYPE
    static final byte FRAME_TYPE_0 = (byte) 0x00;

    static final byte FRAME_TYPE_1 = (byte) 0x40;

    static final byte FRAME_TYPE_2 = (byte) 0x80;

    static final byte SLAVE_BUSY = 0x01;

    static final byte SPDU_LENGTH_INDIRECT = 0x01;

    private final IDriver m_driver;

    /**
     * Plain list without locking. Listeners run on the thread that fires: the worker at cycle
     * start, the stopCycle caller at stop, the transferring thread for events.
     */
    private final List<IFrameHandlerListener> m_listener = new ArrayList<IFrameHandlerListener>( );

    /**
     * Successful transfers since the last getAndResetTransferCount.
     */
    private long m_lTransferCount;

    /**
     * Volatile because the worker reads it while other threads set it; zero or less means no pause
     * between cycles.
     */
    private volatile int m_cycleDelay = 100;

    /**
     * Non-null from startCycle until a completed stopCycle, even after doCycle has returned;
     * isCycleRunning reports only this.
     */
    private Thread m_worker;

    /**
     * Create a new instance of the {@link AbstractFrameHandler}.
     * 
     * @param driver the driver to be used.
     */
    AbstractFrameHandler( final IDriver driver )
    {
        m_driver = driver;
    }

    /**
     * The actual cyclic IO-Link protocol transaction.
     * 
     * @throws InterruptedException in case of interrupted sleep.
     * @throws UnsupportedOperationException otherwise.
     */
    void doCycle( ) throws FrameHandlerException, InterruptedException
    {
        // Subclasses that run a cycle override this; otherwise the worker logs the exception as a
        // failure and ends.
        throw new UnsupportedOperationException( "This frame does not support this method." );
    }

    /**
     * Pauses the cycle for the current cycle delay, if it is positive.
     * 
     * @throws InterruptedException when the sleep of the frame handler is
     * interrupted.
     */
    void interruptCycle( ) throws InterruptedException
    {
        // Read once so the check and the sleep use the same value even if setCycleDelay runs
        // meanwhile.
        final int l_currentCycleDelay = m_cycleDelay;
        if (l_currentCycleDelay > 0)
        {
            Thread.sleep( l_currentCycleDelay );
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getCycleDelay( )
    {
        return m_cycleDelay;
    }

    /** {@inheritDoc} */
    @Override
    public void setCycleDelay( final int cycleDelay )
    {
        m_cycleDelay = cycleDelay;
    }

    /** {@inheritDoc} */
    @Override
    public void addListener( final IFrameHandlerListener fhl )
    {
        m_listener.add( fhl );
    }

    /** {@inheritDoc} */
    @Override
    public void removeListener( final IFrameHandlerListener fhl )
    {
        m_listener.remove( fhl );
    }

    /**
     * Fire a cycle running changed event to all listening objects.
     */
    void fireCycleRunningChanged( )
    {
        for (final IFrameHandlerListener l : m_listener)
        {
            l.onCycleStateChanged( );
        }
    }

    /**
     * Fire new process input data to all listening objects.
     */
    void fireNewProcessIn( )
    {
        for (final IFrameHandlerListener l : m_listener)
        {
            l.onNewProcessIn( );
        }
    }

    /**
     * Fire an event available notification to all listening objects.
     */
    void fireEventAvailable( )
    {
        for (final IFrameHandlerListener l : m_listener)
        {
            l.onEventAvailable( );
        }
    }

    /** {@inheritDoc} */
    @Override
    public void getProcessIn( final byte[] buffer ) throws FrameHandlerException
    {
        throw new UnsupportedOperationException( "This frame does not support this method." );
    }

    /** {@inheritDoc} */
    @Override
    public int getProcessInLength( )
    {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public int getProcessOutLength( )
    {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCycleRunning( )
    {
        return m_worker != null;
    }

    /** {@inheritDoc} */
    @Override
    public void setProcessOut( final byte[] buffer )
            throws FrameHandlerException
    {
        throw new UnsupportedOperationException( "This frame does not support this method." );
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void startCycle( ) throws FrameHandlerException
    {
        // m_worker is set before start, so listeners notified from run already see isCycleRunning
        // true.
        m_worker = new Thread( getClass( ).getSimpleName( ) + "-Worker" )
        {
            @Override
            public void run( )
            {
                try
                {
                    fireCycleRunningChanged( );
                    LOG.info( "Starting frame handler cycle." );
                    AbstractFrameHandler.this.doCycle( );
                }
                catch (final InterruptedException e)
                {
                    LOG.log( Level.INFO, "The method: \"doCycle(...)\" was interrupted." );
                }
                catch (final Exception de)
                {
                    LOG.log( Level.WARNING, "Failure during transaction.", de );
                }
            } // eo run
        };
        // Daemon, so a running cycle does not keep the JVM alive.
        m_worker.setDaemon( true );
        m_worker.start( );
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void stopCycle( ) throws FrameHandlerException
    {
        // Only valid after startCycle; with no worker this throws NullPointerException. join
        // blocks until doCycle reacts to the interrupt.
        m_worker.interrupt( );
        try
        {
            m_worker.join( );
            // Cleared before the event so listeners see isCycleRunning false; if join is
            // interrupted the worker stays recorded and no event fires.
            m_worker = null;
            fireCycleRunningChanged( );
        }
        catch (final InterruptedException ie)
        {
            throw new FrameHandlerException( "Failed to stop worker thread", ie );
        }
        LOG.info( "Frame handler cycle stopped." );
    }

    /** {@inheritDoc} */
    @Override
    public final byte[] transferSPDU( final byte[] spdu )
            throws FrameHandlerException, InterruptedException
    {
        final ServicePDU l_request = new ServicePDU( spdu );
        final ServicePDU l_response = this.transferSPDU( l_request );

        return l_response.getFrameBytes( );
    }

    /**
     * {@inheritDoc}
     * 
     * @see #readParameters()
     */
    @Override
    public final ServicePDU transferSPDU( final ServicePDU spdu )
            throws FrameHandlerException, InterruptedException
    {
        // Indices 0 and 1 are answered locally from the 32 direct parameters, 16 bytes each (0 to
        // 15, then 16 to 31); each call performs all 32 single reads. Any other index goes to the
        // slave.
        final int l_iIndex = spdu.getIndex( );
        switch (l_iIndex)
        {
            case 0x00:
            {
                final byte[] l_parameters = this.readParameters( );
                final byte[] l_response = Arrays.copyOf( l_parameters, 16 );
                return new ServicePDU( 0x0D, 0x00, (byte) 0x00, l_response );
            }
            case 0x01:
            {
                final byte[] l_parameters = this.readParameters( );
                final byte[] l_response = Arrays.copyOfRange( l_parameters,
                        16, 32 );
                return new ServicePDU( 0x0D, 0x00, (byte) 0x00, l_response );
            }
            default:
            {
                final byte[] l_spdu = spdu.getFrameBytes( );
                final byte[] l_response = this.transferSlaveSPDU( l_spdu );
                return new ServicePDU( l_response );
            }
        }
    }

    /**
     * Transfer the slave SPDU to the slave device. Beware
     * that this is just a part of the actual SPDU, not the entire SPDU raw
     * transfer. Care about the "surrounding part" of the SPDU is taken in the
     * "master" method {@link #transferSPDU(ServicePDU)}.
     * 
     * @param slaveSpdu the slave SPDU.
     * @return the response of the slave.
     */
    protected abstract byte[] transferSlaveSPDU( final byte[] slaveSpdu )
            throws FrameHandlerException, InterruptedException;

    /** {@inheritDoc} * @see #readParameter(byte) for all parameters. */
    @Override
    public final byte[] readParameters( ) throws FrameHandlerException,
            InterruptedException
    {
        final byte[] l_parameters = new byte[ 32 ];
        // A byte counter suffices since the loop ends at 31.
        for (byte i = 0x00; i < l_parameters.length; ++i)
        {
            l_parameters[ i ] = this.readParameter( i );
        }
        return l_parameters;
    }

    /** {@inheritDoc} */
    @Override
    public byte readParameter( final byte byAddress )
            throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException( "This frame does not support this method." );
    }

    /** {@inheritDoc} */
    @Override
    public byte[] readDiagnosis( final byte byAddress )
            throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException( "This frame does not support this method." );
    }

    /** {@inheritDoc} */
    @Override
    public void writeParameter( final byte byAddress, final byte byData )
            throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException( "This frame does not support this method." );
    }

    /** {@inheritDoc} */
    @Override
    public void writeDiagnosis( final byte byAddress, final byte byData )
            throws FrameHandlerException, InterruptedException
    {
        throw new UnsupportedOperationException( "This frame does not support this method." );
    }

    /**
     * @param millis the time in milliseconds.
     */
    static void safelySleep( final long millis )
    {
        try
        {
            Thread.sleep( millis );
        }
        catch (final InterruptedException ie)
        {
            // The interrupt flag is not restored, so callers cannot tell the sleep was cut short.
            LOG.log( Level.WARNING, "Interrupted while sleeping.", ie );
        }
    }

    /**
     * @return the transfer count since the last call.
     */
    @Override
    public long getAndResetTransferCount( )
    {
        final long l_lCount = m_lTransferCount;

        m_lTransferCount = 0;

        return l_lCount;
    }

    /**
     * Do a transfer to device.
     * 
     * @param request the request.
     * @param response the response.
     */
    public void doTransfer( final byte[] request, final byte[] response )
            throws FrameHandlerException, InterruptedException
    {
        doTransfer( request, response, 1 );
    }

    /**
     * Do a transfer to device.
     * 
     * @param request the request.
     * @param response the response.
     * @param maxTries the number of maxTries.
     * @throws InterruptedException if interrupted.
     */
    public synchronized void doTransfer( final byte[] request,
            final byte[] response, final int maxTries )
            throws FrameHandlerException, InterruptedException
    {
        // The checksum overwrites the lower six bits of request[1], so a request needs at least
        // two bytes and only the top two bits of byte 1 carry data. Requests always go to port 1.
        setChecksum( request );
        try
        {
            m_driver.ioLinkTransaction( 1, request, response );
        }
        catch (final DriverException de)
        {
            throw new FrameHandlerException( "Failed to transfer request.", de );
        }
        if (!checkResponse( response ))
        {
            throw new FrameHandlerException( "Checksum mismatch in response.", null );
        }

        // In the last response byte, bit 7 is the event flag and bits 0 to 5 the checksum.
        final boolean l_eventFlag = (response[ response.length - 1 ] & 0x80) != 0;
        if (l_eventFlag)
        {
            this.fireEventAvailable( );
        }

        // Only reached when the driver call succeeded.
        ++m_lTransferCount;
    }

    /**
     * Reset the communication by reading a parameter from the device; any
     * failure is ignored.
     */
    public void resetCommunication( ) throws InterruptedException
    {
        try
        {
            LOG.info( "Reset Commmunication" );
            LOG.info( "Ignore problems here and hope for a communication reset by the device." );

            // 0x80 | 0x20 | 0x01 = 0xA1, a read of parameter address 1; doTransfer fills byte 1
            // with the checksum 0x30, sending 0xA1 0x30.
            final byte[] l_readRequest =
                new byte[] { (byte) (CMD_READ | CMD_CHANNEL_PARAMETER | 0x01),
                        0x00 };
            final byte[] l_readResponse = new byte[ 2 ];

            // Only FrameHandlerException is swallowed; an interrupt still propagates.
            this.doTransfer( l_readRequest, l_readResponse );
        }
        catch (final FrameHandlerException e)
        {
            /* ignored */
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Static protocol helpers

    /**
     * @param frame the process frame.
     * @param iAddress process img address.
     */
    static void setProcessFlowControl( final byte[] frame, final int iAddress )
    {
        // Keeps bits 7 to 5 (read flag and channel) and replaces bits 4 to 0 with the low four
        // address bits, leaving bit 4 clear. 0xA7 with address 3 gives 0xA3.
        frame[ 0 ] &= 0xE0;
        frame[ 0 ] |= iAddress & 0x0F;
    }

    /**
     * @param frame the param frame.
     * @param iAddress parameter address.
     */
    static void setParamFlowControl( final byte[] frame, final int iAddress )
    {
        frame[ 0 ] &= 0xE0;
        // Address 0 is sent as bit 4 set with low bits 0, e.g. 0xA0 becomes 0xB0; other addresses
        // keep only their low four bits, so 17 is sent as 1.
        if (iAddress == 0)
        {
            frame[ 0 ] |= (byte) 0x10;
        }
        else
        {
            frame[ 0 ] |= iAddress & 0x0F;
        }
    }

    /**
     * @param frame the frame to be checked.
     * @return true if check is ok, otherwise false
     */
    public static boolean checkResponse( final byte[] frame )
        throws FrameHandlerException
    {
        boolean l_result = true;

        // The last byte is the check byte: only its top two bits enter the XOR, and only its lower
        // six bits are compared. The frame must not be empty. A mismatch returns false; the body
        // never throws.
        final byte l_expChecksum = (byte) (createChecksum( frame,
                frame.length - 1 ) & 0x3F);
        if (l_expChecksum != (byte) (frame[ frame.length - 1 ] & 0x3F))
        {
            l_result = false;
        }

        return l_result;
    }

    /**
     * @param frame the frame.
     */
    private static void setChecksum( final byte[] frame )
    {
        // createChecksum returns bits 0 to 5 only, so the OR leaves the top two bits of frame[1]
        // intact.
        frame[ 1 ] = (byte) ((frame[ 1 ] & 0xC0) | createChecksum( frame, 1 ));
    }

    /**
     * @param frame the frame.
     * @param iCheckIndex index of check byte, -1 for no check byte.
     * @return the created checksum.
     */
    private static byte createChecksum( final byte[] frame,
            final int iCheckIndex )
    {
        // XOR over all bytes, seeded with 0x52
        byte l_check8 = 0x52;
        // With iCheckIndex -1 no index matches and every byte is taken whole.
        for (int i = 0; i < frame.length; ++i)
        {
            if (i == iCheckIndex)
            {
                // only the two upper bits of the check byte are data
                l_check8 ^= (frame[ i ] & 0xC0);
            }
            else
            {
                l_check8 ^= frame[ i ];
            }
        }

        // XOR each bit with its left neighbour
        byte l_check7 = (byte) (l_check8 ^ (l_check8 >> 1));

        // Collect the even bits into bits 0-3
        byte l_check4 = (byte) ((l_check7 & 0x01) | (l_check7 >> 1 & 0x02)
                | (l_check7 >> 2 & 0x04) | (l_check7 >> 3 & 0x08));

        // Parity bits placed in bits 4-5
        byte l_check2 = (byte) ((l_check8 << 4) ^ (l_check8 << 2) ^ l_check8
                ^ (l_check8 >> 2));
        // Bit 4 is the parity of bits 0, 2, 4, 6 of l_check8 and bit 5 that of bits 1, 3, 5, 7;
        // sign extension from >> only reaches bits above 5. For 0xA1 0x00 with check index 1,
        // l_check8 is 0x52 ^ 0xA1 = 0xF3, l_check4 is 0 and l_check2 is 0x30, so the checksum is
        // 0x30.
        l_check2 = (byte) (l_check2 & 0x30);

        // Combine to number 6 bits in length
        return (byte) (l_check2 | l_check4);
    }

    // ////////////////////////////////////////////////////////////////////////
}
