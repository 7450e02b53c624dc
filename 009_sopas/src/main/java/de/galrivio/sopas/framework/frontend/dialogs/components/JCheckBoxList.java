/*
 * A JList whose model entries are JCheckBox objects, drawn by a renderer that returns each
 * checkbox itself with the list's colours. A mouse press inside a cell or the space bar toggles
 * the entry, but only if that checkbox is enabled. Every model element must be a JCheckBox,
 * because the renderer and both listeners cast to it. main builds a small demo frame.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A list whose entries are {@link javax.swing.JCheckBox}es that can be toggled.
 */

public class JCheckBoxList extends JList
{
	protected static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	protected class CheckBoxCellRenderer implements ListCellRenderer
	{
		public Component getListCellRendererComponent(JList p_list, Object p_value, int p_index, boolean p_isSelected,
				boolean p_cellHasFocus)
		{
			// The model's own checkbox is the painted component, so its selected state is exactly
			// what appears in the cell.
			JCheckBox l_checkbox = (JCheckBox) p_value;
			l_checkbox.setBackground(p_isSelected ? getSelectionBackground() : getBackground());
			l_checkbox.setForeground(p_isSelected ? getSelectionForeground() : getForeground());
			l_checkbox.setFont(getFont());
			l_checkbox.setFocusPainted(false);
			l_checkbox.setBorderPainted(true);
			// The selected row gets the look-and-feel focus border, and other rows get a 1-pixel
			// empty border.
			l_checkbox.setBorder(p_isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
			return l_checkbox;
		}
	}

	public JCheckBoxList()
	{
		super();
		setCellRenderer(new CheckBoxCellRenderer());
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent p_e)
			{
				// JList reports the nearest cell, and -1 only for an empty list, so a click outside
				// that cell's bounds (e.g. below the last entry) toggles nothing.
				int l_index = locationToIndex(p_e.getPoint());
				if (l_index != -1 && getCellBounds(l_index, l_index).contains(p_e.getPoint()))
				{
					JCheckBox l_checkbox = (JCheckBox) getModel().getElementAt(l_index);
					// only toggle in case the checkbox is enabled
					if (l_checkbox.isEnabled())
					{
						l_checkbox.setSelected(!l_checkbox.isSelected());
						// The checkbox is only used as a painting stamp and is not a child of the
						// list, so the list must repaint itself to show the new state.
						repaint();
					}
				}
			}
		});
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent p_e)
			{
				// this one works with the space bar
				if ((p_e.getKeyCode() == KeyEvent.VK_SPACE))
				{
					// Space acts on the selected entry and does nothing when no entry is selected
					// (-1).
					int l_index = getSelectedIndex();
					if (l_index != -1)
					{
						JCheckBox l_checkbox = (JCheckBox) getModel().getElementAt(l_index);
						// only toggle in case the checkbox is enabled
						if (l_checkbox.isEnabled())
						{
							l_checkbox.setSelected(!l_checkbox.isSelected());
							repaint();
						}
					}
				}
			}
		});

		// Single selection makes the space bar toggle exactly one entry.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public static void main(String[] p_args)
	{
		JFrame l_frame = new JFrame();
		l_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		l_frame.getContentPane().setLayout(new BorderLayout());
		JCheckBoxList l_cbList = new JCheckBoxList();
		JCheckBox[] l_cbArray = new JCheckBox[6];
		l_cbArray[0] = new JCheckBox("one");
		l_cbArray[1] = new JCheckBox("two");
		l_cbArray[2] = new JCheckBox("three");
		l_cbArray[3] = new JCheckBox("four");
		l_cbArray[4] = new JCheckBox("five");
		l_cbArray[5] = new JCheckBox("six");
		// The first entry is checked but disabled, so neither clicks nor space change it.
		l_cbArray[0].setEnabled(false);
		l_cbArray[0].setSelected(true);
		l_cbList.setListData(l_cbArray);
		l_frame.getContentPane().add(new JScrollPane(l_cbList), BorderLayout.CENTER);
		l_frame.getContentPane().add(new JButton("Test"), BorderLayout.SOUTH);
		l_frame.pack();
		l_frame.setVisible(true);
	}
}
