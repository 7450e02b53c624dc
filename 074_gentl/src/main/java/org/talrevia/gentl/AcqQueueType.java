/*
 * Enumerates the queue operations that DataStream.flushQueue accepts. Each constant holds an
 * integer read from gentlJNI when the enum initializes; swigValue sends that integer to native
 * code, and swigToEnum maps a native integer back to a constant.
 */
package org.talrevia.gentl;

public enum AcqQueueType {
	ACQ_QUEUE_INPUT_TO_OUTPUT(gentlJNI.ACQ_QUEUE_INPUT_TO_OUTPUT_get()),
	ACQ_QUEUE_OUTPUT_DISCARD(gentlJNI.ACQ_QUEUE_OUTPUT_DISCARD_get()),
	ACQ_QUEUE_ALL_TO_INPUT(gentlJNI.ACQ_QUEUE_ALL_TO_INPUT_get()),
	ACQ_QUEUE_UNQUEUED_TO_INPUT(gentlJNI.ACQ_QUEUE_UNQUEUED_TO_INPUT_get()),
	ACQ_QUEUE_ALL_DISCARD(gentlJNI.ACQ_QUEUE_ALL_DISCARD_get()),
	ACQ_QUEUE_CUSTOM_ID(gentlJNI.ACQ_QUEUE_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * First tries the constant at index swigValue, which matches when native values equal
	 * declaration positions. Otherwise it scans all constants, and any unmatched value throws
	 * IllegalArgumentException.
	 */
	public static AcqQueueType swigToEnum(int swigValue) {
		AcqQueueType[] swigValues = AcqQueueType.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (AcqQueueType swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + AcqQueueType.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private AcqQueueType() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private AcqQueueType(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private AcqQueueType(AcqQueueType swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
