package de.galrivio.sopas.utils;

/**
 * This class implements a simple timeout monitor.
 * A client of this monitor should do the following:
 * <OL>
 * <LI> a task is started (or a thread) and the <code>start</code> method is called.
 * <LI> when the task is done the client calls <code>stop</code>.
 * <LI> at the defined interval active clients test the state with <code>getState</code>.
 * </OL>
 */
public class TimeoutMonitor implements ITimeoutMonitor {
    /**
     * The timeout delay in milliseconds.
     */
    protected long timeout;
    
    /**
     * The time when the client called <code>start</code>.
     */
    protected long startTime;
    
    /**
     * Create a new timeout monitor using the given timeout period in milliseconds.
     * @param timeoutMs the time out period in milliseconds
     */
    public TimeoutMonitor(int timeoutMs) {
        // The int value is widened to long. The monitor starts in the stopped state.
        timeout  = timeoutMs;
        stop();
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.utils.ITimeoutMonitor#start()
     */
    public void start() {
        startTime = System.currentTimeMillis();
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.utils.ITimeoutMonitor#stop()
     */
    public void stop() {
        // -1 marks the stopped state that getState checks for.
        startTime = -1;
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.utils.ITimeoutMonitor#getState()
     */
    public int getState() {
        // The result is 0 when stopped, 1 while running and 2 after the timeout.
        if (startTime == -1) {
            // stopped
            return 0;
        } else {
            // Copies startTime to a local so the test uses a single reading of it.
            long start = startTime;
            
            long current = System.currentTimeMillis();
            // The comparison is strict, so exactly timeout ms still counts as running. With
            // timeout 100 and start 1000, the state becomes timed out at 1101.
            if (start + timeout < current) {
                // timed out
                return 2;
            } else {
                // running
                return 1;
            }
        }
    }
}
