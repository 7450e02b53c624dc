/*
 * Acts as a device-access control that owns the Swing log view and serves as that view's
 * IDAControlIntegration. The view reaches configuration, resources and the device through this
 * control. The constructor builds the view with this object as its integration.
 * initializeVariables loads the configuration properties, and initializeControl then hooks
 * visibility and initializes the view. terminateControl and terminateVariables undo these steps,
 * each releasing its own part before calling the superclass. Device queries go through
 * getContext().getDevice() on every call, with no cached device.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swingdac;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ETSCULog extends DAControl implements IDAControlIntegration {

	/**
	 * Control properties
	 */
	private Map properties;
	
	/**
	 * List of related variables
	 */
	private LinkedList relatedVariables = new LinkedList();

	/**
	 * Contains the interface (swing variant) of the ETSCULog
	 */
	private de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.ETSCULog scuLog;

	/**
	 * Creates a new instance of this class.
	 */
	public ETSCULog() {
		super();
		
		// Built in the constructor, so getComponent can return the view before the control is
		// initialized. The view's own initialize call waits until initializeControl.
		scuLog = new de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.ETSCULog(this);
	}
	
	/**
	 * @see de.galrivio.sopas.control.api.DAControl#initializeVariables()
	 */
	protected void initializeVariables() {
		super.initializeVariables();

		// Properties exist only between initializeVariables and terminateVariables;
		// getValuesFromArguments outside that span throws NullPointerException.
		properties = getContext().getConfiguration().getProperties();
	}

	/**
	 * @see de.galrivio.sopas.control.api.DAControl#terminateVariables()
	 */
	protected void terminateVariables() {
		// Cleared before the superclass teardown, the reverse of the order used in
		// initializeVariables.
		properties = null;

		super.terminateVariables();
	}

	/**
	 * returns the component of the control.
	 */
	public JComponent getComponent() {
		return scuLog.getView();
	}
	
	/**
	 * Initializes control section.
	 */
	protected void initializeControl()
	{
		super.initializeControl();
		
		// Keeps the view's visibility in step with the control policy. Each initializeControl call
		// registers one more listener.
		getPolicy().addControlPolicyListener(new DAControlPolicyListener()
		{
			public void visibleChanged(boolean _isVisible)
			{
				scuLog.getView().setVisible( _isVisible);
			}
		});
		
		// The view is initialized only after the visibility listener is in place.
		scuLog.initialize();
	}
	
	/**
	 * Terminates control section.
	 */
	protected void terminateControl()
	{
		// The view is terminated before the superclass control teardown, mirroring
		// initializeControl in reverse.
		scuLog.terminate();
		
		super.terminateControl();
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration#getValuesFromArguments
	 */
	public String getValuesFromArguments(String _argument) {
		// A missing key yields null, and a non-String property value throws ClassCastException.
		return (String)properties.get(_argument);
	}
	
	public String getStringFromResourceKey(String _identKey)
	{
		return getContext().getResources().getText(_identKey);
	}
	
	public Object getIcon(String _key)
	{
		// Wraps the resource image in a new ImageIcon on every call; nothing is cached.
		return new ImageIcon(getContext().getResources().getImage( _key));
	}

	public int getCurrentUserLevel() {
		// Converts the device's user-level object to its int value on each call.
		return getContext().getDevice().getUserLevel().intValue();
	}
	
	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration#getDACondition(String)
	 */
	public Object getDACondition(String _name){
		return getContext().getDevice().getCondition(_name);
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration#getDADevice()
	 */
	public Object getDADevice(){
		return getContext().getDevice();
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration#getDAEvent(String)
	 */
	public Object getDAEvent(String _name){
		return getContext().getDevice().getEvent(_name);
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration#getDAMethod(String)
	 */
	public Object getDAMethod(String _name){
		return getContext().getDevice().getMethod(_name);
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration#getDAVariable(String)
	 */
	public Object getDAVariable(String _name){
		IDAVariable var = getContext().getDevice().getVariable(_name);
		return var;
	}

	public String getDeviceName(){
		// The device's UID rendered as a string is what serves as the device name.
		return getContext().getDevice().getUID().toString();
	}

	public boolean isDeviceInExclusivMode() {
		return getContext().getDevice().hasExclusiveAccess();
	}

	public boolean isDeviceOnline() {
		return getContext().getDevice().isOnline();
	}

	public Collection getRelatedVariables(){
		// While the local list is empty, the superclass collection is used. Once the list holds
		// entries, they replace that collection rather than extend it.
		if(relatedVariables.isEmpty()) {
			return super.getRelatedVariables();
		} else {
			return relatedVariables;	
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration#buildPrintOutput(java.lang.StringBuffer, java.util.List)
	 */
	public void buildPrintOutput(StringBuffer _outBuffer, List _images){
		// Printing is delegated entirely to the Swing view, which appends to the caller's buffer
		// and image list.
		scuLog.buildPrintOutput(_outBuffer, _images);
	}
}
