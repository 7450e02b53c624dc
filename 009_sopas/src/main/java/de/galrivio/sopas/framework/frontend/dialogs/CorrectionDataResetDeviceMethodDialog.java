/*
 * Shows three radio buttons for the parameter of the CorrDataReset device method and turns the
 * selection into a method-call description. It works as an embeddable panel rather than a window.
 * initialize builds the buttons and must run before getResults, which reads their state.
 * getResults also needs setArguments to have been called first, because the results take the
 * parent of the stored arguments as their own parent. The caller receives a named-values object
 * whose KEY_METHOD_CALL_ACTION_ARGS entry holds the method name and the selected parameter.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * does not merely behave as dialog (not instance of class JDialog)<br>
 * can be attached to other JPanel and can be handled as dialog<br>
 * 
 *
 * contains JRadioButtons for the parameter of DevMeth Corr. Data Reset
 */
public class CorrectionDataResetDeviceMethodDialog extends JPanel implements IViewElement
{
  /* parent view */
  public IViewElement parentView = null;

  public static final String TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_TITLE = "TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_TITLE";

  /**
   * Resource keys passed to FrontendResources.getText in initialize to obtain the labels of the
   * three radio buttons, in the order 0, 1, 2.
   */
  public static final String TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_0 = "TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_0";

  public static final String TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_1 = "TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_1";

  public static final String TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_2 = "TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_2";

  /**
   * Size in pixels that initialize applies both as the minimum size and as the current size.
   */
  private static final int DIALOG_WIDTH = 300;
  private static final int DIALOG_HEIGHT = 200;

  /**
   * Device method name that getResults stores under KEY_DEVICEMETHOD.
   */
  private static final String DEVICE_METHOD_NAME = "CorrDataReset";

  /* Model for our Arguments dialogs */
  private INamedValues arguments;

  /**
   * Rebuilt from scratch on every getResults call; a previously returned object is not updated.
   */
  private INamedValues results;

  /**
   * Held here instead of in the Swing component name, because setName and getName below override
   * Component's versions without calling super.
   */
  private String name = null;

  private String label = null;

  private String helpID = "";

  private JRadioButton radioBtnCorrDataReset_0 = null;

  private JRadioButton radioBtnCorrDataReset_1 = null;

  private JRadioButton radioBtnCorrDataReset_2 = null;

  /**
   * flag describes whether dialog is inizialized
   */
  private boolean m_bInitialized;

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setParentView(de.galrivio.sopas.framework.frontend.interfaces.IViewElement)
   */
  public void setParentView(IViewElement parentView)
  {
    this.parentView = parentView;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getParentView()
   */
  public IViewElement getParentView()
  {
    return parentView;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#initialize()
   */
  public void initialize()
  {
    // Clearing first lets initialize run again without stacking a second set of buttons onto the
    // panel.
    removeAll();

    // set Layout
    JPanel container = new JPanel(new GridLayout(3, 1));
    // The grid of three rows is added at WEST, so the buttons stack vertically at the left edge at
    // their natural width.
    this.setLayout(new BorderLayout());

    // create radioButtons
    radioBtnCorrDataReset_0 = new JRadioButton(FrontendResources
          .getText(TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_0));
    radioBtnCorrDataReset_1 = new JRadioButton(FrontendResources
          .getText(TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_1));
    radioBtnCorrDataReset_2 = new JRadioButton(FrontendResources
          .getText(TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_2));

    // add to buttonGroup
    ButtonGroup radioButtonGroup = new ButtonGroup();
    radioButtonGroup.add(radioBtnCorrDataReset_0);
    radioButtonGroup.add(radioBtnCorrDataReset_1);
    radioButtonGroup.add(radioBtnCorrDataReset_2);

    container.add(radioBtnCorrDataReset_0);
    container.add(radioBtnCorrDataReset_1);
    container.add(radioBtnCorrDataReset_2);

    this.add(container, BorderLayout.WEST);

    // add the dimensions to dialog
    this.setMinimumSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
    this.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);

    // Set only after all buttons exist; terminate clears the flag again but leaves the components
    // in place.
    m_bInitialized = true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#isInitialized()
   */
  public boolean isInitialized()
  {
    return m_bInitialized;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getCurrentHelpID()
   */
  public String getCurrentHelpID()
  {
    // helpID starts as an empty string, so the parent view is consulted only when the field is
    // null.
    if (helpID != null)
    {
      return helpID;
    }
    else
    {
      return parentView.getCurrentHelpID();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setDevice(de.galrivio.sopas.framework.common.IDeviceObject)
   */
  public void setDevice(IDeviceObject deviceObject)
  {

  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#terminate()
   */
  public void terminate()
  {
    m_bInitialized = false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setEnvironment()
   */
  public void setEnvironment()
  {

  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getDimension()
   */
  public Dimension getDimension()
  {
    // Returns the component's current size, which is 300 by 200 after initialize unless a parent
    // layout has resized the panel since.
    return getSize();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getArguments()
   */
  public INamedValues getArguments()
  {
    return this.arguments;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setArguments(de.galrivio.sopas.framework.frontend.interfaces.INamedValues)
   */
  public void setArguments(INamedValues param)
  {
    this.arguments = param;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getResults()
   */
  public INamedValues getResults()
  {
    // parameter is the Short of the selected radioButton, or null
    Object parameter = null;

    // retrieve Short parameter of selected radioButton
    Short selectedRadioButton = null;
    // The buttons are tested in order 0, 1, 2, and the ButtonGroup allows at most one to be
    // selected. If none is selected, the parameter stays null; for example, choosing the second
    // button yields a Short of value 1.
    if (radioBtnCorrDataReset_0.isSelected())
    {
      selectedRadioButton = new Short((short) 0);
    }
    else if (radioBtnCorrDataReset_1.isSelected())
    {
      selectedRadioButton = new Short((short) 1);
    }
    else if (radioBtnCorrDataReset_2.isSelected())
    {
      selectedRadioButton = new Short((short) 2);
    }

    // collect the method call information
    results = new NamedValues();
    parameter = selectedRadioButton;
    INamedValues methodCallActionArgs = new NamedValues();
    methodCallActionArgs.setValue("KEY_DEVICEMETHOD", DEVICE_METHOD_NAME);
    methodCallActionArgs.setValue("KEY_PARAMETERS", parameter);

    // The results take the parent of the arguments rather than the arguments themselves, so values
    // set directly on the arguments are not inherited by the results.
    results.setParent(arguments.getParent());
    results.setValue("KEY_METHOD_CALL_ACTION_ARGS", methodCallActionArgs);

    return results;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setName(java.lang.String)
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getName()
   */
  public String getName()
  {
    return this.name;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setLabel(java.lang.String)
   */
  public void setLabel(String label)
  {
    this.label = label;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getLabel()
   */
  public String getLabel()
  {
    return this.label;
  }

}
