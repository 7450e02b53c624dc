/*
 * Renders a table cell as a right-aligned row holding a group name label and two captioned check
 * boxes. The same panel is returned for every cell, and the value, selection and position passed
 * in are ignored. Callers therefore set its text, check states and colours through the getters and
 * setters before each cell is painted.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.arrayeditor.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class GroupCellRenderer  extends JPanel implements TableCellRenderer {
	
	private JLabel groupName        = new JLabel("");
	private JLabel labelStart       = new JLabel();
	private JLabel labelActiv       = new JLabel();	
	private JCheckBox checkBoxStart = new JCheckBox();
	private JCheckBox checkBoxActiv = new JCheckBox();
	
	
	public static GroupCellRenderer createGroupCellRenderer(String _captionCheckBoxIsActiveStart, String _captionCheckBoxIsEnabled){
		return new GroupCellRenderer(_captionCheckBoxIsActiveStart, _captionCheckBoxIsEnabled);
		
	}

	
	
	/**
	 * The captions go on the labels placed before each check box; the group name label starts
	 * empty and is filled through getGroupName.
	 */
	public GroupCellRenderer (String _captionCheckBoxIsActiveStart, String _captionCheckBoxIsEnabled){

		labelStart.setText(_captionCheckBoxIsActiveStart);
		labelActiv.setText(_captionCheckBoxIsEnabled);
		
        FlowLayout fl = new FlowLayout();
        fl.setHgap(0);
        fl.setVgap(0);
	    fl.setAlignment(FlowLayout.RIGHT);
        this.setLayout(fl);
       
		this.setBackground(Color.white);	
	    
		this.setOpaque(true);
		// Fixed preferred size of 150 by 20 pixels; with zero gaps the components sit flush
		// against the right edge.
		this.setPreferredSize(new Dimension(150,20));

		this.add(groupName);
		this.add(labelStart);
		this.add(checkBoxStart);
		
		this.add(labelActiv);
		this.add(checkBoxActiv);			

	}
	
	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable _table,
			  									   Object _value,
												   boolean _isSelected,
												   boolean _hasFocus,
												   int _row,
												   int _column) {
		return this;
	}
	
	
    public JLabel getGroupName(){
    	return groupName;
    }
        
    public JCheckBox getCheckBoxStart(){
    	return checkBoxStart;
    }
    
    public JCheckBox getCheckBoxAktiv(){
    	return checkBoxActiv;
    }
    
    public void setAktivSelected(boolean _b){
    	 checkBoxActiv.setSelected(_b);
    }
    public void setStartSelected(boolean _b){
    	 checkBoxStart.setSelected(_b);
    }
    
    /**
     * Pairs with setCaptionFontColorCheckBoxSelected to give blue check boxes with white captions
     * for a selected row; the two default methods restore white backgrounds and black captions.
     */
    public void setSelectedBackgroundOfCheckboxes(){
      checkBoxActiv.setBackground(Color.blue);
      checkBoxStart.setBackground(Color.blue);
    }
    
    public void setDefaultBackgroundOfCheckboxes(){
      checkBoxActiv.setBackground(Color.white);
      checkBoxStart.setBackground(Color.white);
    }
        
    public void setCaptionFontColorCheckBoxSelected(){
    	labelStart.setForeground(Color.white);
    	labelActiv.setForeground(Color.white);
    }
    
    public void setCaptionFontColorCheckBoxDefault(){
    	labelStart.setForeground(Color.black);
    	labelActiv.setForeground(Color.black);
    }
}
