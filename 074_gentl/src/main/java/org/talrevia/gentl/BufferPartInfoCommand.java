/*
 * Names the per-part properties read through Buffer.getBufferPartInfoSize and
 * getBufferPartInfoUint64. Each constant carries an integer fetched from gentlJNI when the enum
 * initializes and passed to native code via swigValue.
 */
package org.talrevia.gentl;

public enum BufferPartInfoCommand {
	BUFFER_PART_INFO_BASE(gentlJNI.BUFFER_PART_INFO_BASE_get()),
	BUFFER_PART_INFO_DATA_SIZE(gentlJNI.BUFFER_PART_INFO_DATA_SIZE_get()),
	BUFFER_PART_INFO_DATA_TYPE(gentlJNI.BUFFER_PART_INFO_DATA_TYPE_get()),
	BUFFER_PART_INFO_DATA_FORMAT(gentlJNI.BUFFER_PART_INFO_DATA_FORMAT_get()),
	BUFFER_PART_INFO_DATA_FORMAT_NAMESPACE(gentlJNI.BUFFER_PART_INFO_DATA_FORMAT_NAMESPACE_get()),
	BUFFER_PART_INFO_WIDTH(gentlJNI.BUFFER_PART_INFO_WIDTH_get()),
	BUFFER_PART_INFO_HEIGHT(gentlJNI.BUFFER_PART_INFO_HEIGHT_get()),
	BUFFER_PART_INFO_XOFFSET(gentlJNI.BUFFER_PART_INFO_XOFFSET_get()),
	BUFFER_PART_INFO_YOFFSET(gentlJNI.BUFFER_PART_INFO_YOFFSET_get()),
	BUFFER_PART_INFO_XPADDING(gentlJNI.BUFFER_PART_INFO_XPADDING_get()),
	BUFFER_PART_INFO_SOURCE_ID(gentlJNI.BUFFER_PART_INFO_SOURCE_ID_get()),
	BUFFER_PART_INFO_DELIVERED_IMAGEHEIGHT(gentlJNI.BUFFER_PART_INFO_DELIVERED_IMAGEHEIGHT_get()),
	BUFFER_PART_INFO_CUSTOM_ID(gentlJNI.BUFFER_PART_INFO_CUSTOM_ID_get());

	public final int swigValue() {
		return swigValue;
	}

	/**
	 * The indexed check is a shortcut for values equal to a constant's position; otherwise a
	 * linear scan runs. An unmatched value throws IllegalArgumentException naming the enum class
	 * and the value.
	 */
	public static BufferPartInfoCommand swigToEnum(int swigValue) {
		BufferPartInfoCommand[] swigValues = BufferPartInfoCommand.class.getEnumConstants();
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (BufferPartInfoCommand swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + BufferPartInfoCommand.class + " with value " + swigValue);
	}

	@SuppressWarnings("unused")
	private BufferPartInfoCommand() {
		this.swigValue = SwigNext.next++;
	}

	@SuppressWarnings("unused")
	private BufferPartInfoCommand(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}

	@SuppressWarnings("unused")
	private BufferPartInfoCommand(BufferPartInfoCommand swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;

	private static class SwigNext {
		private static int next = 0;
	}
}
