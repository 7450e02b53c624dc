/*
 * Maps a typed configuration interface onto named variables and methods of a connected device,
 * reached through the device-access API. Most accessors follow one pattern: look up a variable by
 * name, read its node, read or change a number, boolean, choice or struct child, and write the
 * whole node back. Device errors are logged and turned into sentinel results such as false, -1,
 * "-1", "INVALID", a negative-infinity vector or an INVALID enum constant. Several setters end by
 * calling the shared ApplyParametersHelper's invokeDeviceReInit and return its result. The
 * constructor builds sub-objects once, and they share the same device handle and helper. Some of
 * these sub-objects exist only when the device name contains "AG"; otherwise their getters return
 * null.
 */
package de.galrivio.svs.api.internal;

import com.google.common.base.Preconditions;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.ag.ICartesianReduction;
import de.galrivio.svs.api.ag.IDataROIFilter;
import de.galrivio.svs.api.ag.IDataThresholdFilter;
import de.galrivio.svs.api.ag.IPolar2DReduction;
import de.galrivio.svs.api.digitalio.DigitalIOPins;
import de.galrivio.svs.api.digitalio.IOFunctionType;
import de.galrivio.svs.api.digitalio.InputFunctionType;
import de.galrivio.svs.api.geometry.IVector3f;
import de.galrivio.svs.api.internal.ag.CartesianReduction;
import de.galrivio.svs.api.internal.ag.DataROIFilter;
import de.galrivio.svs.api.internal.ag.DataThresholdFilter;
import de.galrivio.svs.api.internal.ag.Polar2DReduction;
import de.galrivio.svs.api.internal.geometry.Vector3f;
import de.galrivio.svs.api.internal.preprocessing.DataDynamicMode;
import de.galrivio.svs.api.internal.preprocessing.DataIPFilter;
import de.galrivio.svs.api.preprocessing.IDataDynamicMode;
import de.galrivio.svs.api.preprocessing.IDataIPFilter;

import java.util.logging.Logger;

/**
 * The only state is the handles and sub-objects set in the constructor. Every read goes to the
 * device, so each getX and readX pair returns a live value, not a cached one.
 */
public class DeviceConfiguration implements IDeviceConfiguration {
	private static final Logger LOGGER = Logger.getLogger( DeviceConfiguration.class.getName() );
	
	/**
	 * These are the variable names used to enable and query channels. The "Cartesian" channel maps
	 * to enableHeightMapAPI, not to a name containing "Cartesian".
	 */
	private static final String ENABLE_CARTESIAN_API_VARNAME = "enableHeightMapAPI";
	private static final String ENABLE_POLAR_SCAN_API_VARNAME = "enablePolarScanAPI";
	private static final String ENABLE_DEPTH_MAP_API_VARNAME = "enableDepthMapAPI";
	
	/**
	 * These struct variables have X, Y and Z children, which readXYZVectorVariable and
	 * writeXYZVectorVariable read and write.
	 */
	private static final String VARIABLE_REF_SENSOR_POSITION = "sensorPosition";
	private static final String VARIABLE_REF_SENSOR_ORIENTATION = "sensorOrientation";
	
	/**
	 * This is the low-level device handle taken from the Device's connection. Most lookups go
	 * through it, but the pose setters check enablePolarScan through m_device instead.
	 */
	private IDADevice			m_idaDevice;
	private Device				m_device;
	/**
	 * These five feature fields stay null unless the constructor finds "AG" in the device name.
	 */
	private IPolar2DReduction 	m_polar2DReduction;
	private ICartesianReduction 	m_cartesianReduction;
	private IDataThresholdFilter<Integer> m_distanceThresholdFilter;
	private IDataThresholdFilter<Integer> m_intensityThresholdFilter;
	private IDataThresholdFilter<Integer> m_confidenceThresholdFilter;
	private	IDataROIFilter		m_dataROIFilter;
	private IDataIPFilter		m_dataIPFilter;
	private IDataDynamicMode	m_dataDynamicMode;
	/**
	 * One helper is shared with every sub-object built below. Its invokeDeviceReInit result is the
	 * return value of the setters that finish with a reinit.
	 */
	private ApplyParametersHelper m_param;
	
