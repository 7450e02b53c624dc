/*
 * Declares how the toolbar hands keyboard focus back to the input field at a chosen caret
 * position.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox;

public interface IInputBox {
  /**
   * Focus the input field
   */
  public void focusInputField(int p_oldCaretPosition);

  public int getLastCaretPosition();
}
