/*
 * Acts on a modal dialog's return value, given as one of the button codes below.
 */
package de.galrivio.sopas.framework.frontend.interfaces;

public interface IModalDialog {
  public static final int OK_BUTTON = 0;
  public static final int CANCEL_BUTTON = 1;
  /**
   * Negative, so it never equals the OK or Cancel code.
   */
  public static final int CLOSE_BUTTON = -1;

  public void doModalAction(int retVal);
}
