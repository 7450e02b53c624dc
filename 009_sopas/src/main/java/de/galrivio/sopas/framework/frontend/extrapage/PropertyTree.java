package de.galrivio.sopas.framework.frontend.extrapage;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class PropertyTree extends JTree 
{
    public PropertyTree(TreeNode root) {
        super(root);
        
        // set real cell editor, which knows about Property trees 
        PropertyTreeCellEditor l_cellEditor = new PropertyTreeCellEditor();
        // DefaultTreeCellEditor wraps the property editor and delegates both the editable check
        // and the editor component to it.
        DefaultTreeCellEditor realEditor = new DefaultTreeCellEditor(this, new DefaultTreeCellRenderer(), l_cellEditor);
        
        setCellEditor(realEditor);
        // Editing is enabled for the whole tree. isCellEditable decides for each row whether its
        // property can actually be edited.
        setEditable(true);

        // set our own cell renderer 
        setCellRenderer(new PropertryTreeCellRenderer());
        
        // fix the tree row height, so that at least editor controls with normal size will fit
        setRowHeight(Math.max(getRowHeight(), getFontMetrics(getFont()).getHeight()));
    }
        
    /**
     * Wrapper for the effective property editor. Provides the editable components to the tree view
     */
    class PropertyTreeCellEditor implements TreeCellEditor {
        /**
         * Holds the editor created for the current edit. getCellEditorValue and stopCellEditing
         * read it, so they depend on getTreeCellEditorComponent having returned a component first.
         */
        private PropertyCellEditor editor; 

        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        	// value reference to Property.
        	DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

        	if (!(node.getUserObject() instanceof Property)) {
        		// no Property object, so further editing is not possible.
        		return null;
        	} else {
        		Property property = (Property)node.getUserObject();
        		editor = new PropertyCellEditor(property);
        		
        		// add action listener so we will get informed, if editing is to be stopped.
        		editor.addActionListener(new ActionListener() {
        			// Ending the edit through the tree lets the tree call stopCellEditing and
        			// remove the editor component itself.
        			public void actionPerformed(ActionEvent e) {
        				// notify tree properly
        				stopEditing();
        			}
        		});
        		return editor;
        	}
        }

        public Object getCellEditorValue() {
            // Returns the Property object rather than the edited text. The tree model writes this
            // value back as the node's user object, so the node still holds a Property afterwards.
            return editor.getProperty();
        }

        public boolean isCellEditable(EventObject anEvent) {
        	// The decision is based on the selected row, not on the event's position. With no
        	// selection, nothing is editable.
        	if ( getSelectionPath() == null ) {
        		return false;
        	}
        	DefaultMutableTreeNode node = (DefaultMutableTreeNode) PropertyTree.this.getSelectionPath().getLastPathComponent();
        	
        	if (!(node.getUserObject() instanceof Property)) {
        		// no Property object, so further editing is not possible.
        		return false;
        	} else {
        		Property prop = (Property)node.getUserObject();
        		return prop.isEditable();
        	}
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true; 
        }

        public boolean stopCellEditing() {
            return editor.stopEditing();
        }

        public void cancelCellEditing() {
			// we have no way to do this
		}

        /**
         * Listeners are not stored, so no one is notified through this editor when editing stops
         * or is cancelled.
         */
        public void addCellEditorListener(CellEditorListener l) {
			// nothing to do here
		}

		public void removeCellEditorListener(CellEditorListener l) {
			// nothing to do here, too
		}
    }

    static class PropertryTreeCellRenderer extends JLabel implements TreeCellRenderer {
    	private static final String	COLOR_PROP_NAME = "#32669F";
    	private static final String	COLOR_PROP_VALUE= "#00801E";
    	
    	private static final String	COLOR_PROP_NAME_READONLY = "#404040";
    	private static final String	COLOR_PROP_VALUE_READONLY = "#404040";

    	private static final Border focusBorder = new LineBorder(new JLabel().getForeground());
    	/**
    	 * A one-pixel empty border keeps unfocused cells the same size as focused cells, which
    	 * have a one-pixel line border.
    	 */
    	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
     
    	/** Wraps the given string in html-color tags to get a colored html-string. 
    	 * 
    	 * @param s String to be colorized
    	 * @param color Color
    	 * @return
    	 */
        private String colorizeString(String s, String color) {
        	// For example, "Gain" with color "#00801E" gives "<font color='#00801E'>Gain</font>".
        	return "<font color='" + color + "'>" + s + "</font>";
        }
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            
            if (!(node.getUserObject() instanceof Property)) {
            	// Nodes that are not properties are shown as their user object's text in bold. The
            	// user object must not be null here.
            	setText("<html><b>" + node.getUserObject().toString());
            }
            else {
				Property property = (Property) node.getUserObject();
				
				boolean readOnly = !property.isEditable();
				setText("<html>" 
						 + "<b>" + colorizeString(property.getName(), readOnly ? COLOR_PROP_NAME_READONLY : COLOR_PROP_NAME) 
						 + "</b> = " 
						 + colorizeString(property.getValue().toString(), readOnly ? COLOR_PROP_VALUE_READONLY : COLOR_PROP_VALUE)); 
			}
            
            // One label is reused for every row, so it is made opaque only while selected.
            // Unselected rows then show the tree background instead of a leftover gray fill.
            setOpaque(selected);
            if (selected) {
            	setBackground(Color.LIGHT_GRAY);
            } 
            
            setBorder(hasFocus? focusBorder : noFocusBorder);
            
            return this;
        }
    }

    @Override
    public boolean stopEditing() {
        // super.stopEditing returns false when no edit was in progress. Focus is requested in
        // either case.
        boolean b = super.stopEditing();
        requestFocus(); // keep the focus on the tree after editing
        return b;
    }    
}
