/*
 * Tracks which thread holds each lock token in a synchronized map, so a thread can ask whether it
 * holds any lock.
 */
package de.galrivio.sopas.scl.internal.conditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages Locks on conditions.
 */
public final class ConditionLockManager implements IConditionLockManager {

/**
 * All the locks obtained during evaluation.
 */
    private final Map<Object, Thread> m_locks = Collections.synchronizedMap(new HashMap<Object, Thread>());


    public boolean isLocked() {
        // True while the calling thread holds at least one token.
        return m_locks.values().contains(Thread.currentThread());
    }

    public Object obtainLock() {
        // A new object per call keeps tokens distinct, so nested obtains by one thread each need
        // their own release.
        Object l_ret = new Object();
        m_locks.put(l_ret, Thread.currentThread());
        return l_ret;
    }

    public void releaseLock(Object lock) {
        m_locks.remove(lock);
    }

}
