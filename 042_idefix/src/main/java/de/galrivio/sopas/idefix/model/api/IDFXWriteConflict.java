package de.galrivio.sopas.idefix.model.api;

/**
 * This interface must be implemented by any data encapsulation type, which holds some information about a single write to device conflict.
 * Typical conflict causes are unknown variable names, unknown function names, invalid variable types and invalid paths.
 * In case of an invalid path conflict the cause indicates that a reading check was performed and the variable on the device has a different path.
 * In this situation the reparser will correct the internal variable object path.
 * This information may be used to notify the user about misconfigured ids
 *
 */
public interface IDFXWriteConflict {

  /**
   * Retrieves the variable or function name that was associated with the conflict.<br>
   * The name is not reformatted and exactly equals the names that were originally passed to the device.
   *
   * @return the name of the variable or function.
   */
  String getItemName();

  /**
   * Returns additional conflict details.
   *
   * @return a conflict cause value.
   */
  DFXWriteConflictCause getConflictCause();

  /**
   * This enum represents all possible causes for a determined conflict.<br>
   * These causes will be mapped on existing ITEM_XXX causes of the IFileReadResult.
   */
  enum DFXWriteConflictCause {
    /**
     * The cause of the conflict is an unknown variable/function/metainfo.
     */
    UNKNOWN_ITEM,
    /**
     * The cause of the conflict is an differing file/device driver version that caused an type alteration.
     */
    INVALID_TYPE,
    /**
     * The cause of the conflict is an different file/device driver version that caused an path alteration.
     */
    INVALID_PATH
  }

}
