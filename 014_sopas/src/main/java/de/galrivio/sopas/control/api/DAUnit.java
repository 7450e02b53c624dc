package de.galrivio.sopas.control.api;

import java.text.NumberFormat;

/**
 * Basic unit used by {@link IDAUnitSelector}
 */
public abstract class DAUnit {

  /**
   * @return the label for this unit used by the GUI.
   */
  public abstract String getLabel();

  /**
   * @return the number format used to format values in this unit
   * for display on the GUI.
   */
  public abstract NumberFormat getNumberFormat();

  /**
   * Converts the value based on the value on the device to the
   * values used for the presentation on the GUI.
   *
   * @param deviceValue the value based on the value on the device
   *
   * @return the convert value which can be used for the presentation
   * on the GUI.
   */
  public abstract Number toPresentationValue(Number deviceValue);

  /**
   * Converts the value based on the value on the GUI to the
   * values used on the device.
   *
   * @param presentationValue the value based on the value on the
   * GUI
   *
   * @return the convert value which can be used on the device.
   */
  public abstract Number toDeviceValue(Number presentationValue);
}
