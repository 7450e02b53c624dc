package de.galrivio.sopas.etlogic.tasks.common;

/**
 * Types of dialog boxes.
 */
public enum MessageType {
  /**
   * Each type has its own builder, which fixes the Return and Escape options.
   */
  INFO, ERROR, WARNING, QUESTION
}
