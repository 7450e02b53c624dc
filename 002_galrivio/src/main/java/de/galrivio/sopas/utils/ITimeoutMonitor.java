package de.galrivio.sopas.utils;

/**
 * The interface to a generic timeout monitor. This monitor can be started for
 * an arbitary (user defined) amount of time. If the time is exceeded the monitor
 * will change its state to expired.
 *
 */
public interface ITimeoutMonitor {
            // ------------------------------------------------------------------------
            // C O N S T A N T S  /  S T A T I C S
            // ------------------------------------------------------------------------
            /** The monitor is currently stopped. */
            public static final int STATE_STOPPED = 0;
            /** The monitor is currently started. */
            public static final int STATE_RUNNING = 1;
            /** The monitor expired. */
            public static final int STATE_EXPIRED = 2;

            /**
             * Starts the TimeoutMonitor
             */
            public void start();

            /**
             * Stops the TimeoutMonitor
             */
            public void stop();

            /**
             * Generic method for getting the current state of the TimeoutMonitor.
             *
             * @return One of the STATE_* constants (stopped, running, expired)
             */
            public int getState();
}
