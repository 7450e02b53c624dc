/*
 * Implements every IRefreshableListener callback with an empty body, so a subclass overrides only
 * the notifications it needs; beforeValueUpdate never throws and leaves the value unchanged.
 */
package de.galrivio.sopas.framework.core.device.refresh;

import de.galrivio.sopas.framework.common.SOPASException;

/**
 * Fits wherever a listener is required but only some notifications, such as eventStateChanged from
 * the refresh helpers, matter.
 */
public class RefreshableListenerAdapter implements IRefreshableListener {

	/**
	 * @see de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener#eventStateChanged(java.lang.Object, boolean)
	 */
	public void eventStateChanged(final Object src, final boolean eventEnabled) {
		// nothing
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener#timerIntervalChanged(java.lang.Object,
	 *      long)
	 */
	public void timerIntervalChanged(final Object src, final long timerInterval) {
		// nothing
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener#cyclicIntervalChanged(java.lang.Object,
	 *      long)
	 */
	public void cyclicIntervalChanged(final Object src, final long cyclicInterval) {
		// nothing
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener#beforeValueUpdate(java.lang.Object,
	 *      java.lang.Object)
	 */
	public void beforeValueUpdate(final Object src, final Object newValue) throws SOPASException {
		// nothing
	}

}
