package de.galrivio.sopas.framework.frontend.interfaces;

/**
 * This KEY_CONDITION has the value "KEY_CONDITION", while INamedValues.KEY_CONDITION is
 * "Condition"; they name different entries, so use whichever key the store's reader expects.
 */
public interface IEditElement extends IViewElement, IPrintable{

  /** definition for using in the named values */


  /** a boolean statement which is formulated in java weka and directly transformed into xml
   * the statement refers to its logical scope and has got the form
   * <condition>
   * <askElement eAid="EA1"> and/or/<>/<=/=>/</>/==/!/ <askElement eAid="EA2"> and/or/<>/<=/=>/</>/==/!/ <askElement eAid="EA3"> and/or/<>/<=/=>/</>/==/!/ <value></Condition>
   * <askElement eAid="EA1"> and/or/<>/<=/=>/</>/==/!/ <askElement eAid="EA2"> and/or/<>/<=/=>/</>/==/!/ <askElement eAid="EA3"> and/or/<>/<=/=>/</>/==/!/ <value></Condition>
   * </condition>
   * THe context (instance?, root) can only be another menu in the same logical scope
   */
  static public final String KEY_CONDITION = "KEY_CONDITION";
  static public final String KEY_USERLEVEL = "KEY_USERLEVEL";
  static public final String KEY_LABEL = "KEY_LABEL";
  static public final String KEY_UNIT = "KEY_UNIT";
  static public final String KEY_SHOWLABEL = "KEY_SHOWLABEL";
  static public final String KEY_SHOWUNIT = "KEY_SHOWUNIT";

}
