/*
 * Hosts the XY writer as a device-page edit element: it builds a BasicETXYWriter with itself as
 * the callback and answers that writer's requests for resources, arguments, threading and
 * environment. Values come from the framework's device fields when no IDAControlIntegration is
 * given, and from the integration object otherwise. initialize binds the device, creates the
 * model's variables and adds the view. terminate notifies the model, removes listeners and
 * disables variables before the inherited shutdown.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing;

import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.BasicETXYWriter;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterModel;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IModelToETXYWriter;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.frontend.devicepage.CondiStatusProvider;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.StatusProvider;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Device page edit element that hosts the XY writer view.
 */

public class ETXYWriter extends ETEditElement
		implements IModelToETXYWriter {

	private BasicETXYWriter basicETXYWriter;
	private int env = IModelToETXYWriter.ENV_ET;
	private IDAControlIntegration deviceAPIControlIntegration;
	
	/**
	 * Opens a stand-alone test window. When it closes, the adapter terminates the writer but does
	 * not exit the JVM.
	 */
	public static void main(String[] args){
		ETXYWriter xyWriter = new ETXYWriter();
		xyWriter.initialize();
		JFrame frame = new JFrame ("Testanwendung");
		frame.setSize(700,500);
		frame.setLocation(0,0);
		frame.addWindowListener(new WindowClosingAdapter(xyWriter));
		frame.getContentPane().add(xyWriter.getView());
		frame.setVisible(true);
	}
	
	public JComponent getView(){
		return (JComponent)basicETXYWriter.getXYWriterView();
	}

	public ETXYWriter() {
		basicETXYWriter = new BasicETXYWriter(this, "XYWriterView","de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing");
	}

	public ETXYWriter(IDAControlIntegration _deviceAPIControlIntegration) {
		deviceAPIControlIntegration = _deviceAPIControlIntegration;
		basicETXYWriter = new BasicETXYWriter(this, "XYWriterView","de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing");
	}

	public void initialize() {
		// The test environment skips device binding, but the model and view are still set up
		// below.
		if (getEnv() != IModelToETXYWriter.ENV_TEST) {
			if (deviceAPIControlIntegration == null) {
				extractValuesFromArguments();
				super.initialize();
				// A named enable condition gives a condition-based status provider. Otherwise the
				// status follows the parameter alone.
				if (enableCondiName != null) {
					ICondition enableCondi = device.getCondition(enableCondiName);
					statusProvider = new CondiStatusProvider(this,parameter,device,enableCondi);
				} else {
					parameterStatusProvider = new StatusProvider(this,parameter,device);
				}
				basicETXYWriter.setDeviceName(device.getUID().toString());
				parameter = device.getParameter(name);
			} else {
				basicETXYWriter.setDeviceName(deviceAPIControlIntegration.getDeviceName());
			}
		}
		// These steps run in every environment. The view is added only after the model has told
		// its observers to initialise it.
		basicETXYWriter.getXYWriterModel().createAllVariablesAndResources();
		basicETXYWriter.getXYWriterModel().informObserver(IXYWriterModel.OBS_INIT_VIEW);
		add((JComponent)basicETXYWriter.getXYWriterView());
	}

	/**
	 * These edit-element hooks do nothing, and getXML yields null.
	 */
	protected void saveValue()	{
	}

	protected void updateValue(Object newValue) {
	}

	public Dimension getGridSize() {
		return new Dimension(1, 1);
	}

	protected void enableEditElement(boolean state) {
	}

	public void addActionListener(ActionListener actionListener) {
	}

	public String getXML() {
		return null;
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void terminate(){
		// Observers hear about termination before listeners are removed and variables disabled.
		// The flag tells the model whether it is running in the test environment.
		basicETXYWriter.getXYWriterModel().informObserver(IXYWriterModel.OBS_TERMINATE);
		basicETXYWriter.getXYWriterModel().removeAllVariableListener((getEnv() == IModelToETXYWriter.ENV_TEST));
		basicETXYWriter.getXYWriterModel().disableAllVariables();
		super.terminate();
	}
	
	public int getEnv(){
		return env;
	}

	/**
	 * A null key yields null. Otherwise the text comes from the framework resources for the
	 * device, or from the integration object.
	 */
	public String getStringFromResourceKey(String _resourceIdentKey){
		if (_resourceIdentKey != null)
			if (deviceAPIControlIntegration == null)
				return FrontendResources.getText(device,_resourceIdentKey);
			else
				return deviceAPIControlIntegration.getStringFromResourceKey(_resourceIdentKey);
		return null;
	}

	public String getValuesFromArguments(String _argument){
		if (_argument != null)
			if (deviceAPIControlIntegration != null)
				return deviceAPIControlIntegration.getValuesFromArguments(_argument);
			else {
				String value = null;
				// The value is cast to String, so a non-string value throws ClassCastException,
				// and a missing value yields null.
				value = (String)arguments.getValue(_argument);
				if (value != null)
					return value;
			}
		return null;
	}
	
	public void redirectThread(Runnable obj){
		// Queues the task on the AWT event dispatch thread and returns at once.
		EventQueue.invokeLater(obj);
	}

	public Object getDAControlInterface(){
		return deviceAPIControlIntegration;
	}
	
	public boolean isUserControlMode(){
		return !(deviceAPIControlIntegration == null);
	}
	
	public void buildPrintOutput(StringBuffer _buffer, List _images){
		basicETXYWriter.getXYWriterModel().buildPrintOutput(_buffer,_images);
	}
}
