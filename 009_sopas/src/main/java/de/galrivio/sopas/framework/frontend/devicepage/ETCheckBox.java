/*
 * Check box edit element bound to a boolean device parameter. initialize reads the arguments,
 * looks up the parameter by name, builds a BooleanParameterHelper and lays out the caption and the
 * box in the requested order. Clicking the box writes its state through the helper. Parameter
 * changes arrive in updateValue, which re-reads the value from the helper instead of using the
 * object passed in. terminate detaches the parameter listener and drops the parameter reference.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.BooleanParameterHelper;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.services.sopaset.ParameterWriter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class ETCheckBox extends ETEditElement implements ActionListener
{

    private JCheckBox     m_checkBox     = null; 
    /**
     * Location passed to the helper. initialize turns null into an empty string before connect
     * uses it.
     */
    private String        m_strLocation  = null; 
    private boolean       m_bShowChkOnLeftSide = false;
    
    /**
     * Desired fixed-size dimensions of this object, expressed as width and height of
     * grid cells.
     * We need 2 columns for the caption label and the edit element.
     */
    private static final Dimension GRID_SIZE = new Dimension (2, 1);
    
    /** Argument key for showing the check box on the left side of the caption. */ 
    public static final String KEY_SHOW_CHK_ON_LEFT_SIDE = "KEY_SHOW_CHK_ON_LEFT_SIDE";
  
    /**
     * Created in connect only when the parameter is found. saveValue and updateValue read and
     * write through it.
     */
    protected BooleanParameterHelper paramHelper;
    

    
    public ETCheckBox()
    {
        super();
        m_checkBox              = new JCheckBox();
    }
    

    
    public String getXML()
    {
        StringBuffer l_xmlBuffer = new StringBuffer();

        // add caption if available
        String l_strLabel = getLabel();
        if (l_strLabel != null) 
        {
            l_xmlBuffer.append("<Label>");
            l_xmlBuffer.append(StringHelper.escapeXML(l_strLabel));
            l_xmlBuffer.append("</Label>");
        }

        // add value
        l_xmlBuffer.append("<Value>");
        // isSelected is appended as the literal text true or false.
        l_xmlBuffer.append(m_checkBox.isSelected());
        l_xmlBuffer.append("</Value>");

        if (l_xmlBuffer.length() > 0)
        {
            // Each insert at index 0 goes in front of the current content, so EditElementContrib
            // ends up outermost, wrapping PrintCell.
            l_xmlBuffer.insert(0,"<PrintCell>");
            l_xmlBuffer.append("</PrintCell>");
            l_xmlBuffer.insert(0,"<EditElementContrib>");
            l_xmlBuffer.append("</EditElementContrib>");
        }

        return l_xmlBuffer.toString();
    }
    

    
    public void initialize()
    {
        // Arguments must be read before the base initialization and before connect, because they
        // set the location and the side the box goes on.
        extractValuesFromArguments();
        super.initialize();
        
        
        if (m_strLocation == null)
        {
            m_strLocation = "";
        }
        
       
        // The caption is created here, and its text is set only after connect has run.
        captionLabel = new JLabel();
        setOpaque(false);
        m_checkBox.setToolTipText(toolTip);
        connect();
        
        
        
        if (captionLabel != null)
        {                
            captionLabel.setText(label);
        }
        
        // Register to regard focus changes.
        m_checkBox.addFocusListener(this);
        m_checkBox.addFocusListener(this);
        // Child components of the box get the same focus listener, so focus moving into them is
        // forwarded as well.
        for (int i=0; i < m_checkBox.getComponentCount(); i++)
        {
            m_checkBox.getComponent(i).addFocusListener(this);
        }

        
        // The order of the add calls decides the visual order: the box comes first only when
        // KEY_SHOW_CHK_ON_LEFT_SIDE was 1.
        if (m_bShowChkOnLeftSide)
        {
            add(m_checkBox);
            add(captionLabel);
        }
        else
        {
            add(captionLabel);
            add(m_checkBox);
        }

        
        layout.layoutContainer(this); 
        
        // With an enable condition name, status comes from that named device condition. Otherwise
        // it comes from the parameter itself.
        if (enableCondiName != null)
        {
            ICondition l_bEnableCondi = device.getCondition(enableCondiName);
            statusProvider = new CondiStatusProvider(this,
                                                     parameter, device, l_bEnableCondi);
        }
        else
        {
            parameterStatusProvider = new StatusProvider(this, parameter, device); 
        }

    }




    /**
     * Does nothing without a device. A non-empty name replaces any parameter already set, while a
     * null or empty name keeps it.
     */
    private void connect()
    {
        if (device != null)
        {         
            
            if (name != null && !name.equals(""))
            {
                parameter = device.getParameter(name);
            }
            
            if (parameter != null)
            {
                checkWritePermission(parameter);
                if (readonly == true) { basicallyEnabled = false; }
                
                // Create helper object.
                ParameterWriter l_paramWriter = new ParameterWriter();
                paramHelper = new BooleanParameterHelper(l_paramWriter, device, parameter, m_strLocation);
                
                registerAsListener();
                
                // Action events from the box reach saveValue through actionPerformed.
                m_checkBox.addActionListener(this);
                
                try
                {
                    // Shows the initial value. A TypeCheckException here is ignored, and the box
                    // stays unselected.
                    updateValue(paramHelper.getParameterValue());
                }
                catch (TypeCheckException e)
                {}
            }
            else
            {
                // The message names the parameter and the parent view's label, so the page entry
                // concerned can be found.
                showErrorMessage
                (
                  FrontendResources.getText("TOOL_TITLE_ERROR_MISSING_PARAMETER"),
                  FrontendResources.getText("TOOL_MSG_ERROR_MISSING_PARAMETER")
                                                   + " (" + name + " in " +
                                                   getParentView().getLabel() + ")"
                );
            }
        }
    }
    
    
    public void terminate()
    {
        super.terminate();        
        // Removes this element from the parameter's listeners and clears the reference, so the
        // parameter is not touched after termination.
        if (parameter != null)
        {
            parameter.removeParameterListener(this);
            parameter = null;
        }
    }
    

    
    public void extractValuesFromArguments()
    {
        super.extractValuesFromArguments();
        
        // Retrieve location.
        m_strLocation = (String)arguments.getValue("Parameter_Location");
        
        // Retrieve desired alignment.
        String  l_strShowLedOnLeftSide = (String)arguments.getValue(KEY_SHOW_CHK_ON_LEFT_SIDE);
        // Only the exact value 1 puts the box on the left. A missing argument or any other number
        // keeps it on the right, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        if (null != l_strShowLedOnLeftSide && Integer.parseInt(l_strShowLedOnLeftSide) == 1)
        {
            m_bShowChkOnLeftSide = true;
        }
        else
        {
            m_bShowChkOnLeftSide = false;
        }
    }

    
    
    protected void saveValue()
    {
       // get the current check-box selection
       boolean l_bCheckBoxValue = m_checkBox.isSelected();
 
       // store this boolean value in the parameter
       paramHelper.setBooleanValue(l_bCheckBoxValue, this);
       layoutOnValueChange();
    }
    
    
    
    protected void updateValue(Object newValue)
    {
        // Only null is filtered out. The state set on the box is read again from the helper, so
        // the passed object serves just as a signal.
        if (newValue != null)
        {
        	// set selection state
            try
            {
            	boolean l_value = paramHelper.getBooleanValue();
                m_checkBox.setSelected(l_value);
            }
            catch (TypeCheckException e)
            {
                // On a type mismatch the error is printed and the box keeps its previous state.
                System.err.println(e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    

    public void actionPerformed(ActionEvent e)
    {
       saveValue();
    }
    
    

    public void enableEditElement(boolean state)
    {
        if (m_checkBox != null) { m_checkBox.setEnabled(state); }
    }
    
    
    
    public void addActionListener(ActionListener actionListener)
    {
        m_checkBox.addActionListener(actionListener);
    }
   
    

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


    
    
    protected void initPopupMenu()
    {
        super.initPopupMenu();
        // The adapter set up by the base call is also attached to the inner check box, so mouse
        // events on the box reach it. terminatePopupMenu removes it before the base teardown.
        if (popupAdapter != null)
        {
            m_checkBox.addMouseListener(popupAdapter);
        }
    }
    
    
    
    protected void terminatePopupMenu()
    {
        if (popupAdapter != null)
        {
            m_checkBox.removeMouseListener(popupAdapter);
        }
        super.terminatePopupMenu();
    }

    
}
