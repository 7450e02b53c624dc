/*
 * Attaches a change listener to the device-access object held by a VariableListenerProxy. On any
 * notification, it passes that proxy back to the container configuration's redirectThread.
 * addListener picks the listener kind by runtime type checks in a fixed order and stores the new
 * listener in the matching field. removeListener repeats the same checks, so it detaches the
 * listener from the same field. The two calls work as a pair: addListener first, with the held
 * object unchanged until removeListener runs. Every inner listener ignores its event arguments, so
 * any kind of change ends in the same redirect call.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swingdac;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IListenerProxy;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.VariableListenerProxy;

public class DAListenerProxy implements IListenerProxy {

	/**
	 * Source of the watched object, and also the argument handed to redirectThread on every
	 * notification.
	 */
	private VariableListenerProxy vlp;
	
	/** Holds the reference to the DADevice listener */
	private DADeviceListener deviceListener = null;
	
	/** Holds the reference to the Condition listener */
	private DAConditionListener conditionListener = null;

	/** Holds the reference to the Event listener */
	private DAEventListener eventListener = null;

	/** Holds the reference to the Method listener */
	private DAMethodListener methodListener = null;

	/** Holds the reference to the Variable listener */
	private DAVariableListener variableListener = null;
	
	/**
	 * Creates a new instance of this class.
	 * @param _vlp
	 */
	public DAListenerProxy(VariableListenerProxy _vlp) {
		// Stored without a null check; a null proxy fails at the first addListener or
		// removeListener.
		vlp = _vlp;
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IListenerProxy#addListener()
	 */
	public void addListener() {
		// With no held object, nothing is attached, and removeListener likewise does nothing.
		if(vlp.getVariableObj()!=null){
			// The else-if order decides the listener kind. An object that is both an IDAVariable
			// and an IDADevice gets only a variable listener. An object matching none of the five
			// types gets no listener.
			if(vlp.getVariableObj() instanceof IDAVariable){
				// Each call creates a fresh listener and replaces the stored one. Only the most
				// recent listener per kind can later be detached, so addListener should run once
				// per removeListener.
				variableListener = new MyDAVariableListener();
				((IDAVariable) vlp.getVariableObj()).addVariableListener(variableListener);
			}
			else if(vlp.getVariableObj() instanceof IDADevice){
				deviceListener = new MyDADeviceListener();
				((IDADevice) vlp.getVariableObj()).addDeviceListener(deviceListener);
			}
			else if(vlp.getVariableObj() instanceof IDACondition){
				conditionListener = new MyDAConditionListener();
				((IDACondition) vlp.getVariableObj()).addConditionListener(conditionListener);
			}
			else if(vlp.getVariableObj() instanceof IDAEvent){
				eventListener = new MyDAEventListener();
				((IDAEvent) vlp.getVariableObj()).addEventListener(eventListener);
			}
			else if(vlp.getVariableObj() instanceof IDAMethod){
				methodListener = new MyDAMethodListener();
				((IDAMethod) vlp.getVariableObj()).addMethodListener(methodListener);
			}
		}
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IListenerProxy#removeListener()
	 */
	public void removeListener() {
		// Uses the same type order as addListener so the removal targets the field that was
		// filled. If addListener attached nothing of that kind, the field passed is still null.
		if(vlp.getVariableObj()!=null){
			if(vlp.getVariableObj() instanceof IDAVariable){
				((IDAVariable) vlp.getVariableObj()).removeVariableListener(variableListener);
			}
			else if(vlp.getVariableObj() instanceof IDADevice){
				((IDADevice) vlp.getVariableObj()).removeDeviceListener(deviceListener);
			}
			else if(vlp.getVariableObj() instanceof IDACondition){
				((IDACondition) vlp.getVariableObj()).removeConditionListener(conditionListener);
			}
			else if(vlp.getVariableObj() instanceof IDAEvent){
				((IDAEvent) vlp.getVariableObj()).removeEventListener(eventListener);
			}
			else if(vlp.getVariableObj() instanceof IDAMethod){
				((IDAMethod) vlp.getVariableObj()).removeMethodListener(methodListener);
			}
		}
	}

	/**
	 * Covers both the online and the user-level changes of a device; either one triggers the same
	 * redirect.
	 */
	class MyDADeviceListener extends DADeviceListener{
		/**
		 * @see de.galrivio.sopas.device.api.DADeviceListener#onlineChanged(de.galrivio.sopas.device.api.IDADevice, boolean)
		 */
		public void onlineChanged(IDADevice _source, boolean _isOnline) {
			// Online state and user level are passed in but not used; only the proxy is handed on.
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		/**
		 * @see de.galrivio.sopas.device.api.DADeviceListener#userLevelChanged(de.galrivio.sopas.device.api.IDADevice, de.galrivio.sopas.device.api.DAUserLevel)
		 */
		public void userLevelChanged(IDADevice _source, DAUserLevel _userLevel) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}
	}

	/**
	 * Reacts to a condition's state flipping, ignoring the new state value.
	 */
	class MyDAConditionListener extends DAConditionListener{

		/**
		 * @see de.galrivio.sopas.device.api.DAConditionListener#stateChanged(de.galrivio.sopas.device.api.IDACondition, boolean)
		 */
		public void stateChanged(IDACondition _source, boolean _state) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
			
		}
	
	}

	/**
	 * Fires on every received event, whatever its value node.
	 */
	class MyDAEventListener extends DAEventListener{

		/**
		 * @see de.galrivio.sopas.device.api.DAEventListener#eventReceived(de.galrivio.sopas.device.api.IDAEvent, de.galrivio.sopas.device.api.IDANode)
		 */
		public void eventReceived(IDAEvent _source, IDANode _value) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
			
		}
	
	}

	/**
	 * Reacts to each method state change with no filtering by state.
	 */
	class MyDAMethodListener extends DAMethodListener{

		/**
		 * @see de.galrivio.sopas.device.api.DAMethodListener#stateChanged(de.galrivio.sopas.device.api.IDAMethod, de.galrivio.sopas.device.api.DAMethodState)
		 */
		public void stateChanged(IDAMethod _source, DAMethodState _state) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
			
		}
	
	}

	/**
	 * Covers all six variable notifications (value, consistency, synchronisation, modification,
	 * replay, writability), each forwarding identically.
	 */
	class MyDAVariableListener extends DAVariableListener{

		/**
		 * @see de.galrivio.sopas.device.api.DAVariableListener#valueChanged(de.galrivio.sopas.device.api.IDAVariable, de.galrivio.sopas.device.api.IDANode)
		 */
		public void valueChanged(IDAVariable _source, IDANode _value) {
			// The new value node is not read here; whatever redirectThread triggers must fetch
			// current data through the proxy.
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		/**
		 * @see de.galrivio.sopas.device.api.DAVariableListener#consistentChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		public void consistentChanged(IDAVariable _source, boolean _isConsistent) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		/**
		 * @see de.galrivio.sopas.device.api.DAVariableListener#synchronChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		public void synchronChanged(IDAVariable _source, boolean _isSynchron) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		/**
		 * @see de.galrivio.sopas.device.api.DAVariableListener#modifiedChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		public void modifiedChanged(IDAVariable _source, boolean _isModified) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		/**
		 * @see de.galrivio.sopas.device.api.DAVariableListener#replayActiveChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		public void replayActiveChanged(IDAVariable _source, boolean _isReplayActive) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		/**
		 * @see de.galrivio.sopas.device.api.DAVariableListener#writableChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		public void writableChanged(IDAVariable _source, boolean _isWritable) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}
		
	}
	
}
