/*
 * Names the items of event data that can be queried, ties each to the int that gentlJNI provides,
 * and uses swigToEnum for the reverse mapping.
 */
package org.talrevia.gentl;

public enum EventDataInfoCommand {
    EVENT_DATA_ID(gentlJNI.EVENT_DATA_ID_get()),
    EVENT_DATA_VALUE(gentlJNI.EVENT_DATA_VALUE_get()),
    EVENT_DATA_NUMID(gentlJNI.EVENT_DATA_NUMID_get()),
    EVENT_DATA_CUSTOM_ID(gentlJNI.EVENT_DATA_CUSTOM_ID_get());

    public final int swigValue() {
        return swigValue;
    }

    /**
     * Looks first at the index equal to the value and accepts that constant only if its value
     * matches. Otherwise it scans every constant and throws IllegalArgumentException if none fits.
     */
    public static EventDataInfoCommand swigToEnum(int swigValue) {
        EventDataInfoCommand[] swigValues = EventDataInfoCommand.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (EventDataInfoCommand swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + EventDataInfoCommand.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private EventDataInfoCommand() {
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private EventDataInfoCommand(int swigValue) {
        // Leaves the counter one past this value, so numbering would continue from here.
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private EventDataInfoCommand(EventDataInfoCommand swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
