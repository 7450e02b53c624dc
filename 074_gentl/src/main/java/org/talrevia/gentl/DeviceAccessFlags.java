/*
 * Lists the access modes for opening a device, and each constant holds the int that gentlJNI
 * supplies for it.
 */
package org.talrevia.gentl;

public enum DeviceAccessFlags {
    DEVICE_ACCESS_UNKNOWN(gentlJNI.DEVICE_ACCESS_UNKNOWN_get()),
    DEVICE_ACCESS_NONE(gentlJNI.DEVICE_ACCESS_NONE_get()),
    DEVICE_ACCESS_READONLY(gentlJNI.DEVICE_ACCESS_READONLY_get()),
    DEVICE_ACCESS_CONTROL(gentlJNI.DEVICE_ACCESS_CONTROL_get()),
    DEVICE_ACCESS_EXCLUSIVE(gentlJNI.DEVICE_ACCESS_EXCLUSIVE_get()),
    DEVICE_ACCESS_CUSTOM_ID(gentlJNI.DEVICE_ACCESS_CUSTOM_ID_get());

    public final int swigValue() {
        return swigValue;
    }

    /**
     * Tries the value as an array index first, which works when a constant's value equals its
     * position, for example value 2 at index 2. Otherwise it scans all constants and throws
     * IllegalArgumentException when none matches.
     */
    public static DeviceAccessFlags swigToEnum(int swigValue) {
        DeviceAccessFlags[] swigValues = DeviceAccessFlags.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (DeviceAccessFlags swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + DeviceAccessFlags.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private DeviceAccessFlags() {
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private DeviceAccessFlags(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private DeviceAccessFlags(DeviceAccessFlags swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * Java forbids enum constructors from reading the enum's own non-constant static fields, so
     * the counter lives in this holder. Each constructor sets it one past the value it assigns.
     */
    private static class SwigNext {
        private static int next = 0;
    }
}
