/*
 * Lists the flags that DataStream.startAcquisition takes, each carrying a native integer fetched
 * from gentlJNI at enum initialization and passed back to native code through swigValue.
 */
package org.talrevia.gentl;

public enum AcqStartFlags {
	ACQ_START_FLAGS_DEFAULT(gentlJNI.ACQ_START_FLAGS_DEFAULT_get()),
	ACQ_START_FLAGS_CUSTOM_ID(gentlJNI.ACQ_START_FLAGS_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * An unknown value throws IllegalArgumentException rather than returning null.
	 */
	public static AcqStartFlags swigToEnum(int swigValue) {
		AcqStartFlags[] swigValues = AcqStartFlags.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (AcqStartFlags swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + AcqStartFlags.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private AcqStartFlags() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private AcqStartFlags(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private AcqStartFlags(AcqStartFlags swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	/**
	 * The counter sits in a nested class because an enum constructor may not read the enum's own
	 * static fields.
	 */
	private static class SwigNext {
		private static int next = 0;
	}
}
