/*
 * Lists the event kinds, such as errors, new buffers, and feature or module events. Each is bound
 * to the int that gentlJNI gives for it and is mapped back from ints by swigToEnum.
 */
package org.talrevia.gentl;

public enum EventType {
	EVENT_ERROR(gentlJNI.EVENT_ERROR_get()),
	EVENT_NEW_BUFFER(gentlJNI.EVENT_NEW_BUFFER_get()),
	EVENT_FEATURE_INVALIDATE(gentlJNI.EVENT_FEATURE_INVALIDATE_get()),
	EVENT_FEATURE_CHANGE(gentlJNI.EVENT_FEATURE_CHANGE_get()),
	EVENT_REMOTE_DEVICE(gentlJNI.EVENT_REMOTE_DEVICE_get()),
	EVENT_MODULE(gentlJNI.EVENT_MODULE_get()),
	EVENT_CUSTOM_ID(gentlJNI.EVENT_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * Finds a known int by index when the value and its position agree, and otherwise by scanning;
	 * an unknown int throws IllegalArgumentException.
	 */
	public static EventType swigToEnum(int swigValue) {
		EventType[] swigValues = EventType.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (EventType swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + EventType.class + " with value " + swigValue);
	}

	private EventType() {
		this.swigValue = SwigNext.next++;
	}

	private EventType(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	/**
	 * Copies another constant's value, so two constants can share one int, and moves the counter
	 * past that value.
	 */
	private EventType(EventType swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
