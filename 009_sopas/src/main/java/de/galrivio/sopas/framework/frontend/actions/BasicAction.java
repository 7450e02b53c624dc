/*
 * Base class for actions bound to buttons or menu items, which run execute away from the calling
 * thread. actionPerformed reads the current ViewController from the ViewControllerHost bean, hides
 * it in prepareExecution, runs execute on the GlobalExecutor and then exposes that same controller
 * through SwingUtil.invokeThreadSafe. keyMap holds keyed values, and putValue and setEnabled
 * report changes to listeners through a SwingPropertyChangeSupport created on demand. arguments
 * and results carry the named inputs and outputs, and the remaining helpers show message boxes and
 * run a login action.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.uiutils.SwingUtil;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This class is the baseclass for all actions which can be executed, by
 * connecting them to a button or menuitem !
 */
public abstract class BasicAction implements IToolAction, Cloneable, Serializable
{

	private final static Logger LOG = Logger.getLogger(BasicAction.class.getName());

	/**
	 * Starts true; setEnabled changes it and fires "enabled".
	 */
	protected boolean m_enabled = true;

  public static final String KEY_VIEWELEMENT  = "KEY_VIEWELEMENT";
	public static final String KEY_ARGS         = "KEY_ARGS";
	public static final String KEY_USER_CHOICE  = "KEY_USER_CHOICE";
	
	/**
	 * Read by getValue and written by putValue; clone gives each copy its own map.
	 */
	protected HashMap<String, Object> keyMap;
  /**
   * Replaced as a whole by setArguments; checkRequiredArguments and subclasses read from it.
   */
  protected INamedValues arguments;	
  protected INamedValues results;
	
  /**
   * Null until the first addPropertyChangeListener, and while null firePropertyChange does
   * nothing.
   */
  protected SwingPropertyChangeSupport m_changeSupport;
  
	/**
	 * Both value sets start empty, so getArguments and getResults return objects before anything
	 * is set.
	 */
	public BasicAction()
	{
		keyMap = new HashMap<String, Object>();
    arguments = new NamedValues();
    results = new NamedValues();
	}

  @Override
  public void setArguments(INamedValues param)
  {
    // The given object is stored as is, so later changes to it are seen by execute.
    arguments = param;
  }
  
  @Override
  public INamedValues getArguments()
  {
    return arguments;
  }
 
  
  
  @Override
  public synchronized void setEnabled(boolean newValue) 
  {
    boolean l_oldValue = m_enabled;
    m_enabled = newValue;
    // The boolean is boxed, and PropertyChangeSupport sends no event when old and new values are
    // equal, so setting the current value again is silent.
    firePropertyChange("enabled", l_oldValue, newValue);
  }
  
  /**
   * @return the enabled
   */
  @Override
  public boolean isEnabled() 
  {
    return m_enabled;
  }


  /**
   * Builds a filter accepting the single given extension under the given description.
   */
  public static ETFileFilter getFileFilter(String extension, String extensionDescription)
  {
    ETFileFilter l_filter = new ETFileFilter();
    l_filter.addExtension(extension);
    l_filter.setDescription(extensionDescription);
    return l_filter;
  }
    

  @Override
  public INamedValues getResults()
  {
    return results;
  }
  
  
  
  @Override
  public Object getValue(String key)
  { 
    return this.keyMap.get(key);
  }
  
