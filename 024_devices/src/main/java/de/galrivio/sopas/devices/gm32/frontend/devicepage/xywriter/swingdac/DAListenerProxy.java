/*
 * Attaches one device-access listener to the object held by a VariableListenerProxy and detaches
 * it again. addListener picks the listener kind from the object's runtime type and stores it in
 * the matching field. removeListener repeats the same type test to hand back that same instance.
 * Every callback, whatever changed, passes the proxy to redirectThread on its container config.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swingdac;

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
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IListenerProxy;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.VariableListenerProxy;

public class DAListenerProxy
	implements IListenerProxy {

	/**
	 * Source of the watched object and target of every callback. It is read again on each add and
	 * remove, so it must return the same object at both calls for the stored listener to be
	 * removed.
	 */
	private VariableListenerProxy vlp;
	/**
	 * Each addListener call sets at most one of these five fields and creates a fresh instance, so
	 * pair each add with exactly one remove.
	 */
	private DADeviceListener      deviceListener     = null;
	private DAConditionListener   conditionListener  = null;
	private DAEventListener       eventListener      = null;
	private DAMethodListener      methodListener     = null;
	private DAVariableListener    variableListener   = null;

	public DAListenerProxy(VariableListenerProxy _vlp) {
		this.vlp = _vlp;
	}

	public void addListener() {
		// A null object attaches nothing. The instanceof chain is ordered, so an object that
		// implements several of these interfaces gets only the first match; for example, a
		// variable that is also a device gets only a variable listener.
		if (this.vlp.getVariableObj() != null) {
			if (this.vlp.getVariableObj() instanceof IDAVariable) {
				this.variableListener = new MyDAVariableListener();
				((IDAVariable) this.vlp.getVariableObj()).addVariableListener(this.variableListener);
			} else if (this.vlp.getVariableObj() instanceof IDADevice) {
				this.deviceListener = new MyDADeviceListener();
				((IDADevice) this.vlp.getVariableObj()).addDeviceListener(this.deviceListener);
			} else if (this.vlp.getVariableObj() instanceof IDACondition) {
				this.conditionListener = new MyDAConditionListener();
				((IDACondition) this.vlp.getVariableObj()).addConditionListener(this.conditionListener);
			} else if (this.vlp.getVariableObj() instanceof IDAEvent) {
				this.eventListener = new MyDAEventListener();
				((IDAEvent) this.vlp.getVariableObj()).addEventListener(this.eventListener);
			} else if (this.vlp.getVariableObj() instanceof IDAMethod) {
				this.methodListener = new MyDAMethodListener();
				((IDAMethod) this.vlp.getVariableObj()).addMethodListener(this.methodListener);
			}
		}
	}

	/**
	 * The same type order selects the same field that addListener filled, so the instance removed
	 * is the one added earlier. If add never ran, that field is still null.
	 */
	public void removeListener() {
		if (this.vlp.getVariableObj() != null) {
			if (this.vlp.getVariableObj() instanceof IDAVariable) {
				((IDAVariable) this.vlp.getVariableObj()).removeVariableListener(this.variableListener);
			} else if (this.vlp.getVariableObj() instanceof IDADevice) {
				((IDADevice) this.vlp.getVariableObj()).removeDeviceListener(this.deviceListener);
			} else if (this.vlp.getVariableObj() instanceof IDACondition) {
				((IDACondition) this.vlp.getVariableObj()).removeConditionListener(this.conditionListener);
			} else if (this.vlp.getVariableObj() instanceof IDAEvent) {
				((IDAEvent) this.vlp.getVariableObj()).removeEventListener(this.eventListener);
			} else if (this.vlp.getVariableObj() instanceof IDAMethod) {
				((IDAMethod) this.vlp.getVariableObj()).removeMethodListener(this.methodListener);
			}
		}
	}
	
	/**
	 * Online and user-level changes both trigger the same refresh. The listener holds no state and
	 * reads vlp from the enclosing proxy.
	 */
	class MyDADeviceListener
		extends DADeviceListener {
		
		public void onlineChanged(IDADevice _source, boolean _isOnline) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		public void userLevelChanged(IDADevice _source, DAUserLevel _userLevel) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}		
	}

	class MyDAConditionListener
		extends DAConditionListener {
	
		public void stateChanged(IDACondition _source, boolean _state) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}
	}
	
	class MyDAEventListener
		extends DAEventListener {
		
		public void eventReceived(IDAEvent _source, IDANode _value) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}
	}
	
	class MyDAMethodListener
		extends DAMethodListener {
		
		public void stateChanged(IDAMethod _source, DAMethodState _state) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}
	}

	/**
	 * All six variable callbacks lead to the same redirectThread call, so the receiver cannot tell
	 * which property changed.
	 */
	class MyDAVariableListener
		extends DAVariableListener {
	
		public void valueChanged(IDAVariable _source, IDANode _value) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		public void consistentChanged(IDAVariable _source, boolean _isConsistent) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		public void synchronChanged(IDAVariable _source, boolean _isSynchron) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		public void modifiedChanged(IDAVariable _source, boolean _isModified) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		public void replayActiveChanged(IDAVariable _source, boolean _isReplayActive) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}

		public void writableChanged(IDAVariable _source, boolean _isWritable) {
			vlp.getModelToETContainerConfig().redirectThread(vlp);
		}
	}
}
