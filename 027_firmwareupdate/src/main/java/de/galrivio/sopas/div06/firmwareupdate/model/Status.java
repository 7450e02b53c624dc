package de.galrivio.sopas.div06.firmwareupdate.model;

/**
 * Status values returned by the firmware update commands.
 */
public class Status
{

  /**
   * Firmware update successful.
   */
  public final static Status FU_OK = new Status("OK");

  /**
   * Firmware is running on "Factory security" and needs to get started.<br>
   * This state should only occur in the bootstrap loader = assistant. To get out of the "Factory security" mode the
   * firmware restart command needs to get send to the scanner.
   */
  public final static Status FU_NOK_INVALID_UPDATE_STATE = new Status("FU_NOK_INVALID_UPDATE_STATE");

  /**
   * Invalid product code.
   */
  public final static Status FU_NOK_INCOMPATIBLE_PRODUCT_CODE = new Status("NOK_INCOMPATIBLE_PRODUCT_CODE");

  /**
   * Checksum error.
   */
  public final static Status FU_NOK_CHECKSUM_ERROR = new Status("NOK_CHECKSUM_ERROR");

  /**
   * Firmware is corrupt.
   */
  public final static Status FU_NOK_INCONSISTENT_FIRMWARE = new Status("NOK_INCONSISTENT_FIRMWARE");

  /**
   * Flash memory error.
   */
  public final static Status FU_NOK_FLASH_MEMORY_ERROR = new Status("NOK_FLASH_MEMORY_ERROR");

  /**
   * Firmware update was aborted with the boot loader abort command.
   */
  public final static Status FU_NOK_ABORTED = new Status("FU_NOK_ABORTED");

  /**
   * Firmware update is running.
   */
  public final static Status FU_NOK_RUNNING = new Status("RUNNING");

  /**
   * SSP configuration error or version downgrade (invalid firmware version string).
   */
  public final static Status FU_NOK_INVALID_VERSION_STRING = new Status("FU_NOK_INVALID_VERSION_STRING");

  /**
   * SSP configuration error or version downgrade, invalid board index.
   */
  public final static Status FU_NOK_INVALID_BOARD_INDEX = new Status("NOK_INVALID_BOARD_INDEX");

  /**
   * SSP configuration error or version downgrade, invalid component index.
   */
  public final static Status FU_NOK_INVALID_COMPONENT_INDEX = new Status("NOK_INVALID_COMPONENT_INDEX");

  /**
   * SSP image too large (SSP configuration error or version downgrade).
   */
  public final static Status FU_NOK_IMAGE_TOO_LARGE = new Status("NOK_IMAGE_TOO_LARGE");

  /**
   * Invalid block length.
   */
  public final static Status FU_NOK_INVALID_BLOCK_LENGTH = new Status("FU_NOK_INVALID_BLOCK_LENGTH");

  /**
   * Internal FDOCTl status: Sequence number too small.
   */
  public final static Status FU_NOK_SEQUENCE_NUMBER_TOO_SMALL = new Status("FU_NOK_SEQUENCE_NUMBER_TOO_SMALL");

  /**
   * Internal FDOCTl status: Sequence number too large.
   */
  public final static Status FU_NOK_SEQUENCE_NUMBER_TOO_LARGE = new Status("FU_NOK_SEQUENCE_NUMBER_TOO_LARGE");

  /**
   * Internal FDOCTl status: Flash memory write error.
   */
  public final static Status FU_NOK_FW_WRITE_ERROR = new Status("FU_NOK_FW_WRITE_ERROR");

  /**
   * Internal FDOCTl status: Flash blocks of different type.
   */
  public final static Status FU_NOK_MIXED_FW_BLOCKS = new Status("FU_NOK_MIXED_FW_BLOCKS");

  /**
   * Internal FDOCTl status: Flash erase not successful.
   */
  public final static Status FU_NOK_ERASING_NOT_SUCCESSFUL = new Status("FU_NOK_ERASING_NOT_SUCCESSFUL");

  /**
   * Lost communication.
   */
  public final static Status ERR_COMMUNICATION = new Status("ERR_COMMUNICATION");

  /**
   * Can't validate firmware.
   */
  public final static Status ERR_VALIDATION = new Status("ERR_VALIDATION");

  /**
   * Firmware update failed.
   */
  public final static Status FU_NOK_UNDEFINED_ERROR = new Status("NOK_UNDEFINED_ERROR");

  /**
   * Repeated sequence numbers error.<br>
   * This status means the firmware update should be repeated, see {@link #shouldRepeat()}.
   */
  public final static Status FU_NOK_REPEAT = new Status("NOK_REPEAT");

  /**
   * Text returned by toString. Several names drop the FU_ prefix of their constant, e.g. FU_OK
   * prints "OK" and FU_NOK_RUNNING prints "RUNNING".
   */
  private final String m_name;

  /**
   * The constructor is private, so the constants above are the only instances. That is why isError
   * and shouldRepeat can compare with ==.
   */
  private Status(String name)
  {
    m_name = name;
  }

  /**
   * Returns true for every status except OK and RUNNING.
   */
  public boolean isError()
  {
    // FU_NOK_RUNNING counts as no error despite its NOK prefix. Every other constant, including
    // FU_NOK_REPEAT, reports true.
    if ((this == FU_OK) || (this == FU_NOK_RUNNING))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  @Override
  public String toString()
  {
    return m_name;
  }

  /**
   * True only for FU_NOK_REPEAT. That status still reports true from isError, so callers that
   * check isError first need to test this as well.
   */
  public boolean shouldRepeat()
  {
    if (this == FU_NOK_REPEAT)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
