package de.galrivio.sopas.scl;

/**
 * Cancel callback provides a way to cancel asynchronous/longer lasting requests.<BR>
 */
public abstract class CancelCallback {

	/**
	 * Determines whether a job has been cancelled.
	 * 
	 * @return <code>false</code> as no cancel mechanism is implemented.
	 */
	public boolean isCancelled() {
		// By default a job is never cancelled. Subclasses override this to report cancellation.
		return false;
	}

}
