/*
 * Names the event properties that can be queried, from the event type to queue counts and size
 * limits. Each constant holds the int that gentlJNI reports, and swigToEnum maps ints back to
 * constants.
 */
package org.talrevia.gentl;

public enum EventInfoCommand {
	EVENT_EVENT_TYPE(gentlJNI.EVENT_EVENT_TYPE_get()),
	EVENT_NUM_IN_QUEUE(gentlJNI.EVENT_NUM_IN_QUEUE_get()),
	EVENT_NUM_FIRED(gentlJNI.EVENT_NUM_FIRED_get()),
	EVENT_SIZE_MAX(gentlJNI.EVENT_SIZE_MAX_get()),
	EVENT_INFO_DATA_SIZE_MAX(gentlJNI.EVENT_INFO_DATA_SIZE_MAX_get()),
	EVENT_INFO_CUSTOM_ID(gentlJNI.EVENT_INFO_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * Returns a constant by direct index when the value is a valid position whose constant carries
	 * it, for example 1 at index 1. Otherwise it searches all constants and throws
	 * IllegalArgumentException when none matches.
	 */
	public static EventInfoCommand swigToEnum(int swigValue) {
		EventInfoCommand[] swigValues = EventInfoCommand.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (EventInfoCommand swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + EventInfoCommand.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private EventInfoCommand() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private EventInfoCommand(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private EventInfoCommand(EventInfoCommand swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
