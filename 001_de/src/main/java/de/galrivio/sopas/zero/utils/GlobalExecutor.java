/*
 * Runs tasks on thread pools kept separately for each calling thread: the first call from a thread
 * lazily creates that thread's pool, one for non-daemon workers and one for daemon workers. Each
 * pool has a fixed size and an unbounded queue. Its idle threads end after the timeout. Every
 * query and shutdown reaches only the calling thread's own pool.
 */
package de.galrivio.sopas.zero.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class to execute tasks in thread pools which are kept per calling thread.
 */
public final class GlobalExecutor
{

    static final class ExecutorThreadLocal extends ThreadLocal<ThreadPoolExecutor>
    {

        final boolean m_daemonThreads;

        ExecutorThreadLocal(boolean daemonThreads)
        {
            m_daemonThreads = daemonThreads;
        }

        @Override
        protected ThreadPoolExecutor initialValue()
        {
            // Core and max size are equal, so the pool never grows past NUM_THREADS; with the
            // unbounded queue, any further tasks wait instead of being rejected.
            ThreadPoolExecutor l_executor = new ThreadPoolExecutor(NUM_THREADS, //Core pool size
                    NUM_THREADS, //Max. pool size
                    THREAD_TIMEOUT, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
                    {

                        private AtomicInteger m_count = new AtomicInteger();

                        public Thread newThread(Runnable r)
                        {
                            // Names look like "GE-main-3": the name of the thread that causes
                            // creation, then a per-pool counter.
                            Thread l_thread = new Thread(r, new StringBuilder("GE-").append(Thread.currentThread().getName()).append(
                                    "-").append(m_count.incrementAndGet()).toString());
                            l_thread.setDaemon(m_daemonThreads);
                            return l_thread;
                        }
                    });
            // Lets even core threads end after THREAD_TIMEOUT idle, so a pool left unused holds no
            // threads.
            l_executor.allowCoreThreadTimeOut(true);
            return l_executor;

        }
    }

    /**
     * With 8 available processors each pool holds up to 32 threads.
     */
    static final int NUM_THREADS = 4 * Runtime.getRuntime().availableProcessors();

    /**
     * Idle timeout in milliseconds, i.e. 10 seconds.
     */
    static final long THREAD_TIMEOUT = 10000L;

    private static final ThreadLocal<ThreadPoolExecutor> EXECUTORS = new ExecutorThreadLocal(false);

    private static final ThreadLocal<ThreadPoolExecutor> DAEMON_EXECUTORS = new ExecutorThreadLocal(true);

    private GlobalExecutor()
    {

    }

    public static <T> Future<T> submit(Callable<T> task)
    {
        return EXECUTORS.get().submit(task);
    }

    public static <T> Future<T> submitAsDaemon(Callable<T> task)
    {
        return DAEMON_EXECUTORS.get().submit(task);
    }

    public static void execute(Runnable command)
    {
        EXECUTORS.get().execute(command);
    }

    public static void executeAsDaemon(Runnable command)
    {
        DAEMON_EXECUTORS.get().execute(command);
    }
    
    public static int getPoolSize()
    {
        return EXECUTORS.get().getPoolSize();
    }
    
    public static int getDaemonPoolSize()
    {
        return DAEMON_EXECUTORS.get().getPoolSize();
    }
    
    public static int getQueueSize()
    {
        return EXECUTORS.get().getQueue().size();
    }
    
    public static int getDaemonQueueSize()
    {
        return DAEMON_EXECUTORS.get().getQueue().size();
    }

    public static Future<?> submit(Runnable task)
    {
        return EXECUTORS.get().submit(task);
    }

    public static Future<?> submitAsDaemon(Runnable task)
    {
        return DAEMON_EXECUTORS.get().submit(task);
    }
    
    /**
     * Queued tasks still run; after this, the same thread's later submits reach this shut-down
     * pool and are rejected.
     */
    public static void shutdown(){
        EXECUTORS.get().shutdown();
    }
    
    public static void shutdownDaemons(){
        DAEMON_EXECUTORS.get().shutdown();
    }

}
