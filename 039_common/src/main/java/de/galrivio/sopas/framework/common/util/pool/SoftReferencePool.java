/*
 * Pool whose idle objects are reachable only through soft references, so the garbage collector may
 * reclaim them when memory runs low.
 */
package de.galrivio.sopas.framework.common.util.pool;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/** An object pool using soft references.
 * 
 *
 */
public class SoftReferencePool extends AbstractReferenceObjectPool {

	/**
	 * @param factory
	 */
	public SoftReferencePool(IPooledObjectFactory factory) {
		super(factory);
	}

	@Override
	protected Reference<Object> createReferenceTo(Object o, ReferenceQueue<Object> refQueue) {
		// The queue lets the base pool drop cleared references.
		return new SoftReference<Object>(o, refQueue);
	}


}
