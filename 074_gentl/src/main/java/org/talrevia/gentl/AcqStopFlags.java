/*
 * Lists the flags that DataStream.stopAcquisition takes, each holding a native integer read from
 * gentlJNI at enum initialization and sent back to native code through swigValue.
 */
package org.talrevia.gentl;

public enum AcqStopFlags {
	ACQ_STOP_FLAGS_DEFAULT(gentlJNI.ACQ_STOP_FLAGS_DEFAULT_get()),
	ACQ_STOP_FLAGS_KILL(gentlJNI.ACQ_STOP_FLAGS_KILL_get()),
	ACQ_STOP_FLAGS_CUSTOM_ID(gentlJNI.ACQ_STOP_FLAGS_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	public static AcqStopFlags swigToEnum(int swigValue) {
		AcqStopFlags[] swigValues = AcqStopFlags.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (AcqStopFlags swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + AcqStopFlags.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private AcqStopFlags() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private AcqStopFlags(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private AcqStopFlags(AcqStopFlags swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
