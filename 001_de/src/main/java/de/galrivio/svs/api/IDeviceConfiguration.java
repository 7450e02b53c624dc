package de.galrivio.svs.api;

import de.galrivio.svs.api.ag.ICartesianReduction;
import de.galrivio.svs.api.ag.IDataROIFilter;
import de.galrivio.svs.api.ag.IDataThresholdFilter;
import de.galrivio.svs.api.ag.IPolar2DReduction;
import de.galrivio.svs.api.digitalio.DigitalIOPins;
import de.galrivio.svs.api.digitalio.IOFunctionType;
import de.galrivio.svs.api.digitalio.InputFunctionType;
import de.galrivio.svs.api.geometry.IVector3f;
import de.galrivio.svs.api.preprocessing.IDataDynamicMode;
import de.galrivio.svs.api.preprocessing.IDataIPFilter;

/**
 * The configuration of a SICK Visionary. The configurator allows to 
 * read and set the current configuration of the SICK Visionary.
 * The device has to be connected when commands are sent.
 * 
 *
 */
public interface IDeviceConfiguration {
	
	/** Integration time or exposure time of one frame. */
	public static enum IntegrationTime {
		/**
		 * The millisecond value comes from each constant's position, one 0.5 ms step per ordinal.
		 * New times must be appended in 0.5 ms steps ahead of INVALID. Inserting or reordering
		 * constants silently changes the value of every constant after the change.
		 */
		MS_0500, MS_1000, MS_1500, MS_2000, MS_2500,
		INVALID;
		
		/**
		 * The ordinal is used, not the name. For example MS_1500 has ordinal 2, giving (2 + 1) *
		 * 0.5 = 1.5, and MS_2500 has ordinal 4, giving 2.5.
		 */
		public float asFloatInMilliseconds() {
			// INVALID is singled out by its name. Its ordinal is 5, which would otherwise yield (5
			// + 1) * 0.5 = 3.0, a value that looks like a real time.
			if(!this.name().equalsIgnoreCase("INVALID")) {
				return ((float) (this.ordinal()+1))*0.5f; // ordinals start at "0"
			} else {
				// -1 is a sentinel. Real values are always between 0.5 and 2.5, so callers can
				// detect INVALID by testing for a negative result.
				return -1;
			}
		}
	}
	
	/** Nonambiguity-mode. */
	public static enum NonAmbiguityMode {
		/**
		 * INVALID is the read-back marker that readNonAmbiguityMode returns for a failed or
		 * unexpected read. setNonAmbiguityMode documents only OFF, SHORT_RANGE and LONG_RANGE as
		 * inputs.
		 */
		OFF, SHORT_RANGE, LONG_RANGE,
		INVALID;
	}
	
	/** Confidence algorithm. */
	public static enum ConfidenceAlgorithm {
		/**
		 * As in the other enums here, INVALID is kept as the last constant, separate from the real
		 * algorithm choices.
		 */
		SQUAREAMP, SIMPLESTATIC, SINGLESHOT, CONTINUOUS,
		INVALID;
	}
	
	/** Returns the position of the sensor in world coordinate system. Initial position is (0,0,0).
	 * @return current device position, or null, if connection is not established.
	 */
	IVector3f readDevicePosition();
	
	/** Returns the position of the sensor in world coordinate system. Initial position is (0,0,0).
	 * @return current device position, or null, if connection is not established.
	 * @deprecated Use the similar {@link #readDevicePosition} instead.
	 */
	@Deprecated
	IVector3f getDevicePosition();
	
	/** 
	 * Returns the orientation angle of the camera (yaw, pitch, roll) on the Sensor in [deg]. Initial rotation angles are (0,0,0).
	 * @return current device orientation, or null, if connection is not established.
	 */
	IVector3f readDeviceOrientation();
	
	/** 
	 * Returns the orientation angle of the camera (yaw, pitch, roll) on the Sensor in [deg]. Initial rotation angles are (0,0,0).
	 * @return current device orientation, or null, if connection is not established.
	 * @deprecated Use the similar {@link #readDeviceOrientation} instead.
	 */
	@Deprecated
	IVector3f getDeviceOrientation();
	
