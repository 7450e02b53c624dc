/*
 * Shows the selected list value as label text; each update replaces the previous text.
 */
package de.galrivio.sopas.framework.frontend.undo.pulldownbutton;

import javax.swing.JLabel;

public class DefaultListLabel extends JLabel implements IPulldownListLabel
{
	public void updateListLabel(Object value, int index)
	{
		// The index is ignored, and a null value throws NullPointerException here.
		setText(value.toString());
	}
}
