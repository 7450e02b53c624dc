/*
 * Acts as the Swing device-page element that hosts the log view and, as IModelToETSCULog, serves
 * the log model with texts, icons, argument values and device state. Both constructors delegate
 * creation of the model and view to BasicETSCULog. When an IDAControlIntegration is given, texts,
 * icons, arguments and the device name come from it. Otherwise they come from the framework
 * device, FrontendResources and arguments. initialize must run before the view appears, because it
 * sends the OBS_INIT_VIEW message that the controller answers by building the view. terminate
 * tears this down in reverse.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing;

import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.BasicETSCULog;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.ISCULogModel;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IModelToETSCULog;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.frontend.devicepage.CondiStatusProvider;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.StatusProvider;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ETSCULog extends ETEditElement implements IModelToETSCULog {


	private BasicETSCULog basicETSCULog;	
	
	/**
	 * Nothing in this class reassigns env, so initialize always takes its non-test branch.
	 */
	private int env = IModelToETSCULog.ENV_ET;
	
	private int realData= IModelToETSCULog.DATA_REAL;
	
	private IDAControlIntegration deviceAPIControlIntegration;


	
	/**
	 * Runs the element standalone without integration, so initialize takes the framework path. It
	 * places a 320x50 dark grey label panel beside the view in an undecorated 800x600 frame, using
	 * a centred FlowLayout with no gaps.
	 */
	public static void main(String[] _args)
	{
		ETSCULog scuLog = new ETSCULog();
		scuLog.initialize();

		JFrame frame = new JFrame("Testumgebung");
		frame.setSize(800,600);
		frame.setLocation(100,100);		
		frame.setUndecorated(true);
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.CENTER);
		fl.setHgap(0);
		fl.setVgap(0);
		Container container = frame.getContentPane();
		container.setLayout(fl);
		
		JPanel panel = new JPanel();
		panel.setBackground(Color.darkGray);
		panel.setSize(320, 50);
		panel.setPreferredSize(new Dimension(320,50));
		panel.setLayout(fl);
		JLabel label = new JLabel("Statusleiste + Trailer");
		panel.add(label);		
		container.add(panel);
		container.add(scuLog);
		
		frame.setVisible(true);
	} 	
	
	
	
	
	public ETSCULog() {
		basicETSCULog = new BasicETSCULog(this, "SCULogView", "de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing");
	}
	
	public ETSCULog(IDAControlIntegration _deviceAPIControlIntegration){
		deviceAPIControlIntegration = _deviceAPIControlIntegration;
		basicETSCULog = new BasicETSCULog(this, "SCULogView", "de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing");
	}
	
	/**
	 * With integration only the device name is set. Without it, arguments are extracted and the
	 * framework element is initialised before the device is used. An enable condition name selects
	 * CondiStatusProvider, otherwise a StatusProvider is built. The parameter is looked up by name
	 * last.
	 */
	public void initialize(){
		if (env!=IModelToETSCULog.ENV_TEST){
			if (deviceAPIControlIntegration!=null){
				basicETSCULog.setDeviceName(deviceAPIControlIntegration.getDeviceName());
			} else {
				extractValuesFromArguments();
				super.initialize();
				
				if (enableCondiName != null){
					ICondition enableCondi = device.getCondition(enableCondiName);
					statusProvider = new CondiStatusProvider(this, parameter, device, enableCondi);
				} else {
					parameterStatusProvider = new StatusProvider(this, parameter, device);
				}
				basicETSCULog.setDeviceName(device.getUID().toString());
				parameter = device.getParameter(name);
			}
		}
		// Sends OBS_INIT_VIEW to the model's observers, which SCULogController.update answers by
		// running its view setup. The view component is added to this element afterwards.
		basicETSCULog.getSCULogModel().informObserver(ISCULogModel.OBS_INIT_VIEW);
		this.add((JComponent)basicETSCULog.getSCULogView());
	}
	
	
	@Override
	public String getStringFromResourceKey(String _resourceIdentKey) {
		if (_resourceIdentKey != null) {
			if (this.deviceAPIControlIntegration == null) {
				return FrontendResources.getText(device, _resourceIdentKey);
			} else {
				return this.deviceAPIControlIntegration.getStringFromResourceKey(_resourceIdentKey);
			}
		}
		return null;
	}
	
	protected void saveValue() {
		
	}
	protected void updateValue(Object arg0) {
		
	}
	
	
	public Dimension getGridSize(){
		return new Dimension(1,1);
	}
	protected void enableEditElement(boolean arg0) {		
	}
	public void addActionListener(ActionListener arg0) {		
	}
	
	public String getXML(){return null;}
	
	
	
	public void focusGained(FocusEvent arg0) {

	}

	public void focusLost(FocusEvent arg0) {

	}
	
	/**
	 * Observers are told to reset the table first. Then the variable listeners are removed and the
	 * variables disabled, and only then is the framework element terminated.
	 */
	public void terminate(){
		this.basicETSCULog.getSCULogModel().informObserver(ISCULogModel.OBS_TERMINATE);
		this.basicETSCULog.getSCULogModel().removeAllVariableListener(getEnv() == 4);
		this.basicETSCULog.getSCULogModel().disableAllVariables();
		super.terminate();
	}
	

	public int getEnv() {
		return env;
	}
	public int isLoadRealData(){
		return realData;
	}
	
	/**
	 * Returns null for a null key, or for an argument missing from arguments. With integration,
	 * its answer is returned unchanged.
	 */
	public String getValuesFromArguments(String _argument) {
		if (_argument != null){
			if (this.deviceAPIControlIntegration != null) {
				return this.deviceAPIControlIntegration.getValuesFromArguments(_argument);
			} else{
				String s = null;				
				s = (String)arguments.getValue(_argument);
				if (s != null){
					return s;
				}
			}
		}		
		return null;
	}
	
	public Object getIcon(String _resourceIdentKey) {
		if (_resourceIdentKey != null){
			if (this.deviceAPIControlIntegration == null) {
				return FrontendResources.getIcon(device, _resourceIdentKey);
			} else{
				return this.deviceAPIControlIntegration.getIcon(_resourceIdentKey);
			}
		}
		return null;
	}
	
	/**
	 * Queues the runnable to run later on the AWT event dispatch thread.
	 */
	public void redirectThread(Runnable obj){
		EventQueue.invokeLater(obj);
	}
	
	public Object getDAControlInterface() {
		return this.deviceAPIControlIntegration;
	}
	
	/**
	 * Returns true exactly when an integration was passed in. VariableListenerProxy uses this to
	 * choose its listener backend.
	 */
	public boolean isUserControlMode()
	{
		if (this.deviceAPIControlIntegration == null)
		{
			return false;
		} else {
			return true;			
		}
	}
	
	public JComponent getView(){
		return (JComponent)this.basicETSCULog.getSCULogView();
	}
	
	public void buildPrintOutput(StringBuffer _buffer, List _images)
	{
		this.basicETSCULog.getSCULogModel().buildPrintOutput(_buffer, _images);
	}
}
