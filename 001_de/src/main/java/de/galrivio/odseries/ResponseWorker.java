/*
 * Runs queued Runnables one at a time, in the order they were enqueued, on a single named thread.
 * enqueue adds a task under this object's lock and wakes run. run waits while the queue is empty,
 * takes the head, runs it outside the lock, then signals m_waitForCompletionSync.
 */
package de.galrivio.odseries;

import de.galrivio.sopas.utils.SafeSync;

import org.apache.commons.collections.UnboundedFifoBuffer;

public final class ResponseWorker extends Thread
{
    /**
     * The buffer is not synchronized itself, so every access happens inside synchronized(this).
     */
    private final UnboundedFifoBuffer m_queue = new UnboundedFifoBuffer();
    private final SafeSync m_waitForCompletionSync = new SafeSync();
    
    public ResponseWorker()
    {
        super(ResponseWorker.class.getName());
    }
    
    public void enqueue(Runnable runnable)
    {
        synchronized(this)
        {
            m_queue.add(runnable);
            notify();
        }
    }
    
    @Override
    public void run()
    {
        while(!isInterrupted())
        {
            try
            {
                final Runnable l_runnable;
                synchronized(this)
                {
                    // A loop rather than an if, so a wakeup that finds the queue empty waits
                    // again.
                    while(m_queue.isEmpty())
                    {
                        wait();
                    }
                    l_runnable = (Runnable)m_queue.remove();
                }
                l_runnable.run();
                synchronized(m_waitForCompletionSync)
                {
                    m_waitForCompletionSync.safeNotify();
                }            
            }
            catch(InterruptedException ie)
            {
                // Interruption during wait ends the thread, and any tasks still queued are not
                // run.
                return;
            }
            catch(Exception ex)
            {
                // A task's exception is printed and the loop continues with the next task.
                ex.printStackTrace();
            }
        }
    }
}
