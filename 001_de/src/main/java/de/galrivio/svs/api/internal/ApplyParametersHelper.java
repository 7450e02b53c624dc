/*
 * Drives parameter-apply methods on a device through IDADevice and blocks until the device reports
 * that it has finished. Each public invoke method calls one named device method with its default
 * argument node, pauses briefly, and treats a null result as failure. The AG and re-init calls
 * then hand over to waitWhileParamsAreApplied; the filter call does not. That wait reads the
 * device's applyingParams boolean and, while it is true, subscribes to change events. The event
 * listener rewrites the shared ms_applyingParams field, which the polling loop checks. Failures
 * are logged and reported as false instead of being thrown.
 */
package de.galrivio.svs.api.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Logger;

public class ApplyParametersHelper {
	
	private static final Logger LOGGER = Logger.getLogger(ApplyParametersHelper.class.getName());

	/**
	 * Shared between the polling loop in waitWhileParamsAreApplied and the event listener; it
	 * starts true and is overwritten by the initial read on every wait.
	 */
	public boolean ms_applyingParams = true;
	private IDADevice m_idaDevice;
	
	public ApplyParametersHelper(IDADevice device) {
		m_idaDevice = device;
	}
	
	public boolean applyAGScannerSettings() {
		return applyAGSettings(m_idaDevice.getMethod("ApplyAGScannerSettings"));
	}
	
	public boolean applyAGCartesianSettings() {
		return applyAGSettings(m_idaDevice.getMethod("ApplyAGCartesianSettings"));
	}
	
	/**
	 * Used by both AG entry points, with the method's default argument node sent unchanged. An
	 * interrupt during the 50 ms pause is only printed, so the call still goes on to check the
	 * result and wait.
	 */
	private boolean applyAGSettings(IDAMethod method) {
		try {
			IDANode l_methodResult = null;
			IDANode l_node = method.createArgs();
			l_methodResult = method.invoke(l_node);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
			if (l_methodResult == null) {
				LOGGER.severe("Method did not return a valid value. Returning false.");
				return false;
			}		
		} catch (DAException e) {
			LOGGER.severe("Could not apply AG settings: " + e.getMessage());
			return false;
		} 
		// Reached only when invoke returned a non-null node; the result then depends on the device
		// clearing applyingParams in time.
		return waitWhileParamsAreApplied();
	}
	
	 /**
	  * Pauses 200 ms before and after invoking DeviceReInit, and an interrupt in either pause
	  * aborts with false.
	  */
	 public boolean invokeDeviceReInit() {
		 try {
			 Thread.sleep(200);
		 } catch (InterruptedException e) {
			 LOGGER.severe("Waiting before DeviceReInit was interrupted.");
		 	 return false;
		 }
		IDAMethod l_method;
		IDANode l_node;

		try {
			// A RUN user level counts as not logged in. The method then logs in as OPERATOR with
			// an empty password, and logs out again before returning.
			boolean wasNotLoggedIn = m_idaDevice.getUserLevel().equals(DAUserLevel.RUN);
			if (wasNotLoggedIn) {
				m_idaDevice.login(DAUserLevel.OPERATOR, "");
			}			
			try {
			IDANode l_methodResult = null;
			l_method = m_idaDevice.getMethod("DeviceReInit");
			l_node = l_method.createArgs();
			l_methodResult = l_method.invoke(l_node);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				LOGGER.severe("Waiting after DeviceReInit was interrupted.");
				return false;
			}
			if (l_methodResult == null) {
				LOGGER.severe("Method did not return a valid value. Returning false.");
				return false;
			}
			if (waitWhileParamsAreApplied()) {
				return true;
			} else {
				LOGGER.severe("Could not wait while params are applied.");
				return false;
			}
			} finally {
				if (wasNotLoggedIn) {
					m_idaDevice.logout();
				}
			}
		} catch (DAException e) {
			LOGGER.severe("Could not re-init the device: " + e.getMessage());
			return false;
		}		
	}
	
	/**
	 * Returns true at once if the first read already shows false. Otherwise it polls every 50 ms
	 * for at most MAX_WAITING_TIME. The counter reaches 101 before 101 * 50 = 5050 exceeds 5000,
	 * so a device that never clears the flag costs roughly five seconds and yields false.
	 */
	public boolean waitWhileParamsAreApplied() {
		IDAVariable l_applyingVariable = m_idaDevice.getVariable("applyingParams");
		DAVariableListener l_varListener = new BooleanVariableListener();
		try {
			ms_applyingParams = l_applyingVariable.read().getBoolean();
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not read applyingParams as boolean type.");
			return false;
		} catch (DAException e) {
			LOGGER.severe("Could not read applyingParams.");
			return false;
		}
		if(!ms_applyingParams)
			return true;
		boolean l_res = false;
		try {
			// EVENT refresh makes the device push changes so the listener can update
			// ms_applyingParams; both the instruction and the listener are removed again after the
			// loop.
			l_applyingVariable.addRefreshInstruction(DARefreshInstruction.EVENT);
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not add refresh instruction.");
			return false;
		}
		l_applyingVariable.addVariableListener(l_varListener);
		
		boolean l_waiting = true;
		int l_waitingCounter = 0;
		int l_waitingTime = 50;
		while(l_waiting)
		{
			// The flag is checked before the sleep, so even after it clears the loop sleeps one
			// more 50 ms round before leaving.
			if(!ms_applyingParams)
			{
				l_res = true;
				l_waiting = false;
			}
			try {
				Thread.sleep(l_waitingTime);
				l_waitingCounter++;
			} catch (InterruptedException e) {
				LOGGER.warning("Waiting while applying params was interrupted.");
			}
			if(l_waitingCounter * l_waitingTime > MAX_WAITING_TIME)
				l_waiting = false;
		}
		l_applyingVariable.removeVariableListener(l_varListener);
		try {
			l_applyingVariable.removeRefreshInstruction(DARefreshInstruction.EVENT);
			return l_res;
		} catch (DAInvalidTypeException e) {
			LOGGER.severe("Could not remove refresh instruction.");
			return false;
		}
	}
	
	private final static int MAX_WAITING_TIME = 5000;
	
	/**
	 * Copies each pushed boolean into ms_applyingParams; a non-boolean value is logged and leaves
	 * the field unchanged.
	 */
	private final class BooleanVariableListener extends DAVariableListener {

		@Override
		public void valueChanged(IDAVariable arg0, IDANode arg1) {
			LOGGER.info("Apply parameters state has changed.");
			try {
				ms_applyingParams = arg1.getBoolean();
			} catch (DAInvalidTypeException e) {
				LOGGER.severe("Could not read whether are currently applied or not");
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Does not wait for applyingParams: success means only that the method returned a non-null
	 * node after a 200 ms pause.
	 */
	public boolean invokeApplyFilterSettings() {
		IDAMethod l_method = m_idaDevice.getMethod("ApplyFilterSettings");
		IDANode l_methodResult = null;
		IDANode l_node = l_method.createArgs();
		try {
			l_methodResult = l_method.invoke(l_node);
		} catch (DAException e) {
			LOGGER.severe("Could not read ApplyFilterSettings.");
			return false;
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			LOGGER.severe("Waiting after DeviceReInit was interrupted.");
			return false;
		}
		if (l_methodResult == null) {
			LOGGER.severe("Method did not return a valid value. Returning false.");
			return false;
		}	
		return true;
	}
}
