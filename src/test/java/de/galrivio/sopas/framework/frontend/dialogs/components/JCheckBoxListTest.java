/*
 * Checks that a mouse press in the empty area below the last entry of a JCheckBoxList leaves that
 * entry unchecked.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components;

import static org.junit.Assert.assertFalse;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

import org.junit.Test;

public class JCheckBoxListTest
{
	@Test
	public void clickBelowLastEntryTogglesNothing()
	{
		JCheckBoxList l_list = new JCheckBoxList();
		JCheckBox l_last = new JCheckBox("two");
		l_list.setListData(new JCheckBox[] { new JCheckBox("one"), l_last });
		l_list.setSize(200, 300);
		Rectangle l_lastCell = l_list.getCellBounds(1, 1);
		// 50 pixels below the bottom edge of the second cell, so the press lands under the last
		// entry rather than on it.
		int l_y = l_lastCell.y + l_lastCell.height + 50;

		l_list.dispatchEvent(new MouseEvent(l_list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 10, l_y,
				1, false, MouseEvent.BUTTON1));

		assertFalse(l_last.isSelected());
	}
}
