package de.galrivio.sopas.framework.core.device.refresh;

import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.SOPASException;

import java.util.Iterator;

/**
 * Supports the registration/deregistration of listeners for
 * {@link IRefreshableListener} events concerning the refresh
 * mode of the contained cid items.
 */
public class RefreshableListenerSupport extends ListenerSupport<IRefreshableListener> {

	/**
	 * Registers a refreshable listener which wants to get informed on state
	 * changes of refreshables.
	 * @param listener
	 */
	public void addRefreshableListener(IRefreshableListener listener) {
		// Adds to the shared ListenerSupport list. Both helpers wrap this call in synchronized.
		addListener(listener);
	}

	/**
	 * Removes a refreshable listener which wants to get informed on state
	 * changes of refreshables.
	 * @param listener
	 */
	public void removeRefreshableListener(IRefreshableListener listener) {
		removeListener(listener);
	}

	/**
	 * @see IRefreshableListener#eventStateChanged(Object, boolean) This is
	 *      fired by the refresh helper.
	 * @param src the containing/source variable
	 * @param eventEnabled true if the source is in event mode
	 */
	public void fireEventStateChanged(Object src, boolean eventEnabled) {
		// Listeners are called in iterator order on the caller's thread. These fire methods take
		// no lock of their own, and an exception from one listener skips the rest.
		Iterator<?> l_iterator = getSafeListenerIterator();
		while (l_iterator.hasNext()) {
			IRefreshableListener l_listener = (IRefreshableListener)l_iterator.next();
			l_listener.eventStateChanged(src, eventEnabled);
		}
	}

	/**
	 * @see IRefreshableListener#timerIntervalChanged(Object, long) This is
	 *      fired by the refresh helper.
	 * @param src the containing/source variable
	 * @param timerInterval
	 */
	public void fireTimerIntervalChanged(Object src, long timerInterval) {
		Iterator<?> l_iterator = getSafeListenerIterator();
		while (l_iterator.hasNext()) {
			IRefreshableListener l_listener = (IRefreshableListener)l_iterator.next();
			l_listener.timerIntervalChanged(src, timerInterval);
		}
	}

	/**
	 * @see IRefreshableListener#cyclicIntervalChanged(Object, long) This is
	 *      fired by the refresh helper.
	 * @param src the containing/source variable
	 * @param cyclicInterval
	 */
	public void fireCyclicRateChanged(Object src, long cyclicInterval) {
		Iterator<?> l_iterator = getSafeListenerIterator();
		while (l_iterator.hasNext()) {
			IRefreshableListener l_listener = (IRefreshableListener)l_iterator.next();
			l_listener.cyclicIntervalChanged(src, cyclicInterval);
		}
	}

	/**
	 * @see IRefreshableListener#beforeValueUpdate(Object, Object) This is
	 *      fired by the refresh helper.
	 * @param src the containing/source variable
	 * @param newValue
	 */
	public void fireBeforeValueUpdate(Object src, Object newValue) throws SOPASException {
		// A SOPASException from any listener ends the loop and goes to the caller, so later
		// listeners get no call.
		Iterator<?> l_iterator = getSafeListenerIterator();
		while (l_iterator.hasNext()) {
			IRefreshableListener l_listener = (IRefreshableListener)l_iterator.next();
			l_listener.beforeValueUpdate(src, newValue);
		}
	}

}
