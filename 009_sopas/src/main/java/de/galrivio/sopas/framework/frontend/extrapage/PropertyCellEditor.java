package de.galrivio.sopas.framework.frontend.extrapage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The cell editor component for the property tree plugin. 
 *
 */
public class PropertyCellEditor extends JComponent {
    private Property property;
    private Component editor;

    /**
     * Constructor 
     * @param property
     */
    public PropertyCellEditor(Property property) {
        this.property = property;
        // The property's editor is requested only once, here. stopEditing and addActionListener
        // both act on that same component.
        init();
    }

    /**
     * Initializes the editor component.
     */
    private void init() {
        setLayout(new BorderLayout());
        add(new JLabel(property.getName() + " = "), BorderLayout.WEST);
        add(editor = property.getEditor(), BorderLayout.CENTER);
    }

    /**
     * Is called by the property tree, if the editor should stop editing and accept the changes made. 
     * @return
     */
    public boolean stopEditing() {
        property.acceptValueFromEditor(editor);
        // Always reports success, even when the property rejected the value. Rejections show only
        // through whatever the property itself does, such as writing to an error label.
        return true;
    }

    /**
     * Gets the internal editor. This returns the component created by the property. 
     * @return
     */
    public Component getEditor() {
        return editor;
    }

    /**
     * This gets the property which this editor edits right now.  
     */
    public Property getProperty() {
        return property;
    }
    
    /**
     * This adds an action listener which is notified, if editing is stopped by pressing <return> or similar. 
     * @param actionListener the action listener to be called back
     */
	public void addActionListener(ActionListener actionListener) {
		// Only text fields, combo boxes and buttons can signal the end of editing. For any other
		// editor component the listener is not registered, so editing ends only through the tree.
		if (editor instanceof JTextField) {
			((JTextField)editor).addActionListener(actionListener);
		}
		else if (editor instanceof JComboBox) {
			((JComboBox)editor).addActionListener(actionListener);			
		}
		else if (editor instanceof JButton) {
			((JButton)editor).addActionListener(actionListener);			
		}
	}
}
