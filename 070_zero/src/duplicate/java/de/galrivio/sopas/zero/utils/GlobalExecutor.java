/*
 * Runs tasks on thread pools kept per calling thread: the first call from a thread lazily creates
 * that thread's own pair of pools, one with ordinary threads and one with daemon threads. Every
 * method here acts only on the calling thread's pool, so a shutdown from one thread leaves other
 * threads' pools running.
 */
package de.galrivio.sopas.zero.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class GlobalExecutor
{
  /**
   * Four threads per processor, e.g. 32 on eight processors, used as both core and maximum size.
   */
  static final int NUM_THREADS = 4 * Runtime.getRuntime().availableProcessors();
  static final long THREAD_TIMEOUT = 10 * 1000L; // in milliseconds

  private final static class ExecutorThreadLocal extends ThreadLocal<ThreadPoolExecutor>
  {
    private final boolean m_daemonThreads;

    ExecutorThreadLocal(boolean daemonThreads)
    {
      m_daemonThreads = daemonThreads;
    }

    @Override
    protected ThreadPoolExecutor initialValue()
    {
      // With core equal to maximum and an unbounded queue, the pool never grows past NUM_THREADS;
      // extra tasks wait in the queue.
      ThreadPoolExecutor l_executor = new ThreadPoolExecutor(NUM_THREADS, NUM_THREADS,
          THREAD_TIMEOUT, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<Runnable>(),
          new ThreadFactory()
          {

            private AtomicInteger m_count = new AtomicInteger();

            public Thread newThread(Runnable r)
            {
              // initialValue runs on the calling thread, so names carry its name plus a per-pool
              // counter, e.g. "GE-main-3".
              Thread l_thread = new Thread(r,
                  "GE-" + Thread.currentThread().getName() + "-" + m_count.incrementAndGet());
              l_thread.setDaemon(m_daemonThreads);

              return l_thread;
            }
          });
      // Even core threads end after THREAD_TIMEOUT idle, so an unused pool holds no threads.
      l_executor.allowCoreThreadTimeOut(true);

      return l_executor;
    }
  };

  private static final ThreadLocal<ThreadPoolExecutor> EXECUTORS = new ExecutorThreadLocal(false);
  private static final ThreadLocal<ThreadPoolExecutor> DAEMON_EXECUTORS = new ExecutorThreadLocal(true);

  private GlobalExecutor()
  {

  }

  public static <T> Future<T> submit(Callable<T> r)
  {
    return EXECUTORS.get().submit(r);
  }

  public static <T> Future<T> submitAsDaemon(Callable<T> r)
  {
    return DAEMON_EXECUTORS.get().submit(r);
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

  public static Future<?> submit(Runnable r)
  {
    return EXECUTORS.get().submit(r);
  }

  public static Future<?> submitAsDaemon(Runnable r)
  {
    return DAEMON_EXECUTORS.get().submit(r);
  }

  /**
   * Once shut down, later submissions from this thread are rejected by the executor.
   */
  public static void shutdown()
  {
    EXECUTORS.get().shutdown();
  }

  public static void shutdownDaemons()
  {
    DAEMON_EXECUTORS.get().shutdown();
  }
}
