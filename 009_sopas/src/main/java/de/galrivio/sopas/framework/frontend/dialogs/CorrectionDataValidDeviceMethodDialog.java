package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Represents a component for selecting parameter for the CorrectionDataValid method call.
 */
public class CorrectionDataValidDeviceMethodDialog extends JPanel implements IViewElement {
	
	private static final int			DIALOG_WIDTH = 300;
	private static final int			DIALOG_HEIGHT = 200;
	
	public IViewElement				parentView = null;
	
	/**
	 * resource key for the title of the DialogSheet.
	 */
	public static final String	TOOL_DEV_METHOD_DIALOG_CORR_DATA_VALID_TITLE		= "TOOL_DEV_METHOD_DIALOG_CORR_DATA_VALID_TITLE";
	/**
	 * resource key for the label of the checkbox.
	 */
	public static final String	TOOL_DEV_METHOD_DIALOG_CORR_DATA_VALID_LABEL		= "TOOL_DEV_METHOD_DIALOG_CORR_DATA_VALID_LABEL";

	/**
	 * Name of the devic method.
	 */
	private static final String 		DEVICE_METHOD_NAME = "CorrDataValid";

	/**
	 * All parameters for the method call.
	 */
	private INamedValues				arguments;	
	private INamedValues				results;	
	
	
	private String						name							= null;
	private String						label							= null;
	private String						helpID							= "";

	private JLabel						decreaseProcCorrLabel			= null;
	private JCheckBox					decreaseProcCorrCheckbox			= null;
	private boolean 					m_bInitialized;
	
	
	/**
	 * Empty constructor.
	 */
	public CorrectionDataValidDeviceMethodDialog() {
	}



	public void setParentView(IViewElement parentView) {
		this.parentView = parentView;
	}


	public IViewElement getParentView() {
		return parentView;
	}
	
	/**
	 * Removes any components from an earlier call first, so calling initialize again rebuilds the
	 * panel instead of adding a second checkbox and label.
	 */
	public void initialize() {
	
		removeAll();
	
		String l_label = null;
		
		
		setLayout(new BorderLayout());
		
		
		//============== Checkbox for option "decrease procedure corrections" =============			
		l_label = FrontendResources.getText(TOOL_DEV_METHOD_DIALOG_CORR_DATA_VALID_LABEL);
		
		decreaseProcCorrLabel			= new JLabel(l_label);
		decreaseProcCorrCheckbox		= new JCheckBox();
		
		// The checkbox stays at its preferred width on the left, and the label in CENTER takes the
		// remaining width.
		add(decreaseProcCorrCheckbox,BorderLayout.WEST);
		add(decreaseProcCorrLabel, BorderLayout.CENTER);
		
			//============================================================================	
		
		setMinimumSize(new Dimension(DIALOG_WIDTH,DIALOG_HEIGHT));
		// The size is set as well as the minimum, because getDimension reports getSize and would
		// otherwise give zero before layout.
		setSize(DIALOG_WIDTH,DIALOG_HEIGHT);
		
		m_bInitialized = true;
	}

	public boolean isInitialized() {
		return m_bInitialized;
	}
	
	public String getCurrentHelpID() {
		if (helpID != null) {
			return helpID;
		}
		else {
			return parentView.getCurrentHelpID();
		}
	}
	
	public void setDevice(IDeviceObject deviceObject) {
	}
	
	/**
	 * Marks this view as not initialized.
	 */
	public void terminate() {
		// Only the flag is cleared; the checkbox and label stay in place until the next
		// initialize.
		m_bInitialized = false;
	}


	public void setEnvironment() {
		
	}

	/**
	 * Returns the actual size of the Dialog's Component since the
	 * effective size can be zero.
	 */
	public Dimension getDimension() {
		return getSize();
	}

	/**
	 * Gets the method call parameter.
	 */
	public INamedValues getArguments() {
		return arguments;		
	}

	/**
	 * Returns the current values entered by the user.
	 */
	public INamedValues getResults() {
    
		Boolean 	checkBoxState		= false;
		Object		parameter			= null;

		
		// A new NamedValues is built on every call, so results returned earlier are not changed by
		// later calls. initialize and setArguments with a non-null value must come first, or the
		// checkbox or arguments dereference throws a NullPointerException.
		results = new NamedValues();
    
		//---- Parameter procedure corrections ----
		checkBoxState 	= decreaseProcCorrCheckbox.isSelected();
		// Autoboxed, so KEY_PARAMETERS holds a single Boolean rather than a parameter list.
		parameter 		= checkBoxState;

		
		INamedValues methodCallActionArgs = new NamedValues();
		
		methodCallActionArgs.setValue("KEY_DEVICEMETHOD", DEVICE_METHOD_NAME);
		methodCallActionArgs.setValue("KEY_PARAMETERS", parameter);

		// The results take the arguments' parent, so lookups through the parent chain still
		// resolve.
		results.setParent(arguments.getParent());
		results.setValue("KEY_METHOD_CALL_ACTION_ARGS", methodCallActionArgs);
		
	  	
		return results;
		
	}


	/**
	 * Sets the method call parameter.
	 */
	public void setArguments(INamedValues param) {
		this.arguments = param;		
	}


	/**
	 * Sets the name of this action.
	 */
	public void setName(String strName) {
		name = strName;
	}

	
	/**
	 * Gets the name of this action.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the label of this action.
	 */
	public void setLabel(String strLabel) {
		label = strLabel;
	}

	
	/**
	 * Gets the label of this action.
	 */
	public String getLabel() {
		return label;
	}
}
