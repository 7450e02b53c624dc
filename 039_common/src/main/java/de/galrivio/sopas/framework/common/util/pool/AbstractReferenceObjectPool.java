package de.galrivio.sopas.framework.common.util.pool;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** An object pool using references for pooled objects.
 * 
 *
 */
public abstract class AbstractReferenceObjectPool implements IPool {

	/**
	 * Creates, prepares and unprepares every pooled object.
	 */
	final IPooledObjectFactory m_factory;
	private final List<Reference<Object>> m_available;
	/**
	 * Keys are the checked-out objects, held strongly, so they cannot be collected while in use;
	 * the value is the same reference that goes back to m_available on checkIn.
	 */
	private final Map<Object, Reference<Object>> m_inUse;
	private final ReferenceQueue<Object> m_refQueue;
	
	/** Public constructor
	 * 
	 * @param factory	the factory for creating the objects
	 */
	public AbstractReferenceObjectPool(IPooledObjectFactory factory) {
		m_factory = factory;
		m_available = new LinkedList<Reference<Object>>();
		m_inUse = new HashMap<Object, Reference<Object>>();
		m_refQueue = new ReferenceQueue<Object>();
	}
	
	/** Return the number of objects waiting in the pool.
	 * 
	 */
	public synchronized int pooled(){
		removeCollected(); // try to clean up unused references
		return m_available.size();
	}

	/** Return the number of objects in use;
	 */
	public synchronized int inUse(){
		return m_inUse.size();
	}
	
	/** Remove references in the queue
	 */
	void removeCollected(){
		Reference<?> r;
		// A reference lands in the queue only after its object was collected, so dropping it here
		// only removes dead entries.
		while ((r = m_refQueue.poll()) != null) {
			m_available.remove(r);
		}
	}
	
	/** Factory method for creating References to the pooled objects in subclasses.
	 * 
	 * @param o
	 * @param refQueue
	 */
	protected abstract Reference<Object> createReferenceTo(Object o, ReferenceQueue<Object> refQueue);
	
	public synchronized Object checkOut(){
		removeCollected();
		Iterator<Reference<Object>> i = m_available.iterator();
		while(i.hasNext()){
			Reference<Object> l_ref = i.next();
			// A reference in the list may already be cleared without being enqueued yet, so each
			// one is tested before use.
			Object l_strongRef = l_ref.get();
			if(null != l_strongRef ){	// copy to strong reference, in case of asynch garbage collection
				// this object is valid -> use it;
				i.remove(); // remove from available
				m_factory.prepareObject(l_strongRef);
				m_inUse.put(l_strongRef, l_ref); // add to the in use list
				return l_strongRef;
			}
		}
		// create new object
		Object o = m_factory.createPooledObject();
		// The reference is registered with m_refQueue so that removeCollected can drop it once the
		// object is collected.
		Reference<Object> l_ref = createReferenceTo(o, m_refQueue);
		m_factory.prepareObject(o);
		m_inUse.put(o,l_ref);
		return o;
	}

	public synchronized void checkIn(Object o){
		// Objects not handed out by this pool, or already checked in, are ignored.
		Reference<Object> l_ref = m_inUse.remove(o);
		if(null != l_ref ){ // it is in use by the pool
			m_factory.unprepareObject(o);
			m_available.add(l_ref);
		}
	}
}
