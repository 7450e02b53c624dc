/*
 * Firmware-update status values as a closed set of shared constants, each holding only a display
 * name. Callers compare them by identity, and isError divides them into error and non-error
 * states.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

/**
 * Access to usual status flags. The last operation status
 * is usually returned. The status also reflects connection status.
 */
public class Status {
	public static final Status FU_OK = new Status("OK");
	public static final Status FU_NOK_INVALID_UPDATE_STATE = new Status("FU_NOK_INVALID_UPDATE_STATE");
	public static final Status FU_NOK_INCOMPATIBLE_PRODUCT_CODE = new Status("NOK_INCOMPATIBLE_PRODUCT_CODE");
	public static final Status FU_NOK_CHECKSUM_ERROR = new Status("NOK_CHECKSUM_ERROR");
	public static final Status FU_NOK_INCONSISTENT_FIRMWARE = new Status("NOK_INCONSISTENT_FIRMWARE");
	public static final Status FU_NOK_FLASH_MEMORY_ERROR = new Status("NOK_FLASH_MEMORY_ERROR");
	public static final Status FU_NOK_ABORTED = new Status("FU_NOK_ABORTED");
	/**
	 * Displays as RUNNING and is not an error; when the last FPGA block returns it,
	 * DownloadProcedure repeats the whole image download.
	 */
	public static final Status FU_NOK_RUNNING = new Status("RUNNING");
	public static final Status FU_NOK_INVALID_VERSION_STRING = new Status("FU_NOK_INVALID_VERSION_STRING");
	public static final Status FU_NOK_INVALID_BOARD_INDEX = new Status("NOK_INVALID_BOARD_INDEX");
	public static final Status FU_NOK_INVALID_COMPONENT_INDEX = new Status("NOK_INVALID_COMPONENT_INDEX");
	public static final Status FU_NOK_IMAGE_TOO_LARGE = new Status("NOK_IMAGE_TOO_LARGE");
	public static final Status FU_NOK_INVALID_BLOCK_LENGTH = new Status("FU_NOK_INVALID_BLOCK_LENGTH");
	public static final Status FU_NOK_SEQUENCE_NUMBER_TOO_SMALL = new Status("FU_NOK_SEQUENCE_NUMBER_TOO_SMALL");
	public static final Status FU_NOK_SEQUENCE_NUMBER_TOO_LARGE = new Status("FU_NOK_SEQUENCE_NUMBER_TOO_LARGE");
	public static final Status FU_NOK_FW_WRITE_ERROR  = new Status("FU_NOK_FW_WRITE_ERROR");
	public static final Status FU_NOK_MIXED_FW_BLOCKS  = new Status("FU_NOK_MIXED_FW_BLOCKS");
	public static final Status FU_NOK_ERASING_NOT_SUCCESSFUL  = new Status("FU_NOK_ERASING_NOT_SUCCESSFUL");
	public static final Status ERR_COMMUNICATION  = new Status("ERR_COMMUNICATION");
	public static final Status ERR_VALIDATION  = new Status("ERR_VALIDATION");
	public static final Status FU_NOK_UNDEFINED_ERROR = new Status("NOK_UNDEFINED_ERROR");
	/**
	 * Returned by toString and may differ from the constant's field name, e.g.
	 * FU_NOK_CHECKSUM_ERROR shows NOK_CHECKSUM_ERROR.
	 */
	private final String m_name;
	/**
	 * Private, so no code outside this class can create further statuses.
	 */
	private Status(String name) { m_name = name; }
	public boolean isError() {
		// Only FU_OK and FU_NOK_RUNNING count as non-errors; identity works because each status is
		// one shared instance, e.g. FU_NOK_ABORTED gives true.
		return (this != FU_OK && this != FU_NOK_RUNNING) == true;
	}
	public String toString() { return m_name; }
}
