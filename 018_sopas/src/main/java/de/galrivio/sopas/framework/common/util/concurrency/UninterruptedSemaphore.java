/*
 * Semaphore whose acquire methods keep waiting through interrupts instead of throwing
 * InterruptedException. An interrupt during the untimed acquire simply restarts the wait. The
 * timed acquire returns on success or throws TimeoutException.
 */
package de.galrivio.sopas.framework.common.util.concurrency;

public class UninterruptedSemaphore extends Semaphore
{

  public UninterruptedSemaphore(final int s)
  {
    super(s);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void P()
  {
    boolean l_failed = false;
    do
    {
      l_failed = false;
      try
      {
        super.P();
      } catch (InterruptedException l_e)
      {
        l_failed = true;
      }
    } while (l_failed);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void P(final long timeout) throws TimeoutException
  {
    long l_timeoutTime = System.currentTimeMillis() + timeout;

    long l_remaining = timeout;

    // Each interrupt recomputes the time left against the fixed deadline. For example, 500 ms
    // requested and an interrupt after 200 ms leaves 300. A timeout of zero or less throws at
    // once, without trying for a permit.
    while (l_remaining > 0)
    {
      try
      {
        super.P(l_remaining);
        return;
      } catch (InterruptedException l_e)
      {
        l_remaining = l_timeoutTime - System.currentTimeMillis();
      }
    }

    throw new TimeoutException();
  }
}
