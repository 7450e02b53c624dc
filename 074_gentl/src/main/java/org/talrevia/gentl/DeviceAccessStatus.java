/*
 * Names the access states a device can report, from readable or busy to already open, and binds
 * each to the int that gentlJNI gives for it. Device and DeviceInfo turn a raw status int into a
 * constant with swigToEnum.
 */
package org.talrevia.gentl;

public enum DeviceAccessStatus {
	DEVICE_ACCESS_STATUS_UNKNOWN(gentlJNI.DEVICE_ACCESS_STATUS_UNKNOWN_get()),
	DEVICE_ACCESS_STATUS_READWRITE(gentlJNI.DEVICE_ACCESS_STATUS_READWRITE_get()),
	DEVICE_ACCESS_STATUS_READONLY(gentlJNI.DEVICE_ACCESS_STATUS_READONLY_get()),
	DEVICE_ACCESS_STATUS_NOACCESS(gentlJNI.DEVICE_ACCESS_STATUS_NOACCESS_get()),
	DEVICE_ACCESS_STATUS_BUSY(gentlJNI.DEVICE_ACCESS_STATUS_BUSY_get()),
	DEVICE_ACCESS_STATUS_OPEN_READWRITE(gentlJNI.DEVICE_ACCESS_STATUS_OPEN_READWRITE_get()),
	DEVICE_ACCESS_STATUS_OPEN_READ(gentlJNI.DEVICE_ACCESS_STATUS_OPEN_READ_get()),
	DEVICE_ACCESS_STATUS_CUSTOM_ID(gentlJNI.DEVICE_ACCESS_STATUS_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	public static DeviceAccessStatus swigToEnum(int swigValue) {
		DeviceAccessStatus[] swigValues = DeviceAccessStatus.class.getEnumConstants();
		// If the value is in range and the constant at that index carries it, that constant is
		// returned without a scan.
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (DeviceAccessStatus swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		// An int that matches no constant throws an exception here rather than returning null.
		throw new IllegalArgumentException("No enum " + DeviceAccessStatus.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private DeviceAccessStatus() {
		this.swigValue = SwigNext.next++;
	}

	/**
	 * Sets next to the value plus one, so a constant declared after it without an argument would
	 * continue the count, for example 4 followed by 5.
	 */
	@SuppressWarnings("unused")
	private DeviceAccessStatus(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private DeviceAccessStatus(DeviceAccessStatus swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
