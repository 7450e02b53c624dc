package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog that allows selecting one of several test modes of the device.
 */
public class SetTestmodeDeviceMethodDialog extends JPanel implements IViewElement{
    
    // class specific attributes
    /**
     * The static width of this dialog.
     */
    private static final int DIALOG_WIDTH = 300;
    
    /**
     * The static height of this dialog.
     */
    private static final int DIALOG_HEIGHT = 200;
    
    /**
     * The parent view.
     */
    public IViewElement parentView = null;
    
    /**
     * Identifier for the title of this dialog.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_TITLE = "TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_TITLE";
    
    /**
     * Identifier for the radio button for the mode f1.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F1 = "TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F1";
    
    /**
     * Identifier for the radio button for the mode f2.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F2 = "TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F2";
    
    /**
     * Identifier for the radio button for the mode f3.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F3 = "TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F3";
    
    /**
     * The name of the corresponding device method that is sent to the device.
     */
    private static final String DEVICE_METHOD_NAME = "SetTestmode";
    
    /**
     * The arguments passed to this dialog.
     */
    private INamedValues arguments;
    
    /**
     * The returned results that are sent to the device.
     */
    private INamedValues results;
    
    /**
     * The name of this view element.
     */
    private String name = null;

    /**
     * The label of this view element.
     */
    private String label = null;

    /**
     * The helpID of this view element.
     */
    private String helpID = "";
    
    /**
     * The radio button for the mode f1.
     */
    private JRadioButton radioBtnSetTestmodef1 = null;
    
    /**
     * The radio button for the mode f2.
     */
    private JRadioButton radioBtnSetTestmodef2 = null;
    
    /**
     * The radio button for the mode f3.
     */
    private JRadioButton radioBtnSetTestmodef3 = null;

    // end class specific attributes

    /**
     * Constructor.
     */
    public SetTestmodeDeviceMethodDialog() 
    {
        super();
    }     
    
    /**
     * Sets the parent view element.
     * 
     * @param parentView
     *            The new parent view element.
     */
    public void setParentView(IViewElement parentView)
    {
        this.parentView = parentView;   
    }

    /**
     * Returns the parent view element.
     * 
     * @return The parent view element.
     */
    public IViewElement getParentView()
    {
        return this.parentView;
    } 

    /**
     * Initializes only the UI components without POST processing. 
     * After calling this method getDimension() should return a non-null dimension.
     */
    public void initialize()
    {
        // Clears components from an earlier call, so initialize() can be repeated without adding a
        // second set of buttons.
        removeAll();
        
        // Three rows, one per test mode radio button.
        JPanel container = new JPanel(new GridLayout( 3, 1 ) );
        setLayout(new BorderLayout());
        
        radioBtnSetTestmodef1 = new JRadioButton(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F1));
        radioBtnSetTestmodef2 = new JRadioButton(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F2));
        radioBtnSetTestmodef3 = new JRadioButton(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_F3));
        
        // The group keeps at most one mode selected. No button starts selected, so until the user
        // picks one, all three flags in getResults() are false.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(radioBtnSetTestmodef1);
        radioButtonGroup.add(radioBtnSetTestmodef2);
        radioButtonGroup.add(radioBtnSetTestmodef3);
        
        container.add(radioBtnSetTestmodef1);
        container.add(radioBtnSetTestmodef2);
        container.add(radioBtnSetTestmodef3);
        
        // WEST keeps the button column at its preferred width instead of stretching it across the
        // panel.
        add(container, BorderLayout.WEST);
        setMinimumSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
        // The size is set directly so getDimension() returns 300 x 200 before any layout pass.
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        
        m_bInitialized = true;
    }
    
    /**
     * If true then this view element has been initialized through initialize().
     */
    private boolean m_bInitialized;
    
    /**
     * @return True if this view has been initialized.
     */
    public boolean isInitialized()
    {
        return m_bInitialized;
    }
    
    /**
     * Retrieves the current help id for the UI component shown on top of 
     * the component stack of this view element.
     * 
     * @return The appropriate help id.
     * 
     * @see IViewElement#getCurrentHelpID
     */
    public String getCurrentHelpID()
    {
        if (helpID != null)
        {
            return helpID;
        }
        return parentView.getCurrentHelpID();
    }
    
    /**
     * Sets the device object.
     * @param d
     */
    public void setDevice(IDeviceObject d)
    {
        // no code
    }
        
    /**
     * The last action after this view element has been removed.
     */
    public void terminate()
    {
        // Only clears the flag. The buttons remain until the next initialize() removes them.
        m_bInitialized = false;
    }
    
    /**
     * Updates the UI parts of this page.
     */
    public void setEnvironment()
    {
        // no code
    }
    
    /**
     * Returns the layout dimension of this page.
     */
    public Dimension getDimension()
    {
        return getSize();
    }
    
    /**
     * Returns the arguments.
     */
    public INamedValues getArguments()
    {
        return arguments;
    }

    /**
     * Sets the arguments.
     */
    public void setArguments(INamedValues param)
    {
        this.arguments = param;
    }   
    
    /**
     * Returns the results that describe the device method call
     * built from the selected radio button.
     */
    public INamedValues getResults()
    {
        // The radio buttons are created in initialize(), so this must run after it.
        HashMap<String, Boolean> mapBitset = new HashMap<String, Boolean>();
         
        // Each flag carries the selection state of its button. Because of the button group, at
        // most one of the three is true.
        mapBitset.put("F1Single", radioBtnSetTestmodef1.isSelected());           
        mapBitset.put("F2Single", radioBtnSetTestmodef2.isSelected());
        mapBitset.put("F3Single", radioBtnSetTestmodef3.isSelected());
        // The four reserved bits and Testmode have no control and are always false, so the map
        // always carries all eight keys.
        mapBitset.put("reserved0", false);
        mapBitset.put("reserved1", false);
        mapBitset.put("reserved2", false);
        mapBitset.put("reserved3", false);
        mapBitset.put("Testmode", false);
        
        HashMap<String, HashMap<String, Boolean>> mapStruct = new HashMap<String, HashMap<String, Boolean>>();
        // The parameter is a structure with one field "Mode" holding the bit map, e.g.
        // {Mode={F1Single=true, F2Single=false, ..., Testmode=false}}.
        mapStruct.put("Mode", mapBitset);
       
        INamedValues methodCallActionArgs = new NamedValues();
        methodCallActionArgs.setValue( "KEY_DEVICEMETHOD", DEVICE_METHOD_NAME );
        methodCallActionArgs.setValue( "KEY_PARAMETERS", mapStruct );
        
        // A new NamedValues is built on every call, so results returned earlier stay unchanged.
        results = new NamedValues();
        // Requires setArguments() first. The results take the same parent as the arguments.
        results.setParent(arguments.getParent());
        results.setValue( "KEY_METHOD_CALL_ACTION_ARGS", methodCallActionArgs );
        return results;  
    }
   
    /**
     * Sets the name of this view element resource.
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Returns the name of this view element resource.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the label of this view element resource.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Returns the label of this view element resource.
     */
    public String getLabel()
    {
        return label;
    }

}
