/*
 * Enumerates the kinds of device information that getInfoString on Device and DeviceInfo can
 * request. Each constant carries the int that gentlJNI provides, and those calls send that int.
 */
package org.talrevia.gentl;

public enum DeviceInfoCommand {
	DEVICE_INFO_ID(gentlJNI.DEVICE_INFO_ID_get()),
	DEVICE_INFO_VENDOR(gentlJNI.DEVICE_INFO_VENDOR_get()),
	DEVICE_INFO_MODEL(gentlJNI.DEVICE_INFO_MODEL_get()),
	DEVICE_INFO_TLTYPE(gentlJNI.DEVICE_INFO_TLTYPE_get()),
	DEVICE_INFO_DISPLAYNAME(gentlJNI.DEVICE_INFO_DISPLAYNAME_get()),
	DEVICE_INFO_ACCESS_STATUS(gentlJNI.DEVICE_INFO_ACCESS_STATUS_get()),
	DEVICE_INFO_USER_DEFINED_NAME(gentlJNI.DEVICE_INFO_USER_DEFINED_NAME_get()),
	DEVICE_INFO_SERIAL_NUMBER(gentlJNI.DEVICE_INFO_SERIAL_NUMBER_get()),
	DEVICE_INFO_VERSION(gentlJNI.DEVICE_INFO_VERSION_get()),
	DEVICE_INFO_TIMESTAMP_FREQUENCY(gentlJNI.DEVICE_INFO_TIMESTAMP_FREQUENCY_get()),
	DEVICE_INFO_CUSTOM_ID(gentlJNI.DEVICE_INFO_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * Maps an int back to a constant, first by using it as an index and checking that constant's
	 * value (for example, value 3 found at index 3), then by a linear scan. An unknown value
	 * throws IllegalArgumentException.
	 */
	public static DeviceInfoCommand swigToEnum(int swigValue) {
		DeviceInfoCommand[] swigValues = DeviceInfoCommand.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (DeviceInfoCommand swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + DeviceInfoCommand.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private DeviceInfoCommand() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private DeviceInfoCommand(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private DeviceInfoCommand(DeviceInfoCommand swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
