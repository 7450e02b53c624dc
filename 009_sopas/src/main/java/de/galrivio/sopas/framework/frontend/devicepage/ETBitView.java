/*
 * A read-only element that shows one bit of a device parameter as an LED next to a caption label.
 * The arguments give the bit location, the LED colour, a flag that colours the caption when the
 * bit is set, and which side the LED sits on. initialize looks up the parameter by name and
 * registers for its changes. It then applies the current value and places the LED and label in the
 * chosen order. Each update reads the Boolean at the location and switches the LED and the caption
 * colour. getXML renders the label and an "on" or "off" value for printing.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;

public class ETBitView extends ETEditElement
{
    /**
     * the view will be created out of an display and a label
     */
    private ETBitViewLED m_theLED;
    
    /**
     * color of the the LED in the on state
     */
    private Color m_ledColor;
    
    /**
     * the string location is needed as a parameter for a bitvector
     */
    private String m_strLocation = null;

    /** 
     * Flag to change only label text to requested color
     */
    private boolean m_bChangeTextColor;

    /** 
     * Flag to set the position of the LED
     */
    private boolean m_bShowLedOnLeftSide = false;

    /** 
     * key to recognize the led colour.
     */
    public final static String KEY_LED_COLOR = "KEY_LED_COLOR";
    /** 
     * key to recognize if color for the text should be changed.
     * Will be 1 (yes) 0 (no) 
     */
    public final static String KEY_CHANGE_TEXT_COLOR = "KEY_XCHANGE_TEXT_COLOR";
    /** 
     * key to define if the LED will appear on the left or the right side of the label.
     * Will be 1 (yes) 0 (no) 
     */
    public final static String KEY_SHOW_LED_ON_LEFT_SIDE = "KEY_SHOW_LED_ON_LEFT_SIDE";
    
    /**
     * The result has the form EditElementContrib, then PrintCell, then an optional escaped Label,
     * then a Value of "on" or "off". If the LED has not been created yet, the Value is "on".
     */
    public String getXML()
    {
        StringBuffer xmlBuffer = new StringBuffer();
        // 
        // label
        //
        String strLabel = getLabel();
        if (strLabel != null)
        {
            xmlBuffer.append("<Label>");
            xmlBuffer.append(StringHelper.escapeXML(strLabel));
            xmlBuffer.append("</Label>");
        }
        // 
        // value
        //
        String bitViewValue = "on";
		// Only an existing LED that is off changes the value to "off".
		if (!(m_theLED==null))
		{
			if (m_theLED.getLEDState() == false)
			{
				bitViewValue = "off";
			}
		}
        Object value = bitViewValue;
		xmlBuffer.append("<Value>");
        xmlBuffer.append(value.toString());
        xmlBuffer.append("</Value>");

        // This is always true, because the Value element is always appended, so the wrapping tags
        // are always added.
        if (xmlBuffer.length() > 0)
        {
            xmlBuffer.insert(0, "<PrintCell>");
            xmlBuffer.append("</PrintCell>");
            xmlBuffer.insert(0, "<EditElementContrib>");
            xmlBuffer.append("</EditElementContrib>");
        }        
		return xmlBuffer.toString();
    }

    public void initialize()
    {
        extractValuesFromArguments();
        super.initialize();
        
        // Replaces the caption label created by the superclass with an empty one; its text is only
        // set if a parameter is found.
        captionLabel = new JLabel ("");  //this overrides the super init
        // The LED must exist before updateValue runs below, because updateValue switches it on or
        // off.
        m_theLED = new ETBitViewLED(m_ledColor, 15);    //create the LED

        if (device != null)
        {
            // The parameter is only looked up for a non-null, non-empty name. If no parameter
            // results, the LED and label are never added, though the status provider is still
            // created.
            if (name != null)
            {
                if (!name.equals(""))
                {
                    parameter = device.getParameter(name); 
                }
            }

            if (parameter != null)
            {
                // The listener is registered before the current value is read, so later changes
                // also reach updateValue.
                registerAsListener();
                try
                {
	                // A TypeCheckException on the first read is ignored, and the LED keeps its
	                // initial state.
	                updateValue(parameter.getValue());
                }
                catch (TypeCheckException tce)
                {
                    ;
                }
                //set ledLabel
                if (captionLabel != null)
                {
                    captionLabel.setText(label);
                    captionLabel.setHorizontalAlignment(JLabel.LEFT);
                }
                // A left-side flag of 1 puts the LED before the label; otherwise the label comes
                // first.
                if (m_bShowLedOnLeftSide)
                {
                    add(m_theLED);
                    add(captionLabel);
                }
                else
                {
                    add(captionLabel);
                    add(m_theLED);
                }
                                        
            }
        }
        //
        // set default status provider
        //
        parameterStatusProvider = new StatusProvider (this, parameter, device);
    }
    
    /**
     * cleanup
     */
    public void terminate ()
    {
        // After the superclass cleanup, the listener is removed and the parameter reference is
        // dropped, so later changes no longer reach this element.
        super.terminate ();
        if (parameter != null)
        {
            parameter.removeParameterListener (this);
            parameter = null;
        }
    }
    
    public void extractValuesFromArguments()
    {
        super.extractValuesFromArguments();
        String indexValue;
        Object col;
        String chngTxtColor;
        String showLedOnLeftSide;
  
        // A missing location becomes an empty string, which updateValue passes to
        // parameter.getValue.
        indexValue = (String) arguments.getValue ("Parameter_Location");
        if (indexValue == null)
			m_strLocation = "";
		else
	        m_strLocation = indexValue;
    
        // A Color argument is used as it is; a String is matched against the fixed names below and
        // mapped to the RGB values shown.
        col = arguments.getValue(KEY_LED_COLOR);
        if (col instanceof Color)
        {
            m_ledColor =  (Color) col;
        }
        else  //handle possible old corporate Color
        {
            // A missing value is treated as an empty name; a value that is neither a Color nor a
            // String throws ClassCastException on this cast.
            String colorValue = (col == null) ? "" : (String) col;
            Color sickColor = null;
            if (colorValue.equals ("Sick-Blau"))
            {
                sickColor = new Color (0, 132, 194);
            }
            else if (colorValue.equals ("Dunkelblau"))
            {
                sickColor = new Color (50, 102, 159);
            }
            else if (colorValue.equals ("Blau 1"))
            {
                sickColor = new Color (198, 216, 233);
            }
            else if (colorValue.equals ("Blau 2"))
            {
                sickColor = new Color (222, 232, 242);
            }
            else if (colorValue.equals ("Gr\ufffdngrau"))
            {
                sickColor = new Color (180, 185, 173);
            }
            else if (colorValue.equals ("Grau 1"))
            {
                sickColor = new Color (216, 218, 213);
            }
            else if (colorValue.equals ("Grau 2"))
            {
                sickColor = new Color (231, 231, 231);
            }
            else if (colorValue.equals ("Weiss"))
            {
                sickColor = new Color (255, 255, 255);
            }
            else if (colorValue.equals ("Dunkelorange"))
            {
                sickColor = new Color (151, 104, 0);
            }
            else if (colorValue.equals ("Orange 1"))
            {
                sickColor = new Color (240, 200, 90);
            }
            else if (colorValue.equals ("Orange 2"))
            {
                sickColor = new Color (255, 240, 217);
            }
            else if (colorValue.equals ("Schwarz"))
            {
                sickColor = new Color (0, 0, 0);
            }
            else if (colorValue.equals ("Dunkelgrau"))
            {
                sickColor = new Color (48, 48, 64);
            }

    		// An unmatched or missing name leaves the LED colour null.
    		m_ledColor =  sickColor;
		}

        // The text-colour flag is true only for the integer 1; other integers and a missing value
        // give false, and non-numeric text throws NumberFormatException.
        chngTxtColor = (String) arguments.getValue(KEY_CHANGE_TEXT_COLOR);
        if (chngTxtColor != null)
        {
            if (Integer.parseInt(chngTxtColor) == 1)
            {
	            m_bChangeTextColor = true;
	        }
            else
            {
	            m_bChangeTextColor = false;
	        }
        }
        else
        {
	        m_bChangeTextColor = false;
	    }        
	    
	    // The same rule applies to the LED side: only 1 puts the LED on the left.
	    showLedOnLeftSide = (String) arguments.getValue(KEY_SHOW_LED_ON_LEFT_SIDE);
        if (showLedOnLeftSide != null)
        {
            if (Integer.parseInt(showLedOnLeftSide) == 1)
            {
	            m_bShowLedOnLeftSide = true;
	        }
            else
            {
	            m_bShowLedOnLeftSide = false;
	        }
        }
        else
        {
	        m_bShowLedOnLeftSide = false;
	    }
    }

    /**
     * The new value is only checked for null; the bit is then read again from the parameter at
     * m_strLocation. For example, TRUE switches the LED on and colours the caption if the flag is
     * set. FALSE, null, or a TypeCheckException switches it off and sets the caption to black.
     */
    protected void updateValue(Object newValue)
    {
        Boolean val = null;
        
        if (parameter != null)
        {
            if (newValue != null)
            {
                try
                {
                    val = (Boolean) parameter.getValue (m_strLocation);
                }
                catch (TypeCheckException typeMismatch)
                {
                    System.err.println (typeMismatch.getMessage ());
                    typeMismatch.printStackTrace ();
                }
                
                // Comparing with Boolean.TRUE also handles val staying null after a failed read.
                if (Boolean.TRUE.equals(val))
                {
                    m_theLED.setLEDState(true);
                    if (m_bChangeTextColor)
                    {
                        captionLabel.setForeground(m_ledColor);
                    }
                }
                else
                {
					m_theLED.setLEDState(false);
					captionLabel.setForeground(Color.BLACK);
                }
            }
        }
    }
        
	/**
	 * Nothing is saved, because the view is read-only.
	 */
	public void saveValue()
	{
  }

	/**
	 * External action listeners are ignored.
	 */
	public void addActionListener(ActionListener actionListener)
	{
	}

	public void enableEditElement(boolean state)
	{
        //
        // read only
        //
	}
	/**
	 * The LED and label together take two grid columns and one grid row.
	 */
	private static final Dimension GRID_SIZE = new Dimension(2, 1);

	public Dimension getGridSize() 
	{
		return GRID_SIZE;
	}
	
	/**
	 * Focus changes are passed on to the element's registered focus listeners.
	 */
	public void focusGained(FocusEvent e)
	{
    	notifyAllFocusListenersFocusGained(e);
  }

	public void focusLost(FocusEvent e)
	{
	 	notifyAllFocusListenersFocusLost(e);
	}
}
