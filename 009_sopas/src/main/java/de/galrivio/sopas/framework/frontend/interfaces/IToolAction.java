package de.galrivio.sopas.framework.frontend.interfaces;

import javax.swing.Action;

/**
 * Describes what a toolbar menu action should do and what not.
 *
 */
public interface IToolAction extends Action,IArguments {

  /**
   * These are int constants, separate from the String keys of INamedValues such as KEY_ETCORE and
   * KEY_DEVICE; getValue(String) cannot take them.
   */
  public static final int ETCORE_KEY = 0;
  public static final int DEVICE_KEY = 1;

  /** execute the IToolAction
   *
   * @return whether the action has been executed successfully
   */
  public boolean execute();

  /**
   * prepareExecution is called before an action is being executed.
   * If it returns true, the action is executed.
   * If it returns false, the action is not executed.
   * @return true : the action should be executed,
   *         false: the action should not be executed
   */
  public boolean prepareExecution();

  /**
   * finished is called after an action has been executed.
   * It will also be called, if the action was not executed
   * due to prepareExecution's return value.
   * It should be used to reset the action to a state where
   * it can be called again by the user.
   */
  public void finished();


}
