/*
 * A Swing panel where the user types an address and a value, then runs device read or write
 * methods for EEPROM or RAM through tool actions from the view controller. initialize builds two
 * labelled text fields and an empty button panel, and createRegisterMethodButton adds buttons
 * whose label also serves as the action command. actionPerformed maps that command to a read or a
 * write handler. Each handler parses the fields, puts them in a map stored under KEY_PARAMETERS in
 * the action's arguments, and executes the action; a read copies its result back into the data
 * field. initialize must run before any button is created or pressed.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EepromRamReadWriteDeviceMethodDialog extends JPanel implements IViewElement, ActionListener
{
	/**
	 * Used by getCurrentHelpID as the fallback source of a help ID when this panel's own helpID is
	 * null.
	 */
	public IViewElement parentView = null;
	
    /* resource keys*/
	public static final String TOOL_DEV_METHOD_DIALOG_EEPROM_FLASH_TITLE = 
		"TOOL_DEV_METHOD_DIALOG_EEPROM_FLASH_TITLE";
	/**
	 * The constants from here down are keys passed to FrontendResources.getText, not the displayed
	 * text.
	 */
	public static final String TOOL_DEV_METHOD_DIALOG_ADDRESS_LABEL =
		"TOOL_DEV_METHOD_DIALOG_ADDRESS_LABEL";
	public static final String TOOL_DEV_METHOD_DIALOG_DATA_LABEL =
		"TOOL_DEV_METHOD_DIALOG_DATA_LABEL";	
	public static final String TOOL_TITLE_NUMBER_FORMAT_EXCEPTION = 
		"TOOL_TITLE_NUMBER_FORMAT_EXCEPTION";
	public static final String TOOL_MSG_NUMBER_FORMAT_EXCEPTION = 
		"TOOL_MSG_NUMBER_FORMAT_EXCEPTION";

	private static final int DIALOG_WIDTH  = 550;   
    private static final int DIALOG_HEIGHT = 150;

    /* constants for methods */
    private static final String METHOD_READ_EEPROM = "MethodReadEeprom";
    private static final String METHOD_WRITE_EEPROM = "MethodWriteEeprom";
    private static final String METHOD_READ_RAM = "MethodReadMemory";
    private static final String METHOD_WRITE_RAM = "MethodWriteMemory";

	/**
	 * Holds whatever setArguments stores; this class never reads it.
	 */
	private INamedValues arguments = null;

	private String name = null;
	private String label = null;
	private String helpID = "";
	
	private JLabel    addressLabel        = null;
	private JLabel    dataLabel           = null;  
	private JTextField addressField       = null;
	private JTextField dataField          = null;  
    private JPanel            methodButtonPanel = null;

    /**
     * Set by initialize and cleared by terminate; terminate leaves the widgets in place.
     */
    private boolean m_bInitialized = false;
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setParentView(de.galrivio.sopas.framework.frontend.interfaces.IViewElement)
     */
    public void setParentView(IViewElement parentView)
    {
        this.parentView = parentView;		
    }
   
   /* (non-Javadoc)
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getParentView()
    */
   public IViewElement getParentView()
   {
        return parentView;		
   }
   
   /**
    * Builds the layout of the dialog.
    */
   public void initialize()
   {
        // Clearing first lets initialize run again without adding a second set of components.
        this.removeAll();
        
          JPanel addressDataPanel    = new JPanel();
          methodButtonPanel    = new JPanel();
        
         this.setLayout(new BorderLayout());
         
         // Cells fill row by row, so the four adds below give address label and field on row one,
         // and data label and field on row two.
         addressDataPanel.setLayout(new GridLayout(2, 2));

         addressLabel        = 
             new JLabel(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_ADDRESS_LABEL));
         dataLabel           = 
             new JLabel(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_DATA_LABEL));         
         addressField       =  new JTextField();
         dataField          = new JTextField();
         
         addressField.setMaximumSize(new Dimension(50, 20));
         dataField.setMaximumSize(new Dimension(50, 20));
        
         addressDataPanel.add(addressLabel);
         addressDataPanel.add(addressField);
         addressDataPanel.add(dataLabel);
         addressDataPanel.add(dataField);
              
         this.add(addressDataPanel, BorderLayout.CENTER);
         this.add(methodButtonPanel, BorderLayout.SOUTH);
         
         this.setMinimumSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
         // getDimension returns this size, so 550 by 150 is what the panel reports until it is
         // resized.
         this.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
         
         m_bInitialized = true;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#isInitialized()
     */
    public boolean isInitialized()
    {
        return m_bInitialized;
    }
    
   /**
    * The label doubles as the action command, so a button only triggers a device call when its
    * label equals one of the four method constants. methodButtonPanel is created in initialize, so
    * calling this first throws a NullPointerException.
    */
   public JButton createRegisterMethodButton( String buttonLabel )
   {
       JButton methodButton = new JButton( buttonLabel );
       
       methodButton.setActionCommand( buttonLabel );
       methodButton.addActionListener( this );
       
       methodButtonPanel.add( methodButton );
       
       return methodButton;
   }


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getCurrentHelpID()
	 */
	public String getCurrentHelpID()
	{
		// dispatch this call to the parent if no own help ID is set
		
		if (helpID != null) 
			return helpID;
		else 
			return parentView.getCurrentHelpID();
		
	}
	
	/**
	 * 	Not used: this dialog does not use the device.
     * @param deviceObject the device object to set.
	 */
	public void setDevice(IDeviceObject deviceObject)
	{
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#terminate()
	 */
	public void terminate()
	{
	    m_bInitialized = false;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setEnvironment()
	 */
	public void setEnvironment()
	{
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getDimension()
	 */
	public Dimension getDimension()
	{
		return this.getSize();
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getArguments()
	 */
	public INamedValues getArguments()
	{
	    return arguments;
	}


    /* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setArguments(de.galrivio.sopas.framework.frontend.interfaces.INamedValues)
	 */
	public void setArguments(INamedValues param)
	{
	    this.arguments = param;
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getResults()
	 */
	public INamedValues getResults()
	{
		return null;
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setName(java.lang.String)
	 */
	public void setName(String name)
	{
			// Overrides Component.setName and getName, keeping the name in this class's own field.
			this.name = name;
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getName()
	 */
	public String getName()
	{
			return this.name;
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setLabel(java.lang.String)
	 */
	public void setLabel(String label)
	{
			this.label = label;
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getLabel()
	 */
	public String getLabel()
	{
		return this.label;
	}

    /**
     * The tool action is looked up as "CallDeviceMethodAction." plus the command. For example,
     * "MethodReadMemory" fetches "CallDeviceMethodAction.MethodReadMemory". Any other command
     * still performs the lookup but runs nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        // determine action
        String methodToCall = e.getActionCommand();
        
        // get tool action from ViewController
        IToolAction callDeviceMethodAction = AppContext.getBean(
            "ViewControllerHost", ViewControllerHost.class ).getViewController()
            .getAction( "CallDeviceMethodAction." + methodToCall );

        // EEPROM and RAM use the same handlers and differ only in which tool action is passed in.
        if( methodToCall.equals( METHOD_READ_EEPROM ) )
        {
            updateReadValue( callDeviceMethodAction );
        }
        else if( methodToCall.equals( METHOD_WRITE_EEPROM ) )
        {
            executeWriteMethod( callDeviceMethodAction );
        }
        else if( methodToCall.equals( METHOD_READ_RAM ) )
        {
            updateReadValue( callDeviceMethodAction );
        }
        else if( methodToCall.equals( METHOD_WRITE_RAM ) )
        {
            executeWriteMethod( callDeviceMethodAction );
        }

    } 

    /* reads a value and returns success or not*/
    public boolean updateReadValue( IToolAction action )
    {
        // Returns false only when the address fails to parse. A failed execute, or an empty
        // result, still returns true.
        Integer theReadAddress = null;
        Short theReadValue  = null;
        Object theResult = null;
        Object parameter = null;
        String address = null;                              /* parsed address*/
        INamedValues methodCallActionArgs = null;
        INamedValues actionResult = null;

        boolean retVal = true;

        /* get address */
        address   = this.addressField.getText();

        try
        {
            // Integer.parseInt accepts only decimal text, optionally signed. For example, "16"
            // parses, but "0x10", "" or text with spaces throws and leads to the error message.
            theReadAddress = new Integer( Integer.parseInt( address ));
        }
        catch( NumberFormatException nfe )
        {
            nfe.printStackTrace();
            
            // show error dialog and return
            AppContext.getBean(
                "ViewControllerHost", ViewControllerHost.class ).getViewController()
                .showErrorMessage( FrontendResources.getText( 
                    TOOL_TITLE_NUMBER_FORMAT_EXCEPTION ), 
                    FrontendResources.getText( TOOL_MSG_NUMBER_FORMAT_EXCEPTION ) );
            retVal = false;
        }
        if(retVal)
        {
            // build data as paramter for action
            parameter = theReadAddress;

            // get arguments for execution
            methodCallActionArgs = action.getArguments();
            // First set parameters 
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The read call receives a one-entry map such as {"Adresse": 16}.
            map.put( "Adresse", parameter );
            // The map is written into the action's existing arguments under KEY_PARAMETERS, then
            // those arguments are set back on the action before execute.
            methodCallActionArgs.setValue( "KEY_PARAMETERS", map );
            // Second set arguments for execution
            action.setArguments( methodCallActionArgs );

            // execute method
            if( action.execute() )
            {
                actionResult = action.getResults();
                // Expects the results to hold a map under KEY_METHODRESULTS. A missing map causes
                // a NullPointerException, and a non-map value causes a ClassCastException.
                theResult = ((HashMap<?,?>)actionResult.getValue("KEY_METHODRESULTS")).get("Value");
    
                // result found -> update data-view
                if( theResult != null )
                {
                    // The "Value" entry must be a Short. For example, -5 appears in the data field
                    // as "-5".
                    theReadValue = (Short) theResult;
                    this.dataField.setText(theReadValue.intValue() + "");
                }
            }
        }
        return retVal;
    } 

    /* writes a value and returns success or not*/
    private boolean executeWriteMethod( IToolAction action )
    {
        // Unlike the read, this returns false both when parsing fails and when execute reports
        // failure.
        Integer theReadAddress = null;
        Short theReadValue  = null;
        Object parameter = null;
        String address = null, 
               data = null;
        INamedValues methodCallActionArgs = null;

        boolean retVal = true;
        
        // get the address and the data to write
        // from view fields
        address   = this.addressField.getText();
        data = this.dataField.getText();

        
        try
        {
            theReadAddress = new Integer(Integer.parseInt(address));
            // The data must fit a signed 16-bit value, from -32768 to 32767. For example, "40000"
            // throws here and shows the same error as a bad address. If the address fails first,
            // the data is never parsed.
            theReadValue = new Short(Short.parseShort(data ));
        }
        catch( NumberFormatException nfe )
        {
            nfe.printStackTrace();

            // show error dialog and return
            AppContext.getBean(
                "ViewControllerHost", ViewControllerHost.class ).getViewController()
                .showErrorMessage( FrontendResources.getText( 
                    TOOL_TITLE_NUMBER_FORMAT_EXCEPTION ), 
                    FrontendResources.getText( TOOL_MSG_NUMBER_FORMAT_EXCEPTION ) );
            retVal = false;
        }

        if(retVal)
        {
            // collect address and data in one object for parameter list
            // of tool action
            HashMap<String, Number> map = new HashMap<String, Number>();
            // The write call receives both entries, for example {"Adresse": 16, "Datum": 300},
            // stored as the KEY_PARAMETERS value.
            map.put( "Adresse", theReadAddress );
            map.put( "Datum", theReadValue );
            parameter = map;

            // get argument for execution
            methodCallActionArgs = action.getArguments();

            // First set parameter
            methodCallActionArgs.setValue( "KEY_PARAMETERS", parameter );
            // Second set arguments for execution
            action.setArguments( methodCallActionArgs );
            // Nothing is read back after a write, so the fields keep what the user typed.
            if( !action.execute() )
            {
                retVal = false;
                return retVal;
            }
        }
        
        return retVal;
    } 

}
