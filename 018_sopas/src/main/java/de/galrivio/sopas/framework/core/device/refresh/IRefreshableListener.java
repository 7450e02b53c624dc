package de.galrivio.sopas.framework.core.device.refresh;

import de.galrivio.sopas.framework.common.SOPASException;

/**
 * Receives refresh state changes. timerInterval is in milliseconds, with 0 for not active. A
 * SOPASException from beforeValueUpdate stops fireBeforeValueUpdate from calling the remaining
 * listeners.
 */
public interface IRefreshableListener {

	/**
	 * State of event changed.
	 * @param src the cid item of this change
	 * @param eventEnabled true = the parameter is in "UPON_EVENT" mode. false= other mode
	 */
	public abstract void eventStateChanged(final Object src, final boolean eventEnabled);

	/**
	 * The timer criteria of the interval changed
	 * @param src the cid item of the change
	 * @param timerInterval the value in milliseconds for the cyclic value change mode. 0=not active
	 */
	public abstract void timerIntervalChanged(final Object src, final long timerInterval);

	/**
	 * The cyclic rate of this variable has changed.
	 * @param src the cid item of the change
	 * @param cyclicInterval the new interval.
	 */
	public abstract void cyclicIntervalChanged(final Object src, final long cyclicInterval);

	/**
	 * This is fired just before the value change of a variable is send to napi. The source can be an event or parameter.
	 * The given source and/or the object newValue can be changed in order to send the desired value(s) to the device.
	 * It is possible to manipulate the newValue object thus changing the value to be send. In case the newValue can not
	 * be converted to a value representable by the meta model an SOPASException shall be thrown.
	 * @param src IDACidItem that is changed
	 * @param newValue the value that will be send
	 * @throws SOPASException if the value newVal is not valid
	 */
	public abstract void beforeValueUpdate(final Object src, final Object newValue) throws SOPASException;

}
