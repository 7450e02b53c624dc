/*
 * A push button edit element that runs a tool action loaded by reflection. initialize creates the
 * button and reads the device, caption, help id, tooltip, action class name and action arguments
 * from the element's arguments. If an action name is given, it loads that class, gives it the
 * arguments and attaches it as the button's listener. The value, enable and external-listener
 * hooks do nothing, and focus events are passed on to the element's focus listeners.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JButton;

public class ETAction extends ETEditElement
{
  /**
   * Created in initialize and null until then; registerAction adds its listener to this button.
   */
  private JButton m_executeButton = null;
  /** The directive for the action to start */
  private String m_action =null;
  private INamedValues m_actionArguments =null;
  
  private final static String ACTION_PACKAGE ="de.galrivio.sopas.framework.frontend.actions.";

  /**
   * Argument key for the action class name, given relative to the actions package.
   */
  public final static String KEY_ACTION = "KEY_ACTION";
  /**
   * Argument key for an INamedValues set that is handed to the loaded action.
   */
  public final static String KEY_ACTIONARGUMENTS = "KEY_ACTIONARGUMENTS";

  public String getXML()
  {
    return null;
  }

  public void initialize()
  {
    // The button must exist before registerAction runs, because that method attaches the loaded
    // action to it as a listener.
    m_executeButton = new JButton();
  	setBackground (new  Color(216, 218, 213));
    m_executeButton.setBackground (new  Color(216, 218, 213));
    // The caption and action fields are only filled here, so this must run before setText and
    // registerAction.
    extractValuesFromArguments();
    m_executeButton.setText(label);
    // Without an action name no class is loaded, and the button stays without a listener.
    if(m_action != null)
    	registerAction(m_action,m_actionArguments);
    add(m_executeButton);
    layout.layoutContainer(this);
  }

  protected void saveValue()
  {
  }
  
  protected void updateValue(Object newValue)
  {
  }

  public void extractValuesFromArguments()
  {
    device = (IDeviceObject) arguments.getValue("KEY_DEVICE");
    label = (String) arguments.getValue("KEY_CAPTION");
    helpID = (String) arguments.getValue ("KEY_HELPID");
    toolTip = (String) arguments.getValue ("KEY_TOOLTIP");
    
    m_action = (String)arguments.getValue(KEY_ACTION);
    m_actionArguments = (INamedValues)arguments.getValue(KEY_ACTIONARGUMENTS);
  }
  
  private void registerAction(String actionClassName, INamedValues actionArguments)
  {
    INamedValues actionArgs = null;
    INamedValues actionParent = null;
    IToolAction loadedAction = null;
    // A missing argument set is replaced by an empty NamedValues, so the action always gets a
    // non-null set.
    if (actionArguments == null)
    {
      actionArgs = new NamedValues();
    }
    else
    {
      actionArgs = actionArguments;
    }
    // A fresh, empty parent set is attached, replacing any parent the given arguments had.
    actionParent = new NamedValues();
    actionArgs.setParent(actionParent);
    try
    {
      // The name is relative to the actions package, e.g. "Foo" loads
      // de.galrivio.sopas.framework.frontend.actions.Foo; it must implement IToolAction and have an
      // accessible no-argument constructor.
      Class< ? > loadedClass = Class.forName("de.galrivio.sopas.framework.frontend.actions."+actionClassName);
      if (loadedClass != null)
      {
        // A loaded class that does not implement IToolAction throws ClassCastException here, and
        // this method does not catch it.
        loadedAction = (IToolAction) loadedClass.newInstance();
        if(m_action != null)
        {
          loadedAction.setArguments(actionArgs);
          m_executeButton.addActionListener(loadedAction);
        }
      }
    }
    catch (ClassNotFoundException ce)
    {
      // The three caught failures only print a stack trace, so initialize carries on and leaves
      // the button without a listener.
      ce.printStackTrace();
    }
    catch (IllegalAccessException ie)
    {
      ie.printStackTrace();
    }
    catch (InstantiationException ie)
    {
      ie.printStackTrace();
    }
  }
  
  public void enableEditElement(boolean state)
  {
  }

  /**
   * Listeners passed in here are ignored, so the button only ever triggers the loaded action.
   */
  public void addActionListener(ActionListener actionListener)
  {
  }
  
  /**
   * The element takes one grid column and one grid row.
   */
  private static final Dimension GRID_SIZE = new Dimension(1, 1);

  public Dimension getGridSize()
  {
    return GRID_SIZE;
  }

  public void focusGained(FocusEvent e)
  {
    notifyAllFocusListenersFocusGained(e);    
  }

  public void focusLost(FocusEvent e)
  {
    notifyAllFocusListenersFocusLost(e);    
  }
}
