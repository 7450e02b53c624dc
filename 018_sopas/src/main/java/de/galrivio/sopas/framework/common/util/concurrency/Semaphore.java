package de.galrivio.sopas.framework.common.util.concurrency;

/**
 * Counting semaphore guarded by this object's monitor; m_s is the number of free permits and only
 * P, tryP and V change it.
 */
class Semaphore
{
  private int  m_s;


  /**
   * Creates a new semaphore object with an initial amount of 1.
   */
  public Semaphore()
  {
    m_s = 1;
  }


  /**
   * Creates a new semaphore object with specified initial premissions.
   * 
   * @param initial
   *            The initial amount of premissions granted.
   */
  Semaphore(final int initial)
  {
    m_s = initial;
  }


  /**
   * Acquire the semaphore.
   * 
   * @throws InterruptedException
   *             When an interrupt is received.
   */
  public synchronized void P() throws InterruptedException
  {
    // A loop, not a single check: a woken thread may find the permit taken by another caller
    // before it gets the monitor back.
    while (m_s == 0)
    {
      wait();
    }

    m_s--;
  }


  /**
   * Acquire the semaphore.
   * 
   * @throws InterruptedException
   *             When an interrupt is received.
   */
  public synchronized void P(final long timeout) throws TimeoutException, InterruptedException
  {
    if (m_s == 0)
    {
      wait(timeout);
    }

    // After at most one wait, tryP decides, so no free permit means TimeoutException even if the
    // wait ended early.
    if (!tryP())
    {
      throw new TimeoutException();
    }
  }


  /**
   * Tries to acquire the Semaphore.
   * 
   * @return True when the semaphore was successfully acquired, false otherwise.
   */
  public synchronized boolean tryP()
  {
    if (m_s > 0)
    {
      m_s--;
      return true;
    }

    return false;
  }


  /**
   * Release the semaphore.
   */
  public synchronized void V()
  {
    // Releasing wakes only one waiter; V without a matching P raises the count above its initial
    // value.
    m_s++;
    notify();
  }

}
