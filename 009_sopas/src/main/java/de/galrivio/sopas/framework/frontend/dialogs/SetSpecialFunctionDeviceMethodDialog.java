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

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A dialog that allows setting the special function register of the device.
 */
public class SetSpecialFunctionDeviceMethodDialog extends JPanel implements IViewElement{
    /**
     * The parent view element.
     */
    public IViewElement parentView = null;
    
    /**
     * The static width of this dialog.
     */
    private static final int DIALOG_WIDTH = 300;
    
    /**
     * The static height of this dialog.
     */
    private static final int DIALOG_HEIGHT = 200;

    /**
     * Identifier for the title of this dialog.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_TITLE = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_TITLE";
    
    /**
     * Identifier for the checkbox NO_INTEGRATION.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B0 = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B0";
    
    /**
     * Identifier for the checkbox NO_CORRECTION.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B1 = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B1";
    
    /**
     * Identifier for the checkbox ENABLE_GAIN_CONTROL.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B2 = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B2";
    
    /**
     * Identifier for the checkbox TASKBLOCKING.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B3 = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B3";

    /**
     * Identifier for the checkbox ADC_OVERSAMPLING.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B4 = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B4";
    
    /**
     * Identifier for the checkbox NO_ERROR.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B5 = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B5";

    /**
     * Identifier for the checkbox RECGAIN.
     */
    public static final String TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B6 = "TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B6";
    
    /**
     * The name of the corresponding device method that is sent to the device.
     */
    private static final String DEVICE_METHOD_NAME = "SetSpecialFunction";
    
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
     * The checkboxes that correspond to the special function mode of the device.
     */
    private JCheckBox [] chexkBoxSetSpecialFunction = null;

    /**
     * Constructor.
     */
    public SetSpecialFunctionDeviceMethodDialog() 
    {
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
        // Clears components from an earlier call, so initialize() can run again (for example after
        // terminate()) without adding a second set of checkboxes.
        removeAll();
        // Seven rows, one per checkbox. The row count, the array length and the loop bounds in
        // initialize() and getResults() must all stay at seven.
        JPanel container = new JPanel(new GridLayout( 7, 1 ) );
        setLayout(new BorderLayout());       
        
        // Array index i holds the checkbox for key B<i>. getResults() pairs index i with
        // subRegisterNames[i], so reordering either list changes which register bit each box sets.
        chexkBoxSetSpecialFunction = new JCheckBox[] {
          new JCheckBox(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B0)),
          new JCheckBox(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B1)),
          new JCheckBox(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B2)),
          new JCheckBox(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B3)),
          new JCheckBox(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B4)),
          new JCheckBox(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B5)),
          new JCheckBox(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_B6)),
        };
        
        for(int i = 0; i < 7; i++)
            container.add(chexkBoxSetSpecialFunction[i]);
        
        // WEST keeps the checkbox column at its preferred width instead of stretching it across
        // the panel.
        this.add(container, BorderLayout.WEST);
        // The size is set directly so getDimension() returns 300 x 200 before any layout pass. The
        // minimum keeps the panel from shrinking below that.
        setMinimumSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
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
        // Falls back to the parent only when helpID is null, and parentView must then be set.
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
        // Only clears the flag. The components stay in place until the next initialize() removes
        // them.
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
     * built from the selected checkboxes.
     */
    public INamedValues getResults()
    {
        Object parameter = null;
        
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        
        // There are eight names for seven checkboxes. The first seven follow the checkbox order B0
        // to B6, and SPECIALFUNCTION has no checkbox.
        String subRegisterNames[] = new String[] { "NO_INTEGRATION", "NO_CORRECTION", "ENABLE_GAIN_CONTROL", 
                                                       "TASKBLOCKING", "ADC_OVERSAMPLING", "NO_ERROR", 
                                                       "RECGAIN", "SPECIALFUNCTION" };

        // The checkboxes exist only after initialize(), so this must not run before it.
        for(int i = 0; i < 7; i++) 
        {
            Boolean b = chexkBoxSetSpecialFunction[i].isSelected() ? true : false;
            map.put(subRegisterNames[i], b);
        }
        
        // SPECIALFUNCTION has no control and is always sent as false.
        map.put(subRegisterNames[7], false);
        
        // The parameter is a structure with one field "Mode" that maps each sub-register name to
        // its flag, e.g. {Mode={NO_INTEGRATION=true, ..., SPECIALFUNCTION=false}}.
        HashMap<String, HashMap<String, Boolean>> outerMap = new HashMap<String, HashMap<String, Boolean>>();
        outerMap.put("Mode", map);        
        
        // A new NamedValues is built on every call, so results returned earlier are not changed by
        // later calls.
        results = new NamedValues();
        parameter = outerMap;
        
        INamedValues methodCallActionArgs = new NamedValues();
        methodCallActionArgs.setValue( "KEY_DEVICEMETHOD", DEVICE_METHOD_NAME );
        methodCallActionArgs.setValue( "KEY_PARAMETERS", parameter );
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
