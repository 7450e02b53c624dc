package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;

/**
 * Factory for <code>IUndoInfo</code>.
 * 
 * @see IUndoInfo
 * 
 * 
 */
public interface IUndoInfoFactory {

  /**
   * The string to use for a <code>null</code> value.
   */
  public static final String NULL_VALUE = "[null]";
  /**
   * The string to use for a value that could not be determined.
   */
  public static final String ERROR_VALUE = "[err]";

  /**
   * Creates undo information for the given parameter with the undo locator being <code>null</code>.
   * @param p_device The device that contains this parameter.
   * @param p_parameter Interface representing the parameter.
   * @param p_oldValue Interface representing the old value.
   * @param p_newValue Interface representing the new value.
   * @return The undo information (@see IUndoInfo).
   */
  public IUndoInfo createUndoInfo(IDeviceObject p_device, IDeviceParameter p_parameter, Object p_oldValue, Object p_newValue);

  /**
   * Creates undo information for the given parameter.
   * @param p_device The device that contains this parameter.
   * @param p_parameter Interface representing the parameter.
   * @param p_oldValue Interface representing the old value.
   * @param p_newValue Interface representing the new value.
   * @param p_undoLocator An object having useful information for undoing (e.g. node in a tree, ...).
   * @return The undo information (@see IUndoInfo).
   */
  public IUndoInfo createUndoInfo(IDeviceObject p_device, IDeviceParameter p_parameter, Object p_oldValue, Object p_newValue, Object p_undoLocator);

  /**
   * Creates undo information with the undo locator being <code>null</code>.
   * @param p_parameterName The readable name of the parameter. Must not be <code>null</code> but can be <code>""</code>.
   * @param p_oldValueDisplayKey The display key representation of the old value. May be <code>null</code>.
   * @param p_newValueDisplayKey The display key representation of the new value. May be <code>null</code>.
   * @return The undo information (@see IUndoInfo).
   */
  public IUndoInfo createUndoInfo(String p_parameterName, String p_oldValueDisplayKey, String p_newValueDisplayKey);

  /**
   * Creates undo information from values that are converted into strings.
   * @param p_parameterName The readable name of the parameter. Must not be <code>null</code> but can be <code>""</code>.
   * @param p_oldValue The old value. Can be <code>null</code>.
   * @param p_newValue The new value. Can be <code>null</code>.
   * @param p_undoLocator An object having useful information for undoing (e.g. node in a tree, ...).
   * @return The undo information (@see IUndoInfo).
   */
  public IUndoInfo createUndoInfo(String p_parameterName, Object p_oldValue, Object p_newValue, Object p_undoLocator);

  /**
   * Creates undo information for the given parameter.
   * @param p_parameterName The readable name of the parameter. Must not be <code>null</code> but can be <code>""</code>.
   * @param p_oldValueDisplayKey The display key representation of the old value. May be <code>null</code>.
   * @param p_newValueDisplayKey The display key representation of the new value. May be <code>null</code>.
   * @param p_undoLocator An object having useful information for undoing (e.g. node in a tree, ...).
   * @return The undo information (@see IUndoInfo).
   */
  public IUndoInfo createUndoInfo(String p_parameterName, String p_oldValueDisplayKey, String p_newValueDisplayKey, Object p_undoLocator);


}
