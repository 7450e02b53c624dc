/*
 * Checked exception thrown when a timed semaphore acquire ends without getting a permit.
 */
package de.galrivio.sopas.framework.common.util.concurrency;

class TimeoutException extends Exception
{

}
