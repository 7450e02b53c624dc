package de.galrivio.sopas.utils.timeout;

/**
 * ITickListeners defines the way how a timeout can be received by an notified object. 
 * 
 */
public interface ITickListener {
	/**
	 * Called once per tick period. A tick may come before a requested deadline, so check the
	 * current time.
	 */
	public void tick();
}
