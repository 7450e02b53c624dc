package de.galrivio.sopas.etlogic.tasks.common;

/**
 * Options for dialog boxes.
 */
public enum MessageOption {
  /**
   * Each constant is mapped by name to the matching DFXDialogOption in MessageBoxConverter.
   */
  OK, YES, NO, CANCEL
}