	/** Changes the device position on the device. Needs authentication.
	 * @param position vector to the new position
	 * @return true, if position was set successfully.
	 */
	boolean setDevicePosition(IVector3f position);

	/** Changes the device orientation on the device. Needs authentication.
	 * @param orientationAngles rotation angle in yaw, pitch and roll
	 * @return true, if orientation itself was set successfully.
	 */
	boolean setDeviceOrientation(IVector3f orientationAngles);
	
	
	/** Sets the mounting height. Needs authentication.
	 * @param heightInMeter the new mounting height in meter.
	 * @return false, if setting at least one value has failed.
	 * @deprecated Use setDevicePosition() and setDeviceOrientation() instead.
	 */
	@Deprecated boolean setMountingHeight(float heightInMeter);
	
	
	/** Sets the mounting angle. Needs authentication.
	 * @param mountingAngleInPitch the new mounting pitch angle in deg.
	 * @return false, if setting at least one value has failed.
	 * @deprecated Use setDevicePosition() and setDeviceOrientation() instead.
	 */
	@Deprecated boolean setMountingAngle(float mountingAngleInPitch);
	
	/** 
	 * Resets the pose of the Sensor on the device (position = (0,0,0), orientation = (0,0,0)). Needs authentication.
	 */
	void resetDevicePose();
	
	
	/** Change multicam mode. Needs authentication.
	 * @param mode the desired new mode.
	 */
	void setMulticamMode(String mode);
	
	/** Returns current multicam mode of the device.
	 * @return current mode, or "OFF" if connection is not established.
	 * @deprecated Use the similar {@link #readMulticamMode()} instead.
	 */
	@Deprecated String getMulticamMode();
	
	/** Returns current multicam mode of the device.
	 * @return current mode, or "OFF" if connection is not established.
	 */
	String readMulticamMode();
	
	
	/** Change the power saving mode on device. Does not need authentication.
	 * @param powerModeString the desired new mode, which may be either of "READY", "SCAN", or "SAVE".
	 * @return true, if setting was successful, or false is setting failed.
	 */
	boolean tryToSetPowerMode(String powerModeString);
	
	/** Returns previous power saving mode (READY, SCAN, or SAVE) of device, or "" in case of error or disconnection.
	 * @return previous power saving mode.
	 */
	String readPreviousPowerMode();
	
	/** Returns current power saving mode of device, READY, SCAN, or SAVE or string representation
	 * of unexpected status, or "" in case of error or disconnection.
	 * Does not need authentication.
	 * @return last mode as string, or "" if connection is not established.
	 */
	String readCurrentPowerMode();
	
	/** Reads digital IO state from the device.
	 * @param io Any digital IO available on the SICK Visionary.
	 * @return For input: 1 on a high level, 0 on low level. For output: 1 when set, 0 when reset.
	 */
	byte readIOStatus(DigitalIOPins io);
	
	/** Read the function of a digital input pin.
	 * @param input digital input pin on the device.
	 * @return The current function of the pin or "InputFunctionType.INVALID".
	 */
	InputFunctionType readInputFunction(DigitalIOPins input);
	
	/** Read the function of a digital IO pin.
	 * @param output digital output pin on the device.
	 * @return The current function of the pin or "IOFunctionType.INVALID".
	 */
	IOFunctionType readIOFunction(DigitalIOPins output);
	
	/** Changes the functionality of a digital input channel.
	 * @param function The desired new function.
	 * @param pin digital input pin.
	 * @return false, if function is not available on pin, or true otherwise.
	 */
	boolean setInputFunction(InputFunctionType function, DigitalIOPins pin);
	
	/** Changes the functionality of a digital output channel.
	 * @param function The desired new function.
	 * @param pin digital output pin.
	 * @return false, if function is not available on pin, or true otherwise.
	 */
	boolean setIOFunction(IOFunctionType function, DigitalIOPins pin);
	
	/** Returns the current integration time of the device.
	 * Returns IntegrationTime.INVALID if connection is not established.
	 * @return integration time on device.
	 */
	IntegrationTime readIntegrationTime();
	
