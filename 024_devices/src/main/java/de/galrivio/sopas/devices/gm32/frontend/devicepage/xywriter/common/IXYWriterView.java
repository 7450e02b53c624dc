/*
 * Declares the XY writer view's operations: enabling and disabling its record, wave and continuous
 * checkboxes, time field and update button, setting their states, showing a save dialog or error
 * text, and repainting. The setInscription and setEntry methods take label texts named like
 * IXYWriterModel's getInscription and getEntry getters.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

public interface IXYWriterView {
	public void deactivateCheckboxRec();

	public void deactivateTextFieldTime();

	public void deactivateUpdateButton();

	public void deactivateCheckboxWave();

	public void deactivateCheckbocCont();

	public void activateCheckboxRec();

	public void activateTextFieldTime();

	public void activateUpdateButton();

	public void activateCheckboxWave();

	public void activateCheckboxCont();

	public void setCheckboxCont(boolean b);

	public void setCheckboxRec(boolean b);

	public void setTextFieldTime(int i);

	public void setOptions(String s);

	public void setWave(boolean b);

	/**
	 * Takes a string array and a string, the same types that IXYWriterModel's getFileExtension and
	 * getFileDescription return.
	 */
	public void showSaveFileDialog(String[] s, String s0);

	public void showErrorMessage(String s);

	public void repaint();

	public void setVisible(boolean b);

	public void createView();

	public void setInscriptionCheckBoxConti(String s);

	public void setInscriptionCheckBoxRec(String s);

	public void setInscriptionTextFieldSec(String str);

	public void setInscriptionButtonUpdate(String str);

	/* Combobox-Optionen im Option-Menu */
	public void setEntryComboBoxMePoCo(String str);

	public void setEntryComboBoxMePoIn(String str);

	public void setInscriptionCheckBoxScXAx(String str);
}
