package de.galrivio.sopas.idefix.model.api;

/**
 * This interface must be implemented by any data encapsulation type, which holds some information about a single read from device conflict.<br>
 * Typical conflict causes are unknown variable names, unknown function names, invalid variable types and invalid paths.<br>
 * The IDFXReadConflict holds some identification which variable path or function that was associated with the conflict and the cause information.<br>
 * The data type of the IDFXReadConflict envisages only the transfer of the information from the handling of the asynchronous reading from the devices model IDFXDriverContext to the
 * UI/user interaction and the IDFXDriverContext of the device.
 */
public interface IDFXReadConflict {

  /**
   * Retrieves the variable or function name that was associated with the conflict.<br>
   * The name is not necessarily reformatted and may exactly equals the names that were originally passed to the device.
   *
   * @return the name of the variable or function.
   */
  String getItemName();

  /**
   * Returns additional conflict details.
   *
   * @return a conflict cause value.
   */
  DFXReadConflictCause getConflictCause();

  /**
   * This enum represents all possible causes for a determined conflict.<br>
   * These causes will be mapped on existing ITEM_XXX causes of the IFileReadResult.
   */
  enum DFXReadConflictCause {
    /**
     * The cause of the conflict is an unknown variable/function/metainfo.
     */
    UNKNOWN_ITEM,
    /**
     * The cause of the conflict is an differing file/device driver version that caused an type alteration.
     */
    INVALID_TYPE,
    /**
     * Cause is the format of the item path is not valid.
     */
    INVALID_PATH
  }

}
