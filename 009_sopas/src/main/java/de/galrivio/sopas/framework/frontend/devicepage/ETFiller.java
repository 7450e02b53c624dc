package de.galrivio.sopas.framework.frontend.devicepage;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;

/**
 * Placeholder element filling one grid cell with an empty label; it edits no value, so the value
 * and enable hooks do nothing.
 */
public class ETFiller extends ETEditElement
{
    
    /** Text to associate with this element type. */ 
    private static final String DUMMY_ELEMENT_CAPTION = "";
    
    private JLabel m_filler = new JLabel(DUMMY_ELEMENT_CAPTION);

        /**
     * Desired fixed-size dimensions of this object, expressed as width and height of
     * grid cells.
         * The filler occupies a single cell.
     */
    private static final Dimension GRID_SIZE = new Dimension(1, 1);
    
    
    public ETFiller()
    {
        super();
    }
    
    
    public String getXML()
    {
        // Returns null rather than an empty string, so callers collecting XML must accept null.
        return null;
    }
    
    
    public void initialize()
    {
            extractValuesFromArguments();
	    super.initialize();
    
            // The empty label gives the cell a component for the layout to size and place.
            add(m_filler);
            layout.layoutContainer(this);
    }
    

    protected void saveValue()
{ /* Dummy implementation only. */ }


    protected void updateValue(Object newValue)
{ /* Dummy implementation only. */ }


    public void extractValuesFromArguments()
    {
      super.extractValuesFromArguments();
    }


    public void enableEditElement(boolean state)
{ /* Dummy implementation only. */ }


    public void addActionListener(ActionListener actionListener)
{ /* Dummy implementation only. */ }


    public Dimension getGridSize()
	{
		return GRID_SIZE;
	}

    
    public void focusGained(FocusEvent e)
    {
        super.notifyAllFocusListenersFocusGained(e);
    }
    
    
    
    public void focusLost(FocusEvent e)
    {
        super.notifyAllFocusListenersFocusLost(e);
    }

}
