/*
 * Supplies the id, label and tooltip text that CompoundButton puts on each button.
 */
package de.galrivio.sopas.fxgui.controls;

public interface ICompoundItem 
{
	public String getId();
	public String getLabel();
	public String getTooltip();
}
