package de.galrivio.sopas.framework.common.util.pool;

/** Factory for creating objects for the pool.
 * 
 */
public interface IPooledObjectFactory {

	/** Create an object to be inserted in the pool.
	 * 
	 */
	public Object createPooledObject();
	

	/** Called when an object needs to be prepared to be issued from pool.
	 * 
	 * @param o
	 */
	public void prepareObject(Object o);
	
	/** Called when an object needs to be prepared after returning to the pool.
	 * 
	 * @param o
	 */
	public void unprepareObject(Object o);
	
}
