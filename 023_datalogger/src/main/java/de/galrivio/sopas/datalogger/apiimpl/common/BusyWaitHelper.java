/*
 * Waits a given span on a private monitor in slices and calls the subclass's progress hook after
 * each slice. Another thread can cut the wait short with interruptWaiting, and because that flag
 * is never cleared, every later waitFor call returns at once.
 */
package de.galrivio.sopas.datalogger.apiimpl.common;

public abstract class BusyWaitHelper
{
    
    private final Object m_waitMonitor;
    
    private final int m_timeSlice;
    private final int m_threshold;
    
    private volatile boolean m_stopWaiting;
    
    public BusyWaitHelper()
    {
        this( 500, 1000 );
    }
    
    public BusyWaitHelper( final int timeSlice, final int threshold )
    {
        m_waitMonitor = new Object();
        
        m_timeSlice = timeSlice;
        m_threshold = threshold;
        
        m_stopWaiting = false;
    }
    
    private void internalWait( final long delay ) throws InterruptedException
    {
        synchronized( m_waitMonitor )
        {
            m_waitMonitor.wait( delay );
        }
    }
    
    protected abstract void progress( final long elapsed );
    
    public void waitFor( final long delay, final long progressOffset ) throws InterruptedException
    {
        long l_remainder = delay;
        while( m_stopWaiting == false && l_remainder > 0 )
        {
            // Spans of at least the threshold are waited in slices, and shorter spans in one go.
            // With the defaults of 500 and 1000 and a delay of 2300, the waits are 500, 500, 500
            // and then 800, and progress reports 500, 1000 and 1500 plus the offset. Time spent
            // inside progress is also taken off the remainder.
            if( l_remainder >= m_threshold )
            {
                internalWait( m_timeSlice );
                l_remainder -= m_timeSlice;
                final long l_callStart = System.currentTimeMillis();
                progress( delay - l_remainder + progressOffset );
                l_remainder -= System.currentTimeMillis() - l_callStart;
            }
            else
            {
                internalWait( l_remainder );
                l_remainder = 0;
            }
        }
    }
    
    public void interruptWaiting()
    {
        synchronized( m_waitMonitor )
        {
            m_stopWaiting = true;
            m_waitMonitor.notifyAll();
        }
    }
}
