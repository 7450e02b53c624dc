/*
 * Keeps a map from items to their last touch time and touch count, and expires entries that have
 * not been touched for the expiration time. The instance runs itself as a daemon task that sleeps,
 * collects expired keys under the lock and removes them. The task stops itself once the map
 * becomes empty. addOrTouch restarts it when it is not running, so the background task only runs
 * while entries exist.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class AgingList<T> implements Runnable
{

    /**
     * Milliseconds.
     */
    public static final long DEFAULT_EXPIRATION_TIME = 5000;

    public static final int DEFAULT_RESOLUTION = 2;

    private final Lock m_lock = new ReentrantLock();

    private static final Logger LOG = Logger.getLogger(AgingList.class.getName());

    private long m_expirationTime = DEFAULT_EXPIRATION_TIME;

    private ConcurrentHashMap<T, TimeCountHolder> m_listOfActiveItems = new ConcurrentHashMap<T, TimeCountHolder>();

    private boolean m_keepRunning = true;

    public AgingList(long aExpirationTime, int aResolution)
    {
        Assert.evalAssertion(aExpirationTime > 0);
        // The resolution is only validated here; the sleep period in run is computed from
        // DEFAULT_RESOLUTION.
        Assert.evalAssertion(aResolution > 0 && aResolution <= aExpirationTime);
        m_expirationTime = aExpirationTime;
        // The task starts at once; if nothing is added before its first check, it finds the map
        // empty and stops, and addOrTouch restarts it later.
        GlobalExecutor.executeAsDaemon(this);
    }

    public AgingList(int aResolution)
    {
        this(DEFAULT_EXPIRATION_TIME, aResolution);
    }

    public AgingList()
    {
        this(DEFAULT_EXPIRATION_TIME, DEFAULT_RESOLUTION);
    }

    @Override
    public void run()
    {
        while (m_keepRunning)
        {
            try
            {
                // With the default 5000 ms expiration this sleeps 2500 ms, so an item last touched
                // at time 0 is removed at the first check after 5000 ms, typically between 5000
                // and 7500 ms.
                Thread.sleep(m_expirationTime / DEFAULT_RESOLUTION);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the loop after one more expiration pass and restores the
                // interrupt flag for the executor thread.
                this.m_keepRunning = false;
                Thread.currentThread().interrupt();
            }
            List<T> l_itemsToRemove = this.expire();
            for (T l_itemToRemove : l_itemsToRemove)
            {
                LOG.finest("Removed item " + l_itemToRemove + " from AgingList because it was not touched for longer than" + m_expirationTime + " ms.");
                m_listOfActiveItems.remove(l_itemToRemove);
            }
            if (m_listOfActiveItems.isEmpty())
            {
                LOG.finest("Stopping the expiration thread because the list is empty....");
                this.stop();
            }
        }
    }

    /**
     * Returns the touch count: 1 for a new item, and one more on each later touch. Each touch also
     * resets the item's age to now.
     */
    public int addOrTouch(T aItem)
    {
        try
        {
            m_lock.lock();

            if (!m_keepRunning)
            {
                m_keepRunning = true;
                GlobalExecutor.executeAsDaemon(this);
                LOG.finest("Started the expiration thread because the list is not empty anymore....");
            }

            TimeCountHolder l_countTimeHolder = this.m_listOfActiveItems.get(aItem);
            if (l_countTimeHolder == null)
            {
                LOG.finest("Added item " + aItem + " to AgingList.");
                l_countTimeHolder = new TimeCountHolder(System.currentTimeMillis());
                m_listOfActiveItems.put(aItem, l_countTimeHolder);
            }
            else
            {
                l_countTimeHolder.update(System.currentTimeMillis());
                LOG.finest("Updated item " + aItem + " in AgingList. New touch count is " + l_countTimeHolder.getCount());
            }
            return l_countTimeHolder.getCount();
        }
        finally
        {
            m_lock.unlock();
        }
    }

    private List<T> expire()
    {
        try
        {
            m_lock.lock();
            List<T> l_expired = new ArrayList<T>();
            Iterator<T> i = m_listOfActiveItems.keySet().iterator();
            while (i.hasNext())
            {
                T t = i.next();
                // Strict comparison: an item exactly expirationTime old survives this pass.
                if (m_listOfActiveItems.get(t).getTime() < System.currentTimeMillis() - m_expirationTime)
                {
                    l_expired.add(t);
                }
            }
            return l_expired;
        }
        finally
        {
            m_lock.unlock();
        }
    }

    public void stop()
    {
        m_keepRunning = false;
    }

    class TimeCountHolder
    {
        private long m_time;

        private int m_count;

        public TimeCountHolder(long aTime)
        {
            m_time = aTime;
            m_count = 1;
        }

        public long getTime()
        {
            return m_time;
        }

        public int getCount()
        {
            return m_count;
        }

        public void update(long aTime)
        {
            this.m_count++;
            this.m_time = aTime;
        }

    }

    /**
     * With aUseMax the timeout can only grow; for example, current 5000 and requested 3000 gives
     * 5000, while without aUseMax it gives 3000. The new value also changes the loop's next sleep
     * period.
     */
    public long setExpirationTimeout(long aExpirationTimeout, boolean aUseMax)
    {
        long l_newExpTime = aExpirationTimeout;
        if(aUseMax)
        {
            l_newExpTime = Math.max(aExpirationTimeout, m_expirationTime);
        }
        m_expirationTime = l_newExpTime;
        return m_expirationTime;
    }

}
