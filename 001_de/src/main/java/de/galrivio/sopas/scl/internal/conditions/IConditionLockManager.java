package de.galrivio.sopas.scl.internal.conditions;

/**
 * Manages locks on conditions to avoid recursive evaluation and to avoid the
 * problem when
 * variable change events are intertwined.
 */
public interface IConditionLockManager {

    /**
     * Obtains a lock.
     * 
     * @return A lock that can be released.
     */
    Object obtainLock();

    /**
     * Releases a lock obtained via
     * {@link #obtainLock()}
     * 
     * @param lock The lock to release.
     */
    void releaseLock(Object lock);

    /**
     * Returns if the current thread holds lock.
     * 
     * @return If the current thread holds lock.
     */
    boolean isLocked();

}