	/** Sets the integration time.
	 * @param integrationTime new integration time
	 * @return true if successful
	 */
	boolean setIntegrationTime(IntegrationTime integrationTime);
	
	/** Returns the current nonambiguity mode of the device. 
	 * Returns NonAmbiguityMode.INVALID if reading of the current mode failed or returned with an unexpected value.
	 * @return nonambiguity mode on device.
	 */
	NonAmbiguityMode readNonAmbiguityMode();
	
	/** Sets the NA mode. 
	 * @param naMode OFF, SHORT_RANGE or LONG_RANGE
	 * @return true if successful
	 */
	boolean setNonAmbiguityMode(NonAmbiguityMode naMode);
	
	/** Returns the current nonambiguity threshold.
	 * @return current nonambiguity threshold on Sensor.
	 */
	short readNonAmbiguityThreshold();
	
	/** 
	 * Sets the threshold for the NonAmbiguity value.
	 * @param naThreshold new threshold
	 * @return true if successful
	 */
	boolean setNonAmbiguityThreshold(short naThreshold);
	
	/** 
	 * Returns the current confidence algorithm.
	 * @return the currently used confidence algorithm as ConfidenceAlgorithm.
	 */
	ConfidenceAlgorithm readConfidenceAlgorithm();
	
	/** 
	 * Sets the specified confidence algorithm.
	 * @param confidenceAlgo confidence algorithm to use
	 * @return true if successful
	 */
	boolean setConfidenceAlgorithm(ConfidenceAlgorithm confidenceAlgo);
	
	/** 
	 * Returns the current TCP port for receiving Blob datagrams.
	 * @return current TCP port
	 */
	int readBlobPort();

	/** 
	 * Sets TCP port for receiving Blob datagrams.
	 * @param blobPort new TCP port
	 * @return true if successful
	 */
	boolean setBlobPort(int blobPort);
	
	/** 
	 * Checks whether the channel is enabled.
	 * @param dataChannel channel to check
	 * @return true if channel is enabled or false otherwise.
	 */
	boolean isDataChannelEnabled(String dataChannel);
	
	
	/** 
	 * Enables specified data channel [DepthMap, Cartesian, Polar2D].
	 * @param dataChannel channel to enable
	 * @return true if successful
	 */
	boolean enableDataChannel(String dataChannel);
	
	/** 
	 * Disables specified data channel [DepthMap, Cartesian, Polar2D].
	 * @param dataChannel channel to disable
	 * @return true if successful
	 */
	boolean disableDataChannel(String dataChannel);
	
	/** 
	 * Sets the frame rate reduction (decimation/subsampling) to a specific value.
	 * @param frameRateReduction 1 = 0%, 2 = 50%, 3 = ~66%, 4 = 75% ...
	 * @return true if successful
	 */
	boolean setFrameRateReduction(int frameRateReduction);
	
	/** 
	 * Returns the frame rate reduction factor (decimation/subsampling).
	 * @return frame rate reduction factor
	 */
	int readFrameRateReduction();
	
	/** 
	 * Returns the reduction factors for polar data.
	 * @return Reduction factor object.
	 */
	IPolar2DReduction getPolar2DReduction();
	
	/** 
	 * Returns the reduction factors for cartesian data.
	 * @return Reduction factor object.
	 */
	ICartesianReduction getCartesianReduction();
	
	/** 
	 * Returns the DataThresholdFilter of the given type.
	 * @param id filter to return
	 * @return Reference to filter object.
	 */
	IDataThresholdFilter<Integer> getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType id);
	
	/** 
	 * Returns the current ROI filter configuration.
	 * @return ROI object.
	 */
	IDataROIFilter getDataROIFilter();
	/** 
	 * Returns the current isolated pixel filter configuration.
	 * @return IP object.
	 */
	IDataIPFilter getDataIsolatedPixelFilter();
	/** 
	 * Returns the current dynamic mode configuration.
	 * @return DM object.
	 */
	IDataDynamicMode getDataDynamicMode();
}