	@Override
	public void actionPerformed(ActionEvent event)
	{
		//-- runs execute() in the background and exposes the view controller afterwards
		
		LOG.log(Level.FINEST,"Starting Worker for " + this.getClass().getName());
				
	  final ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
	  // Called before getViewController, whose result is then captured for both hiding and
	  // exposing.
	  l_viewControllerHost.guessCurrentFrame(this, event);
		
	  // Final so both runnables below use the controller hidden here, even if the host later
	  // returns a different one.
	  final ViewController l_viewController = l_viewControllerHost.getViewController();		
	  
		try
		{
		  // The private prepareExecution hides the controller and always returns true, so execute
		  // is scheduled unless hiding throws.
		  if (prepareExecution(l_viewController))
      {
        // execute runs on an executor thread and its boolean result is discarded.
        GlobalExecutor.execute(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
        			execute();
            }
            finally
            {
              // Reached through finally, so the controller is exposed even if execute throws; the
              // expose is handed to SwingUtil.invokeThreadSafe rather than run on the executor
              // thread.
              SwingUtil.invokeThreadSafe(new Runnable() 
              {
    
                @Override
                public void run()
                {
                  finished(l_viewController);
                }
              });
            }
          }
        });
      }
		}
		catch (Exception ex)
		{
			// Only failures while hiding or scheduling arrive here; exceptions from execute occur
			// later on the executor thread.
			BasicAction.LOG.log(Level.SEVERE, "Failed to execute " + BasicAction.this.getClass().getSimpleName(), ex);
		}
	}

  /**
   * Add a PropertyChangeListener to the listener list. The listener is
   * registered for all properties. If <code>listener</code> is
   * <code>null</code>, no exception is thrown and no action is performed.
   * 
   * @param listener
   *        The PropertyChangeListener to be added
   */
  @Override
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if (m_changeSupport == null)
    {
      m_changeSupport = new SwingPropertyChangeSupport(this);
    }
    m_changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void finished()
  {
    // Unlike the private variant used by actionPerformed, this reads whichever controller the host
    // holds now.
    ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
    finished(l_viewControllerHost.getViewController());
  }

  private void finished(ViewController viewController)
  {
    viewController.expose();
  }

	@Override
	public boolean prepareExecution()
	{
    // The public form reads the host's current controller; the private form receives the one
    // captured in actionPerformed.
    ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
	  return prepareExecution(l_viewControllerHost.getViewController());
	}
	
	private boolean prepareExecution(ViewController viewController)
	{
    viewController.hide();

		return true;
	}

	@Override
  public synchronized void putValue(String key, Object newValue)
	{
    // Stays null when the key is absent, so listeners then see null as the previous value.
    Object l_oldValue = null;

		if (this.keyMap.containsKey(key))
		{
			l_oldValue = this.keyMap.get(key);
		}
		// Only non-null values are stored; the event below fires either way.
		if (null != newValue)
		{
			this.keyMap.put(key, newValue);
		}
    firePropertyChange(key, l_oldValue, newValue);
	}


  /**
   * Removes a PropertyChangeListener from the listener list. This method
   * should be used to remove PropertyChangeListeners that were registered for
   * all properties. If <code>listener</code> is null, or was never added, no
   * exception is thrown and no action is taken.
   * 
   * @param listener
   *        The PropertyChangeListener to be removed
   */
  @Override
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if (m_changeSupport == null)
    {
      return;
    }
    m_changeSupport.removePropertyChangeListener(listener);
  }
  
  public int showErrorMessage(String title, String message)
  {
    ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
    // The parent window must be a Frame for this cast.
    Frame l_frame = (Frame) l_viewControllerHost.getViewController().getParentWindow();
    MessageBox.showError(l_frame, title, message);
    // Returns 0 whatever the user does.
    return 0;
  }
  
  public UserLevel showLastRequiredUserLevel(UserLevel userLevel)
  {
    int l_requiredUserLevel = userLevel.intValue();
    String l_ulText;
    // Levels up to LAST_SHOWN_USER_LEVEL are shown by name and higher ones as their number, so a
    // level of 9 above that limit appears as "9".
    if (l_requiredUserLevel <= UserLevel.LAST_SHOWN_USER_LEVEL)
    {
      l_ulText = UserLevel.fromInt(l_requiredUserLevel).toString();
    }
    else
    {
      l_ulText = Integer.toString(l_requiredUserLevel);
    }
    String l_message = MessageFormat.format(Resources.getText("TOOL_MSG_USERLEVEL_TOO_LOW"), l_ulText);
    ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
    MessageBox.showError(l_viewControllerHost.getViewController().getParentWindow(), Resources.getText("TOOL_TITLE_USERLEVEL_TOO_LOW"), l_message);
    // Returns a UserLevel built from the same integer as the argument.
    return UserLevel.fromInt(l_requiredUserLevel);
  }
  
  public int showQuestionMessage(String title, String questionMessage, int buttons)
  {
    ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
    // buttons equal to 1 becomes true for the boolean flag and any other count false; YES is the
    // default answer.
    int result = MessageBox.showQuestion(l_viewControllerHost.getViewController().getParentWindow(), questionMessage, buttons == 1, MessageBox.YES, null, null);
    // Maps YES to 0, NO to 1 and every other answer to 2.
    switch (result)
    {
      case MessageBox.YES:
        return 0;
      case MessageBox.NO:
        return 1;
      default:
        return 2;
    }
  }

  public int showQuestionMessage(String title, String questionMessage)
  {
    ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
    int result = MessageBox.showQuestion(l_viewControllerHost.getViewController().getParentWindow(), questionMessage, MessageBox.YES);
    // Mapped the same way as in the overload above.
    switch (result)
    {
      case MessageBox.YES:
        return 0;
      case MessageBox.NO:
        return 1;
      default:
        return 2;
    }
  }

  /**
   * @return the parentContainer
   */
  protected Container getParentContainer()
  {
    // Stays null when the host has no view controller, so callers may get a null parent.
    Container l_parentContainer = null;
    ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
    ViewController l_vc = l_viewControllerHost.getViewController();
    if (l_vc != null)
    {
      l_parentContainer = l_vc.getParentWindow();
    }
    return l_parentContainer;
  }
  
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    BasicAction l_newAction = (BasicAction) super.clone();
    // Only keyMap is copied; arguments, results and m_changeSupport still refer to the same
    // objects as the original's.
    l_newAction.keyMap = (HashMap) this.keyMap.clone();
    return l_newAction;
  }

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    if (m_changeSupport == null)
    {
      return;
    }
    m_changeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }
  protected void checkRequiredArguments(String[] p_requiredArguments)
  {
    boolean l_checkPassed = true;
    // Each missing name is logged, then one summary line; nothing is thrown or returned, so the
    // caller carries on.
    for (int i = 0; i < p_requiredArguments.length; i++ )
    {
      // An argument whose value reads back as null counts as missing.
      if (this.arguments.getValue(p_requiredArguments[i]) == null)
      {
        LOG.log(Level.SEVERE, "Missing required action-argument {0}", p_requiredArguments[i]);
        l_checkPassed = false;
      }
    }
    if (!l_checkPassed)
    {
      LOG.log(Level.SEVERE, "Error calling Action {0}: missing Argument(s) !", this.getClass().getName());
    }
  }
  
  protected boolean loginToDevice(UserLevel requiredUserLevel)
  {
    IToolAction l_action = (IToolAction) Resources.getBean("LogInDeviceAction");
    INamedValues l_args = new NamedValues();
    l_args.setValue("KEY_USERLEVEL", requiredUserLevel);
    // The new argument set is chained to the action's previous arguments through setParent before
    // it replaces them.
    l_args.setParent(l_action.getArguments());
    l_action.setArguments(l_args);
    l_action.execute();
    INamedValues l_results = l_action.getResults();
    // execute must leave an Integer under KEY_MODALRESULTS in the results.
    Integer l_modalResult = (Integer) l_results.getValue("KEY_MODALRESULTS");
    // A modal result of 0 means the login succeeded; any other value returns false.
    if (l_modalResult.intValue() == 0)
    {
      return true;
    }
    return false;
  }
}
