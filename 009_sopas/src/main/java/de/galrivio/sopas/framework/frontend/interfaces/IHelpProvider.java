package de.galrivio.sopas.framework.frontend.interfaces;

/**
 * ElementType(JComponent) that can provide information about the help document
 * currently being active.
 * This can be implemented by an MDIWindowManager to determine the active MDIWindow,
 * for a device-independent Window, only one document is available.
 *
 */
public interface IHelpProvider {

  /**
   * returns the help-/idealibcode of the current context
   * @return the help-system specific idea code of the object creating the view
   */
  String getCurrentHelpID();

}
