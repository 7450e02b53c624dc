/*
 * Pool contract: checkOut hands out an object, checkIn takes one back.
 */
package de.galrivio.sopas.framework.common.util.pool;

/** An object pool
 * 
 *
 */
public interface IPool {

	public Object checkOut();
	public void checkIn(Object o);
}