	/**
	 * The device must be a Device instance, or the cast throws ClassCastException. The device
	 * handle and helper are assigned first because every sub-object receives them as constructor
	 * arguments. The device name is read only once, here, to decide which feature objects exist.
	 */
	public DeviceConfiguration( IDevice device) {
		this.m_idaDevice = ((Device)device).getConnection().getDevice();
		this.m_device = (Device) device;
		
		m_param = new ApplyParametersHelper(m_idaDevice);
		
		m_dataIPFilter = new DataIPFilter(m_idaDevice,m_param);
		m_dataDynamicMode = new DataDynamicMode(m_idaDevice,m_param);
		
		if (m_device.readDeviceName().contains("AG")){
			// The two reduction objects also receive this configuration object as well as the
			// shared handle and helper.
			m_polar2DReduction = new Polar2DReduction(this,m_idaDevice,m_param);
			m_cartesianReduction = new CartesianReduction(this,m_idaDevice,m_param);
			m_distanceThresholdFilter = new DataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.DISTANCE,
					m_idaDevice, m_param);
			m_intensityThresholdFilter = new DataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.INTENSITY,
					m_idaDevice, m_param);
			m_confidenceThresholdFilter = new DataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.CONFIDENCE,
					m_idaDevice, m_param);
			m_dataROIFilter = new DataROIFilter(m_idaDevice,m_param);
		}
	}
	
	@Override
	public IVector3f getDevicePosition() {
		// This getter only delegates, so every call reads the device again.
		return readDevicePosition();
	}

	@Override
	public IVector3f readDevicePosition() {
		// If the read fails, all three components are negative infinity. A caller can test for
		// this to tell a failure from a real pose such as (0, 0, 0).
		return readXYZVectorVariable(VARIABLE_REF_SENSOR_POSITION);
	}

	@Override
	public IVector3f getDeviceOrientation() {
		return readDeviceOrientation();
	}
	
	@Override
	public IVector3f readDeviceOrientation() {
		return readXYZVectorVariable(VARIABLE_REF_SENSOR_ORIENTATION);
	}

	@Override
	public boolean setDevicePosition( IVector3f position ) {
		// A null position throws NullPointerException before the device is touched.
		Preconditions.checkNotNull(position);
		
		// On devices whose name contains "AG", the position is written only while enablePolarScan
		// reads false. A true value or a failed read returns false without writing. Devices
		// without "AG" in the name skip the check.
		if (m_device.readDeviceName().contains("AG")) {
			try {
				if (m_device.getVariable("enablePolarScan").read().getBoolean()) {		
					return false;
				}
			} catch (DAInvalidTypeException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled: " + e.getMessage());
				return false;
			} catch (DAException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled: " + e.getMessage());
				return false;
			}
		}		

		// The helper only logs a failed write. So true here means the write was attempted and the
		// guard passed, not that the device accepted the value.
		writeXYZVectorVariable(VARIABLE_REF_SENSOR_POSITION, position);
		
		return true;
	}
	
	@Override
	public boolean setDeviceOrientation( IVector3f orientation ) {
		Preconditions.checkNotNull(orientation);
		// Each axis must lie in the inclusive range -180 to 180. For example, x = 180.0 passes,
		// but 180.5 throws IllegalArgumentException. These checks run before the enablePolarScan
		// guard, so an out-of-range value throws even on a device that would refuse the write
		// anyway.
		Preconditions.checkArgument (orientation.x() <= 180.f && orientation.x() >=-180.f, "The X value of orientation is out of bounds of -180 to 180.");
		Preconditions.checkArgument (orientation.y() <= 180.f && orientation.y() >=-180.f, "The Y value of orientation is out of bounds of -180 to 180.");
		Preconditions.checkArgument (orientation.z() <= 180.f && orientation.z() >=-180.f, "The Z value of orientation is out of bounds of -180 to 180.");
		
		if (m_device.readDeviceName().contains("AG")) {
			try {
				if (m_device.getVariable("enablePolarScan").read().getBoolean()) {	
					return false;
				}
			} catch (DAInvalidTypeException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled: " + e.getMessage());
				return false;
			} catch (DAException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled: " + e.getMessage());
				return false;
			}
		}		
		

		writeXYZVectorVariable(VARIABLE_REF_SENSOR_ORIENTATION, orientation);
				
		return true;
	}
	
	@Override
	public void resetDevicePose() {
		// Both poses are zeroed in order, position first and then orientation. Neither the
		// enablePolarScan guard nor the device-name check used by the setters applies here.
		writeXYZVectorVariable(VARIABLE_REF_SENSOR_POSITION,Vector3f.zero());
		writeXYZVectorVariable(VARIABLE_REF_SENSOR_ORIENTATION,Vector3f.zero());
	}
	
	/**
	 * Reads the whole struct node and takes its X, Y and Z children as Numbers. Each is narrowed
	 * with floatValue; for example, a stored 1.25 becomes 1.25f.
	 */
	private IVector3f readXYZVectorVariable( String variableName ) {

		// get X, Y, Z of the given struct variable
		try {
			IDAVariable l_var = m_idaDevice.getVariable(variableName);
			IDANode l_structNode = l_var.read();
			Number l_xValue = l_structNode.getChild("X").getNumber();
			Number l_yValue = l_structNode.getChild("Y").getNumber();
			Number l_zValue = l_structNode.getChild("Z").getNumber();

			return Vector3f.xyz( l_xValue.floatValue(), l_yValue.floatValue(), l_zValue.floatValue() );
		} catch (DAException e) {
			LOGGER.severe( "Could not read sensor pose: " + e.getMessage() );
		}
		
		// This line is reached only after a DAException.
		return Vector3f.negativeInfinity();
	}

	/**
	 * This is a read-modify-write. The current struct is read, only X, Y and Z are replaced, and
	 * the whole node is written back, so any other children keep the values just read.
	 */
	private void writeXYZVectorVariable( String variableName, IVector3f vector ) {
		// set X, Y, Z of the given struct variable
		try {
			IDAVariable l_var = m_idaDevice.getVariable(variableName);
			IDANode l_structNode = l_var.read();
			
			// The float is boxed to a Float before being passed to setNumber.
			l_structNode.getChild("X").setNumber(new Float(vector.x()));
			l_structNode.getChild("Y").setNumber(new Float(vector.y()));
			l_structNode.getChild("Z").setNumber(new Float(vector.z()));
			
			l_var.write(l_structNode);
		} catch (DAException e) {
			LOGGER.severe( "Could not write sensor pose: " + e.getMessage() );
		}
	}
	
	
	
	@Override
	public void setMulticamMode(String mode){
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAEnum l_enum;
		IDAChoice[] l_allChoices;
		boolean modeFound = false;
		
		try{
			l_var = m_idaDevice.getVariable(
					"modFreq");
			l_enumNode = l_var.read();
			l_enum = l_enumNode.getChoiceAttributes().getEnum();
			l_allChoices = l_enum.getChoices();
			IDAChoice l_newChoice = null;
			for(int i=0; i<l_allChoices.length ;i++){
					if (l_allChoices[i].getLabel().equalsIgnoreCase(mode)){
						LOGGER.info("Found correct choice: " + mode);
						modeFound = true;
						l_newChoice = l_allChoices[i];
					}
			}
			if (modeFound){
				// The chosen value is set on the node just read from the device, and that node is
				// written back.
				l_enumNode.setChoice(l_newChoice);
				l_var.write(l_enumNode);
			} else {
				LOGGER.severe("Mode: " + mode + " is invalid and could not be set.");
			}
		} catch (DAException e) {
			LOGGER.severe("Error while writing the multicam mode: " + e.getMessage());
		}
	}
	
	@Override
	public String getMulticamMode(){
		// This getter delegates to readMulticamMode, so it always queries the device.
		return readMulticamMode();
	}

	@Override
	public String readMulticamMode() {
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAChoice l_choiceValue;
		String l_valueString;
		try{
			l_var = m_idaDevice.getVariable(
					"modFreq");
			l_enumNode = l_var.read();
			l_choiceValue = l_enumNode.getChoice();
			l_valueString = l_choiceValue.getLabel();
			
			return l_valueString;
		} catch (DAException e) {
			LOGGER.severe("Could not read multicam mode: " + e.getMessage() );
			// On failure the method returns the string "-1" rather than null.
			return "-1" ;
		}
	}

	/**
	 * This method tries to set the power mode by invoking the device method "SetPowerMode".
	 *
	 * @param mode desired power mode (label of the choice, case-insensitive).
	 * @return TRUE is setting the power mode succeed, false otherwise.
	 */
	@Override
	public boolean tryToSetPowerMode(String mode) {
		// createArgs builds the argument node, and the enum sits at the child path mode/mode. The
		// first label that matches case-insensitively is set, the method is invoked once, and the
		// loop stops. If no label matches, no invocation happens and l_methodResult stays null.
		IDAMethod l_method;
		IDANode l_methodArgs;
		IDANode l_methodResult = null;
		
		try {
			l_method = m_idaDevice.getMethod("SetPowerMode");
			l_methodArgs = l_method.createArgs();

			IDAEnum l_enum;
			IDAChoice[] l_allChoices;
			l_enum = l_methodArgs.getChild("mode").getChild("mode").getChoiceAttributes().getEnum();
			l_allChoices = l_enum.getChoices();
			IDAChoice l_newChoice = null;
			
			for (int i = 0; i < l_allChoices.length; i++) {
					if (l_allChoices[i].getLabel().equalsIgnoreCase(mode)) {
						l_newChoice = l_allChoices[i];
						LOGGER.info("l_newChoice = " + l_newChoice);
						l_methodArgs.getChild("mode").getChild("mode").setChoice(l_newChoice);
						LOGGER.info("l_methodArgs, after = " + l_methodArgs);
						l_methodResult = l_method.invoke(l_methodArgs);
						break;
					}
			}
			
			// Success means only that invoke returned a non-null node; the node's content is not
			// inspected. An unmatched mode also ends here and returns false.
			if (l_methodResult == null) {
				LOGGER.severe("SetPowerMode did not return a valid value. Returning false.");
				return false;
			} else {
				return true;
			}

		} catch (DAException e) {
			LOGGER.severe( "Error while setting the power mode: " + e.getMessage());
			return false;
		}
	}

	
	/**
	 * This method reads the previously used power mode. 
	 * 
	 * @return power mode of the device before last switching to another state as a string,
	 * 		or "INVALID" if it could not be read.
	 */
	@Override
	public String readPreviousPowerMode(){
		// PreviousPowerMode must be a struct whose child "mode" holds a choice, and that choice's
		// label is returned. A non-struct node returns "INVALID" without throwing.
		IDAVariable l_var;
		IDANode l_structNode;

		try {
			l_var = m_idaDevice.getVariable("PreviousPowerMode");
			l_structNode = l_var.read();
			
			if(l_structNode.isStruct()){
				String s = l_structNode.getChild("mode").getChoice().getLabel();
				LOGGER.info("Successfully read previous power mode: " + s);
				return s;
				
			} else {
				LOGGER.severe("Could not read previous power mode, it is not a struct.");
				return "INVALID";
			}

		} catch (DAException e) {
			LOGGER.severe( "Could not read previous power mode: " + e.getMessage());
			return "INVALID";
		}
	}
	
	
	/**
	 * This method reads the current power mode. 
	 * 
	 * @return power mode of the device, or "INVALID" if it could not be read.
	 */
	@Override
	public String readCurrentPowerMode(){
		// Has the same shape as readPreviousPowerMode, but reads CurrentPowerMode.
		IDAVariable l_var;
		IDANode l_structNode;

		try {
			l_var = m_idaDevice.getVariable("CurrentPowerMode");
			l_structNode = l_var.read();
			
			if(l_structNode.isStruct()){
				String s = l_structNode.getChild("mode").getChoice().getLabel();
				LOGGER.info("Successfully read current power mode: " + s);
				return s;
				
			} else {
				LOGGER.severe("Could not read previous power mode, it is not a struct.");
				return "INVALID";
			}

		} catch (DAException e) {
			LOGGER.severe( "Could not read current power mode: " + e.getMessage());
			return "INVALID";
		}
	}
	
	/**
	 * This method reads the TCP data stream port from the device.
	 * @return port number, -1 value is given the reading fails
	 */
	@Override
	public int readBlobPort() {
		// The number is narrowed with intValue. -1 means the read failed.
		IDAVariable l_var;
		IDANode l_node;
		
		try {
			l_var = m_idaDevice.getVariable("BlobTcpPortAPI");
			l_node = l_var.read();
			return l_node.getNumber().intValue(); 
		} catch (DAException e) {
			LOGGER.severe( "Could not read TCP data stream port: " + e.getMessage());
		}
		return -1;
	}

	/**
	 * This method sets the TCP data stream port of the device.
	 * @param port to set
	 * @return true: setting port succeed, false otherwise
	 */
	@Override
	public boolean setBlobPort(int port) {
		// If the port equals the current value, for example 5000 requested and 5000 stored, the
		// method returns true at once with no write and no reinit. A changed value is written, and
		// the reinit result becomes the return value.
		IDAVariable l_var;
		IDANode l_node;
		
		try {
			l_var = m_idaDevice.getVariable("BlobTcpPortAPI");
			l_node = l_var.read();
			
			//No write needed if the value is unchanged.
			if (l_node.getNumber().intValue() == port) {
				return true;
			} else {
				l_node.setNumber(port);
				l_var.write(l_node);
			}
		} catch (DAException e) {
			LOGGER.severe( "Could not set TCP data stream port: " + e.getMessage());
			return false;
		}
		
		return m_param.invokeDeviceReInit();
	}
	
	/**
	 * This method checks if a data channel is enabled.
	 * @param channel to check (see IDataChannel for valid channel names)
	 * @return true if enabled
	 */
	@Override
	public boolean isDataChannelEnabled(String channel) {
		// Channel names match case-insensitively, so "depthmap" selects the depth-map variable. An
		// unknown name logs and returns false. A null channel throws NullPointerException from
		// equalsIgnoreCase.
		IDAVariable l_var = null;
		
		if(channel.equalsIgnoreCase("DepthMap")) {
			l_var = m_idaDevice.getVariable(ENABLE_DEPTH_MAP_API_VARNAME);
		}
		else if(channel.equalsIgnoreCase("Polar2D")) {
			l_var = m_idaDevice.getVariable(ENABLE_POLAR_SCAN_API_VARNAME);
		}
		else if(channel.equalsIgnoreCase("Cartesian")){
			l_var = m_idaDevice.getVariable(ENABLE_CARTESIAN_API_VARNAME);
		}
		else {
			LOGGER.severe("Invalid data channel: " + channel + " (see IDataChannel for valid channel names.");
			return false;
		}
		
		try {
			return l_var.read().getBoolean();
		} catch (DAException e) {
			LOGGER.severe( "Could not read enabled data channels from device: " + e.getMessage());
		}
		// A failed read also returns false, so the caller cannot tell it from a disabled channel.
		return false;
	}
	
	/**
	 * This method enables one of the data channel. Currently the valid names of the channel
	 * are DepthMap, Cartesian and Polar2D. (see IDataChannel).
	 * @param channel to enable
	 * @return true: setting channel succeed, false otherwise
	 */
	@Override
	public boolean enableDataChannel(String channel) {
		return enableOrDisableChannel(channel, true);
	}
	
	/**
	 * This method disables one of the data channel. Currently the valid names of the channel
	 * are DepthMap, Cartesian and Polar2D. (see IDataChannel).
	 * @param channel to disable
	 * @return true: disabling channel succeed, false otherwise
	 */
	@Override
	public boolean disableDataChannel(String channel) {
		return enableOrDisableChannel(channel, false);
	}
	
	/**
	 * Unlike the numeric setters, this builds a fresh value with createValue instead of reading
	 * the current one, and it has no unchanged-value shortcut. Every valid call writes and then
	 * requests a reinit, even if the channel already had the requested state.
	 */
	private boolean enableOrDisableChannel(String channel, boolean enable) {
		IDAVariable l_var = null;
		
		if(channel.equalsIgnoreCase("DepthMap")) {
			l_var = m_idaDevice.getVariable(ENABLE_DEPTH_MAP_API_VARNAME);
		}
		else if(channel.equalsIgnoreCase("Polar2D")) {
			l_var = m_idaDevice.getVariable(ENABLE_POLAR_SCAN_API_VARNAME);
		}
		else if(channel.equalsIgnoreCase("Cartesian")){
			l_var = m_idaDevice.getVariable(ENABLE_CARTESIAN_API_VARNAME);
		}
		else {
			LOGGER.severe("Invalid data channel: " + channel + " (see IDataChannel for valid channel names.");
			return false;
		}
		
		IDANode l_node = l_var.createValue();
		
		try {
			l_node.setBoolean(enable);
			l_var.write(l_node);
		} catch (DAException e) {
			if(enable) {
				LOGGER.severe( "Could not enable data channel "+channel+" in device: " + e.getMessage());
			}
			else {
				LOGGER.severe( "Could not disable data channel "+channel+" in device: " + e.getMessage());	
			}
			return false;
		}
		
		// The check runs only when disabling, because an enable cannot leave all three channels
		// off. The && chain stops at the first channel that reports enabled. The warning does not
		// stop the disable; the reinit still follows.
		if(!enable && !isDataChannelEnabled("DepthMap") && !isDataChannelEnabled("Polar2D") && !isDataChannelEnabled("Cartesian")) {
			LOGGER.warning("All three data channels are disabled. No data will be sent by the device.");
		}
		return m_param.invokeDeviceReInit();
	}
	
	@Override
	public boolean setMountingHeight(float height) {
		// This guard is the reverse of the pose setters' guard. The name must contain "AG" and
		// enablePolarScan must read true, otherwise the method returns false without writing. The
		// height itself is not range-checked.
		if (m_device.readDeviceName().contains("AG")) {
			try {
				if (!(m_idaDevice.getVariable("enablePolarScan").read().getBoolean())) {
					return false;
				}
			} catch (DAInvalidTypeException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled: " + e.getMessage());
				return false;
			} catch (DAException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled:  " + e.getMessage());
				return false;
			}
		} else {
			return false;
		}
		
		IDAVariable l_var = null;

		// The value is created fresh, not read, then written. Success depends on the reinit that
		// follows.
		l_var = m_idaDevice.getVariable("mountingHeight");
		
		IDANode l_node = l_var.createValue();
		
		try {
			l_node.setNumber(height);
			l_var.write(l_node);
		} catch (DAException e) {
			LOGGER.severe( "Could not set "+height+" as mounting height in device: " + e.getMessage());	
			return false;
		}
		
		return m_param.invokeDeviceReInit();	
	}
	
	@Override
	public boolean setMountingAngle(float angle) {
		// Uses the same guard as setMountingHeight, and the angle check comes only after it. For
		// example, 10 on a device without "AG" returns false, while 10 on an "AG" device with
		// enablePolarScan true throws IllegalArgumentException.
		if (m_device.readDeviceName().contains("AG")) {
			try {
				if (!m_idaDevice.getVariable("enablePolarScan").read().getBoolean()) {
					return false;
				}
			} catch (DAInvalidTypeException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled: " + e.getMessage());
				return false;
			} catch (DAException e) {
				LOGGER.severe("Could not check if polar 2D reduction is enabled: " + e.getMessage());
				return false;
			}
		} else {
			return false;
		}
		
		// The allowed range is 20 to 160, inclusive at both ends.
		Preconditions.checkArgument (angle <= 160.f && angle >= 20.f, "The mounting angle is out of bounds of 20 to 160.");
		
		IDAVariable l_var = null;

		l_var = m_idaDevice.getVariable("mountingAngle");
		
		IDANode l_node = l_var.createValue();
		
		try {
			l_node.setNumber(angle);
			l_var.write(l_node);
		} catch (DAException e) {
			LOGGER.severe( "Could not set "+angle+" as mounting angle in device: " + e.getMessage());	
			return false;
		}
		
		return m_param.invokeDeviceReInit();	
	}
	
	@Override
	public IntegrationTime readIntegrationTime(){
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAChoice l_choiceValue;
		try{
			l_var = m_idaDevice.getVariable(
					"integrationTime");
			l_enumNode = l_var.read();
			l_choiceValue = l_enumNode.getChoice();
			
			int l_ordinal = l_choiceValue.getValue();
			if (l_ordinal < IntegrationTime.INVALID.ordinal()) {
				return IntegrationTime.values()[l_ordinal];
			}
		} catch (DAException e) {
			LOGGER.severe("Could not read multicam mode: " + e.getMessage() );
		}
		return IntegrationTime.INVALID;
	}
	
	@Override
	public boolean setIntegrationTime(IntegrationTime time){
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAEnum l_enum;
		IDAChoice[] l_allChoices;
		
		
		try{
			l_var = m_idaDevice.getVariable(
					"integrationTime");
			l_enumNode = l_var.read();
			l_enum = l_enumNode.getChoiceAttributes().getEnum();
			l_allChoices = l_enum.getChoices();
			IDAChoice l_newChoice = null;
			for(int i=0; i<l_allChoices.length ;i++){
					if (l_allChoices[i].getValue() == time.ordinal()){
						l_newChoice = l_allChoices[i];
						l_enumNode.setChoice(l_newChoice);
						l_var.write(l_enumNode);
						return true;
					}
			}
			
			return false;
		} catch (DAException e) {
			LOGGER.severe( "Could not set "+time+" as integration time in device: " + e.getMessage());	
			return false;
		}
	}
	
	@Override
	public NonAmbiguityMode readNonAmbiguityMode(){
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAChoice l_choiceValue;
		try{
			l_var = m_idaDevice.getVariable(
					"nareMode");
			l_enumNode = l_var.read();
			l_choiceValue = l_enumNode.getChoice();
			
			int l_ordinal = l_choiceValue.getValue();
			if (l_ordinal < NonAmbiguityMode.INVALID.ordinal()) {
				return NonAmbiguityMode.values()[l_ordinal];
			}
		} catch (DAException e) {
			LOGGER.severe("Could not read non-ambiguity mode: " + e.getMessage() );
		}
		return NonAmbiguityMode.INVALID;
	}
	@Override
	public boolean setNonAmbiguityMode(NonAmbiguityMode mode) {
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAEnum l_enum;
		IDAChoice[] l_allChoices;
		
		try{
			l_var = m_idaDevice.getVariable(
					"nareMode");
			l_enumNode = l_var.read();
			l_enum = l_enumNode.getChoiceAttributes().getEnum();
			l_allChoices = l_enum.getChoices();
			IDAChoice l_newChoice = null;
			
			for(int i=0; i<l_allChoices.length ;i++){
					if (l_allChoices[i].getValue() == mode.ordinal()){
						l_newChoice = l_allChoices[i];
						l_enumNode.setChoice(l_newChoice);
						l_var.write(l_enumNode);
						return true;
					}
			}
			
			return false;
		} catch (DAException e) {
			LOGGER.severe("Error while writing the non-ambiguity mode: " + e.getMessage());
			return false;
		}
	}
	
	@Override
	public short readNonAmbiguityThreshold(){
		IDAVariable l_var;
		IDANode l_node;
		short res = -1;

		
		try{
			l_var = m_idaDevice.getVariable("nareThreshold");
			l_node = l_var.read();
			res = l_node.getNumber().shortValue();
		} catch (DAException e) {
			LOGGER.severe("Could not read non-ambiguity threshold: " + e.getMessage());
		}
		
		return res;
	}
	
	@Override
	public boolean setNonAmbiguityThreshold(short threshold){
		IDAVariable l_var;
		IDANode l_node;
		boolean res = false;
		
		try {
			l_var = m_idaDevice.getVariable("nareThreshold");
			l_node = l_var.read();

			//No write needed if the value is unchanged.
			if (l_node.getNumber().shortValue() == threshold) {
				res = true;
			} else {
				l_node.setNumber(threshold);
				l_var.write(l_node);
				res = true;
			}
		} catch (DAException e) {
			LOGGER.severe( "Could not set non-ambiguity threshold: " + e.getMessage());
		}

		return res;
	}
	
	@Override
	public ConfidenceAlgorithm readConfidenceAlgorithm() {
		
		try{
			IDAVariable	l_var = m_idaDevice.getVariable("confAlgo");
			IDANode l_enumNode = l_var.read();
			IDAChoice l_choiceValue = l_enumNode.getChoice();
			
			int l_ordinal = l_choiceValue.getValue();
			if (l_ordinal < ConfidenceAlgorithm.INVALID.ordinal()) {
				return ConfidenceAlgorithm.values()[l_ordinal];
			}
		} catch (DAException e) {
			LOGGER.severe("Could not read the currently used confidence algorithm: " + e.getMessage() );
		}
		
		return ConfidenceAlgorithm.INVALID;
	}
	

	@Override
	public boolean setConfidenceAlgorithm(ConfidenceAlgorithm algo) {
		
		try{
			IDAVariable	l_var = m_idaDevice.getVariable("confAlgo");
			IDANode l_enumNode = l_var.read();
			IDAEnum l_enum = l_enumNode.getChoiceAttributes().getEnum();
			IDAChoice[] l_allChoices = l_enum.getChoices();

			IDAChoice l_newChoice = null;

			for(int i=0; i<l_allChoices.length ;i++){
				if (l_allChoices[i].getValue() == algo.ordinal()){
					l_newChoice = l_allChoices[i];
					l_enumNode.setChoice(l_newChoice);
					l_var.write(l_enumNode);
					return true;
				}
			}
			return false;
		} catch (DAException e) {
			LOGGER.severe("Error while setting the confidence algorithm: " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean setFrameRateReduction(int n) {
		
		IDAVariable l_var = null;
		IDANode l_node;
		
		try {
			l_var = m_idaDevice.getVariable("framePeriod");
			l_node = l_var.read();
			
			//No write needed if the value is unchanged.
			if (l_node.getNumber().intValue() == n) {
				return true;
			} else {
				l_node.setNumber(n);
				l_var.write(l_node);
			}
		} catch (DAException e) {
			LOGGER.severe( "Could not set frame rate reduction: " + e.getMessage());
			return false;
		}
		
		return m_param.invokeDeviceReInit();
	}

	@Override
	public int readFrameRateReduction() {
		IDAVariable l_var = null;
		IDANode l_node;
		
		try {
			l_var = m_idaDevice.getVariable("framePeriod");
			l_node = l_var.read();
			
			return l_node.getNumber().intValue();
		} catch (DAException e) {
			LOGGER.severe( "Could not read frame rate reduction value: " + e.getMessage());
		}
		
		return -1;
	}
	
	@Override
	public IPolar2DReduction getPolar2DReduction(){
		return m_polar2DReduction;
	}
	

	@Override
	public ICartesianReduction getCartesianReduction() {
			return m_cartesianReduction;
	}
	
	@Override
	public IDataThresholdFilter<Integer> getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType type) {
		switch(type){
		case DISTANCE:
			return m_distanceThresholdFilter;
		case INTENSITY:
			return m_intensityThresholdFilter;
		case CONFIDENCE:
			return m_confidenceThresholdFilter;
		case INVALID:
			return null;
		default:
			return null;
		}
	}

	@Override
	public IDataROIFilter getDataROIFilter() {
		return m_dataROIFilter;
	}
	
	@Override
	public IDataIPFilter getDataIsolatedPixelFilter(){
		return m_dataIPFilter;
	}
	
	@Override
	public IDataDynamicMode getDataDynamicMode(){
		return m_dataDynamicMode;
	}
	
	@Override
	public byte readIOStatus(DigitalIOPins pin) {
		IDAVariable l_var;
		IDANode l_structNode;
		
		try {
			l_var = m_idaDevice.getVariable("IOValue");
			l_structNode = l_var.read();
			return l_structNode.getChild(pin.name()).getNumber().byteValue();
		} catch (DAException e) {
			LOGGER.severe( "Could not read IO status: " + e.getMessage());
		}
		return -1;
	}
	
	@Override
	public InputFunctionType readInputFunction(DigitalIOPins pin) {
		String l_varName = "";
		IDAVariable l_var;
		IDANode l_structNode;
		
		if(pin.compareTo(DigitalIOPins.SENS_IN1)>=0 && pin.compareTo(DigitalIOPins.SENS_IN2)<=0){
			l_varName = pin + "_Function";
		}
		else {
			return InputFunctionType.INVALID;
		}
		
		try {
			l_var = m_idaDevice.getVariable(l_varName);
			l_structNode = l_var.read();
			int l_choice = l_structNode.getChoice().getValue();
			// Only choice values 0, 1 and 2 are mapped. Any other value falls through to INVALID.
			switch(l_choice){
				case 0: return InputFunctionType.NoFunction;
				case 1: return InputFunctionType.PowerSaveMode;
				case 2: InputFunctionType type = InputFunctionType.Application;
						return type;
			}
		} catch (DAException e) {
			LOGGER.severe( "Could not read input function: " + e.getMessage());
		}
		
		return InputFunctionType.INVALID;
	}

	@Override
	public IOFunctionType readIOFunction(DigitalIOPins pin) {
		String l_varName = "";
		IDAVariable l_var;
		IDANode l_structNode;
		
		if(pin.compareTo(DigitalIOPins.INOUT1)>=0 && pin.compareTo(DigitalIOPins.INOUT4)<=0){
			l_varName = pin + "_Function";
		}
		else {
			return IOFunctionType.INVALID;
		}
		
		try {
			l_var = m_idaDevice.getVariable(l_varName);
			l_structNode = l_var.read();
			int l_choice = l_structNode.getChoice().getValue();
			switch(l_choice){
				case 0: return IOFunctionType.NoFunction;
				case 1: return IOFunctionType.SteadyLOW;
				case 2: return IOFunctionType.SteadyHIGH;
				case 3: return IOFunctionType.DeviceStatus;
				case 4: return IOFunctionType.DataQualityCheck;
				case 5: return IOFunctionType.TemperatureWarning;
			}
		} catch (DAException e) {
			LOGGER.severe( "Could not read IO function: " + e.getMessage());
		}
		
		return IOFunctionType.INVALID;
	}

	@Override
	public boolean setInputFunction(InputFunctionType inputFunc, DigitalIOPins pin) {
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAEnum l_enum;
		IDAChoice[] l_allChoices;

		// The two input pins must not share the same function, except NoFunction
		if(pin.compareTo(DigitalIOPins.SENS_IN1)>=0 && pin.compareTo(DigitalIOPins.SENS_IN2)<=0){
		// otherPin is SENS_IN2 when pin is SENS_IN1, and SENS_IN1 for any other pin in the range.
		DigitalIOPins otherPin = (pin.compareTo(DigitalIOPins.SENS_IN1)==0) ? 
				DigitalIOPins.SENS_IN2 : DigitalIOPins.SENS_IN1;
		String l_varName = pin + "_Function";
		
		// This is an extra device read. If it fails, the result is INVALID, which never equals a
		// real requested function, so the write goes ahead.
		InputFunctionType otherFunction = readInputFunction(otherPin);
		// Enum compareTo compares ordinals, so != 0 means a different constant. For example, if
		// the other pin has PowerSaveMode and PowerSaveMode is requested, the call is rejected.
		// NoFunction on both pins is allowed.
		if(otherFunction.compareTo(inputFunc) != 0 || inputFunc.compareTo(InputFunctionType.NoFunction) == 0){
				
				try{
					l_var = m_idaDevice.getVariable(l_varName);
					l_enumNode = l_var.read();
					l_enum = l_enumNode.getChoiceAttributes().getEnum();
					l_allChoices = l_enum.getChoices();
					IDAChoice l_newChoice = null;
					
					for(int i=0; i<l_allChoices.length ;i++){
							if (l_allChoices[i].getValue() == inputFunc.ordinal()){
								l_newChoice = l_allChoices[i];
								l_enumNode.setChoice(l_newChoice);
								l_var.write(l_enumNode);
								return true;
							}
					}
					
					return false;
				} catch (DAException e) {
					LOGGER.severe("Error while writing the IO function: " + e.getMessage());
					return false;
				}
		}
		else {
			LOGGER.warning("It is not allowed to set the two input pins to the same function.");
		}
		}
		return false;
	}

	@Override
	public boolean setIOFunction(IOFunctionType ioFunc, DigitalIOPins pin) {
		IDAVariable l_var;
		IDANode l_enumNode;
		IDAEnum l_enum;
		IDAChoice[] l_allChoices;

		if(pin.compareTo(DigitalIOPins.INOUT1)>=0 && pin.compareTo(DigitalIOPins.INOUT4)<=0){
		String l_varName = pin + "_Function";
		
			try{
				l_var = m_idaDevice.getVariable(l_varName);
				l_enumNode = l_var.read();
				l_enum = l_enumNode.getChoiceAttributes().getEnum();
				l_allChoices = l_enum.getChoices();
				IDAChoice l_newChoice = null;
				
				for(int i=0; i<l_allChoices.length ;i++){
						if (l_allChoices[i].getValue() == ioFunc.ordinal()){
							l_newChoice = l_allChoices[i];
							l_enumNode.setChoice(l_newChoice);
							l_var.write(l_enumNode);
							return true;
						}
				}
				
				return false;
			} catch (DAException e) {
				LOGGER.severe("Error while writing the IO function: " + e.getMessage());
				return false;
			}
		}
		return false;
	}
}
