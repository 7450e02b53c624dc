package de.galrivio.sopas.idefix.model.api;

/**
 * This interface must be implemented by any data encapsulation type, which holds some information about a single import from file conflict.
 * Typical conflict causes are unknown variable names, unknown function names and invalid variable types.
 *
 */
public interface IDFXImportConflict {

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
  DFXImportConflictCause getConflictCause();

  /**
   * This enum represents all possible causes for a determined conflict.<br>
   * These causes will be mapped on existing ITEM_XXX causes of the IFileReadResult.
   */
  enum DFXImportConflictCause {
    /**
     * The cause of the conflict is an unknown variable/function/metainfo.
     */
    UNKNOWN_ITEM,
    /**
     * The cause of the conflict is an differing file/device driver version that caused an type alteration.
     */
    INVALID_TYPE
  }

}
