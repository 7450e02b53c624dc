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
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Result display dialog for the "GetDeltaLaserCurrent" device method.
 */
public class GetDeltaLaserCurrentMethodDialog extends JPanel implements IViewElement {

    /**
     * Dialog width
     */
    private static final int DIALOG_WIDTH = 300;

    /**
     * Dialog height
     */
    private static final int DIALOG_HEIGHT = 200;

    /**
     * The parent view.
     */
    public IViewElement parentView                      = null;

    /**
     * Messages entries
     */
    public static final String TOOL_DEV_METHOD_DIALOG_GET_DELTA_LASER_CURRENT_TITLE = "TOOL_DEV_METHOD_DIALOG_GET_DELTA_LASER_CURRENT_TITLE";
    public static final String TOOL_DEV_METHOD_DIALOG_GET_DELTA_LASER_CURRENT_LABEL = "TOOL_DEV_METHOD_DIALOG_GET_DELTA_LASER_CURRENT_LABEL";

    /**
     * The input arguments.
     */
    private INamedValues arguments                      = null;

    /**
     * The output results.
     */
    private INamedValues results                        = null;

    /**
     * The view name.
     */
    private String name                                 = null;

    /**
     * The label.
     */
    private String label                                = null;

    /**
     * The current help id.
     */
    private String helpID                               = "";

    /**
     * The dialog
     */
    private JLabel getDeltaLaserCurrent    = null;
    private JLabel getDeltaLaserCurrentLabel   = null;
    
    /**
     * Is initialized flag.
     */
    private boolean m_bInitialized                      = false;

    public GetDeltaLaserCurrentMethodDialog() {
        super();
    }

    /**
     * The parent view.
     * @param parentView The parent view.
     */
    public void setParentView(IViewElement parentView) {
        this.parentView = parentView;
    }

    /**
     * The parent view.
     * @return Returns the parent view.
     */
    public IViewElement getParentView() {
        return parentView;
    }
    
    /**
     * get label from "GetDeltaLaserCurrent" device method result
     */
    public void initialize() {
    	// Clearing first lets repeated initialize() calls replace the labels instead of adding
    	// more.
    	this.removeAll();
    	
    	/** delta laser current as text */
    	String currentResult = null;
    	
    	/** tool action for "GetDeltaLaserCurrent" */
    	IToolAction action = null;
        
        /** the result after calling the tool action*/
        INamedValues actionResults = null;
        
        /** 
         * If any mistakes happened while executing the tool action, this
         * will be false. Additionally, "success" will be false if the
         * tool action wasn't enabled before.
         */
        boolean success = true;
        
        /** result map to extract result */
        HashMap methodResults;
        
        /** 
         * the label is placed west of the current value
         */
        this.setLayout(new BorderLayout());
    	
        /**
         * get reference to the action via the ViewController
         */
        action = AppContext.getBean("ViewControllerHost",ViewControllerHost.class).getViewController().getAction("CallDeviceMethodAction.GetDeltaLaserCurrent");
        
        // The method result is read only when execute() returns true.
        success = action.execute();
        
        if(success)
        {
            actionResults = action.getResults();
            if(actionResults != null)
            {
                // The method result map is expected under "KEY_METHODRESULTS" as a HashMap, with
                // "current" as a Short.
                methodResults = (HashMap)actionResults.getValue("KEY_METHODRESULTS");
                Short current = (Short)methodResults.get("current");
                if (current == null) {
                    // A missing "current" entry is shown as fixed text instead of a number.
                    currentResult = "NO RESULT";
                }
                else {
                    // Gives the signed decimal text, for example -12 becomes "-12".
                    currentResult = "" + current.shortValue();
                }
                
            }
        }
        
        getDeltaLaserCurrentLabel		= new JLabel(FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_GET_DELTA_LASER_CURRENT_LABEL));
        // If execute() failed or there were no results, currentResult is still null and the value
        // label shows no text.
        getDeltaLaserCurrent	= new JLabel(currentResult);	
        
        add(getDeltaLaserCurrentLabel, BorderLayout.WEST);
        add(getDeltaLaserCurrent, BorderLayout.CENTER);
        
        // Minimum size and current size are both set to 300 x 200.
        this.setMinimumSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
        this.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        
        m_bInitialized = true;
    }

    public boolean isInitialized() {
        return m_bInitialized;
    }

    /**
     * The current help id.
     * @return Returns the help id.
     */
    public String getCurrentHelpID() {
        // helpID starts non-null and is never reassigned in this class, so the parent branch is
        // not reached.
        if (helpID != null) {
            return helpID;
        } else {
            /** delegate to parent view */
            return parentView.getCurrentHelpID();
        }
    }

    /**
     * Sets a new device object.
     * @param deviceObject The device object
     */
    public void setDevice(IDeviceObject deviceObject) {
    }

    /**
     * Terminates all connections and frees resources.
     */
    public void terminate() {
        m_bInitialized = false;
    }

    /**
     * Sets all values needed and/or used by all children.
     */
    public void setEnvironment() {
    }

    /**
     * Returns the size of the current view.
     * @return Returns the Dimension of the current view.
     */
    public Dimension getDimension() {
        return this.getSize();
    }

/********* IViewElement **************************************************************************************************/
    public INamedValues getArguments() {
        return arguments;
    }

    public void setArguments(INamedValues param) {
        arguments = param;
    }

    public INamedValues getResults() {
        // results is never assigned here, so this returns null.
        return results;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
