/*
 * Fixed set of firmware-update status values written as a type-safe enumeration. Because the
 * constructor is private, only the public constants exist, so they can be compared by identity.
 * Each constant carries a display label that toString returns, and isError splits the constants
 * into success or in-progress versus failure.
 */
package de.galrivio.deployment.abstraction.fwupdate06;

public class Status6 {

    /**
     * Labels do not always match constant names: FU_OK prints as OK and FU_NOK_RUNNING as RUNNING,
     * so toString output cannot be mapped back to constant names by text.
     */
    public static final Status6 FU_OK = new Status6("OK");
    public static final Status6 FU_NOK_INVALID_UPDATE_STATE = new Status6("FU_NOK_INVALID_UPDATE_STATE");
    public static final Status6 FU_NOK_INCOMPATIBLE_PRODUCT_CODE = new Status6("NOK_INCOMPATIBLE_PRODUCT_CODE");
    public static final Status6 FU_NOK_CHECKSUM_ERROR = new Status6("NOK_CHECKSUM_ERROR");
    public static final Status6 FU_NOK_INCONSISTENT_FIRMWARE = new Status6("NOK_INCONSISTENT_FIRMWARE");
    public static final Status6 FU_NOK_FLASH_MEMORY_ERROR = new Status6("NOK_FLASH_MEMORY_ERROR");
    public static final Status6 FU_NOK_ABORTED = new Status6("FU_NOK_ABORTED");
    public static final Status6 FU_NOK_RUNNING = new Status6("RUNNING");
    public static final Status6 FU_NOK_INVALID_VERSION_STRING = new Status6("FU_NOK_INVALID_VERSION_STRING");
    public static final Status6 FU_NOK_INVALID_BOARD_INDEX = new Status6("NOK_INVALID_BOARD_INDEX");
    public static final Status6 FU_NOK_INVALID_COMPONENT_INDEX = new Status6("NOK_INVALID_COMPONENT_INDEX");
    public static final Status6 FU_NOK_IMAGE_TOO_LARGE = new Status6("NOK_IMAGE_TOO_LARGE");
    public static final Status6 FU_NOK_INVALID_BLOCK_LENGTH = new Status6("FU_NOK_INVALID_BLOCK_LENGTH");
    public static final Status6 FU_NOK_SEQUENCE_NUMBER_TOO_SMALL = new Status6("FU_NOK_SEQUENCE_NUMBER_TOO_SMALL");
    public static final Status6 FU_NOK_SEQUENCE_NUMBER_TOO_LARGE = new Status6("FU_NOK_SEQUENCE_NUMBER_TOO_LARGE");
    public static final Status6 FU_NOK_FW_WRITE_ERROR = new Status6("FU_NOK_FW_WRITE_ERROR");
    public static final Status6 FU_NOK_MIXED_FW_BLOCKS = new Status6("FU_NOK_MIXED_FW_BLOCKS");
    public static final Status6 FU_NOK_ERASING_NOT_SUCCESSFUL = new Status6("FU_NOK_ERASING_NOT_SUCCESSFUL");
    public static final Status6 ERR_COMMUNICATION = new Status6("ERR_COMMUNICATION");
    public static final Status6 ERR_VALIDATION = new Status6("ERR_VALIDATION");
    public static final Status6 FU_NOK_UNDEFINED_ERROR = new Status6("NOK_UNDEFINED_ERROR");
    private final String m_name;
    private Status6(String name) {
        m_name = name;
    }

    /**
     * Uses reference comparison: every constant except FU_OK and FU_NOK_RUNNING counts as an
     * error, including ERR_COMMUNICATION and ERR_VALIDATION. A running update is therefore not an
     * error despite the NOK in its name.
     */
    public boolean isError() {
        return (this != FU_OK && this != FU_NOK_RUNNING);
    }


    @Override
    public String toString() {
        return m_name;
    }
}
