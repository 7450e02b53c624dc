package de.galrivio.sopas.etlogic.deviceimporter;

/**
 * Enumeration for the input data type.
 * {@link #NONE} is the value of the {@link LoadWizardModel} after creation and serves simply as an initializer.
 *
 *
 */
public enum SourcefileType
{
  /**
   * NONE is the initial type. SPC and SDV are set from the ".sopas" and ".sdv" extensions.
   */
  NONE, SPC, SDV
}
