/*
 * Calls a named method on a device and reports failures in message boxes. execute takes the method
 * name, mode and optional device from arguments, falling back to the view controller's active
 * device, resets the method's result register to its default and calls the method either with its
 * own context or with given parameters. In MODE_RESULT a false Boolean result is shown as an
 * error; an AuthenticationException leads to a login and, if that succeeds, another attempt, while
 * each other exception ends with false. interrupt, which can run on another thread, aborts the
 * method held in m_method.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.communication.exceptions.DisconnectedException;
import de.galrivio.sopas.framework.core.device.communication.exceptions.ExclusiveAccessRequiredException;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.IWizardAction;

import java.awt.Container;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CallDeviceMethodAction extends BasicAction implements IWizardAction
{
	static private final Logger LOG = Logger.getLogger(CallDeviceMethodAction.class.getName());
	
	/**
	 * Keys looked up in arguments by execute and getProgressMessage.
	 */
	public static final String KEY_METHOD			= "KEY_DEVICEMETHOD";
	public static final String KEY_PARAMS			= "KEY_PARAMETERS";
	public static final String KEY_MODE				= "KEY_MODE";
  public static final String KEY_USE_METH_CONTEXT = "KEY_USE_METH_CONTEXT";
	
	public static final String MODE_NAPI			= "MODE_NAPI";
	public static final String MODE_SILENT			= "MODE_SILENT";
	public static final String MODE_RESULT			= "MODE_RESULT";
	
	/**
	 * Keys written into results: KEY_RESULTS on the parameter path, KEY_EXCEPTION on a
	 * NapiException or TypeCheckException.
	 */
	public static final String KEY_RESULTS		  = "KEY_METHODRESULTS";
	public static final String KEY_EXCEPTION      = "KEY_EXCEPTION";
	
	/**
	 * Set on each attempt in execute and read by interrupt.
	 */
	private IDeviceMethod m_method = null;
	/**
	 * Set to 1 by a NapiException or interrupt and to 2 by a TypeCheckException; read through
	 * getResultAction.
	 */
	private int m_resultAction;
	
	public CallDeviceMethodAction()
	{
	}
	
	
	@Override
	public boolean execute()
	{
		String l_methodName = (String)this.arguments.getValue(KEY_METHOD);
		// A missing name is only logged here; execute returns false after the device check.
		if (null == l_methodName)
      LOG.log(Level.SEVERE, "No BeanArgument for method name detected");

		String l_mode = (String) this.arguments.getValue(KEY_MODE);
		// An absent mode becomes empty, which matches no mode in the case-insensitive checks
		// below.
		if (null == l_mode)
			l_mode = "";
		ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
		ViewController l_vc = l_viewControllerHost.getViewController();
		Container l_owner = l_vc.getParentWindow();

    // A KEY_DEVICE argument takes precedence over the active device.
    IDeviceObject l_device = (IDeviceObject) this.arguments.getValue("KEY_DEVICE");
    if (l_device == null)
    {
      l_device = l_vc.getActiveDevice();
      if (l_device == null)
      {
        LOG.log(Level.INFO, "No active device !");
        return false;
      }
    }
    if (l_methodName == null)
    {
      LOG.log(Level.INFO, "No methodname given !");
      return false;
    }
    
		// Only the authentication branch lets the loop run again; every other path returns.
		while (true)
		{
			try
			{
        m_method = l_device.getMethod(l_methodName);
				Object l_result = null;
        Boolean l_useMethCtxtFlag = (Boolean) arguments.getValue(KEY_USE_METH_CONTEXT);
        // clear result reg first !
        IDeviceParameter l_resultRegister = m_method.getContext().getResultRegister();
        Object l_defaultValue = l_resultRegister.getProperty("", "DefaultValue");
        l_resultRegister.setValue(l_defaultValue);

        // A null flag counts as false.
        if (l_useMethCtxtFlag != null && l_useMethCtxtFlag)
        {
          // On this path no parameters are passed and the result is stored neither in results nor
          // in the result register.
          l_result = m_method.call();
        }
        else
        {
          Object l_parameters = this.arguments.getValue(KEY_PARAMS);
          if (l_parameters == null)
          {
            // Without a KEY_PARAMS argument the method's own args register supplies the
            // parameters.
            l_parameters = m_method.getContext().getArgsRegister().getValue();
          }
  				//-- call the Method !
  				l_result = m_method.call(l_parameters);
  				this.results.setValue(KEY_RESULTS, l_result);
  				l_resultRegister.setValue(l_result);
        }

				//-- Check result if it´s expected to be a boolean
				if (MODE_RESULT.compareToIgnoreCase(l_mode)==0)
				{
					try
					{
						// A non-Boolean result fails this cast and a null one fails the unboxing
						// below; both are caught and return false.
						Boolean l_isOk = (Boolean)l_result;
						
						// A false result only shows an error; execution goes on and returns true.
						if(!l_isOk)
						{
							String l_errorMessage = MessageFormat.format(Resources.getText("TOOL_ACTION_MSG_METHODCALL_FALSERESULT"), l_methodName);							
							MessageBox.showError(l_owner, Resources.getText("TOOL_ACTION_MSG_METHODCALL_TITLE_FAILED"), l_errorMessage);
						}
					}
					catch(ClassCastException ex)
					{
						LOG.log(Level.INFO, "The Device Method " + l_methodName + " didn't return the expected boolean result !");
						return false;
					}
					catch(NullPointerException ex)
					{
						LOG.log(Level.INFO, "The Device Method " + l_methodName + " didn't return any result !");
						return false;
					}
				}
			
        // discard all pending undo edits
        ViewController.getInstance().getUndoManager().discardAllEdits();
        // Reached after any call that threw nothing, including a false result in MODE_RESULT.
        return true;
			}
			catch (ExclusiveAccessRequiredException ex)
			{
				//-- we break the main loop if an exclusive access was requested
				MessageBox.showError(l_owner, Resources.getText("TOOL_TITLE_EXCLUSIVE_ACCESS_REQUIRED_EXCEPTION"),
						ex.getLocalizedMessage());
				return false;
			}
			catch (AuthenticationException ex)
			{
				LOG.log(Level.INFO, "Call to Device Method " + l_methodName + ": Authentication failed.");
				UserLevel l_lastReqUserLevel = ex.getRequiredUserLevel();
				// The user sees the required level first, then the login action runs at that
				// level; on success the loop calls the method again.
				showLastRequiredUserLevel(l_lastReqUserLevel);
				boolean loginResult = loginToDevice(l_lastReqUserLevel);
				if (!loginResult)				{
					return false;
				}
			}
			catch (DisconnectedException ex)
			{
				LOG.log(Level.INFO, "Call to Device Method " + l_methodName + ": Authentication failed.");
				MessageBox.showError(l_owner, Resources.getText("TOOL_TITLE_DEVICE_ISOFFLINE"), Resources.getText("TOOL_MSG_DEVICE_ISOFFLINE"));
				return false;
			}
			catch (ErrorTelegramException ex)
			{
				// The device's ErrorResolver extender turns the telegram's error code into the
				// text shown.
				IErrorResolver l_errorResolver = (IErrorResolver) l_device.getExtender("ErrorResolver");
				String l_errorMessage = l_errorResolver.resolveErrorNumber(ex.getErrorCode());
				MessageBox.showError(l_owner, Resources.getText("TOOL_TITLE_DEVICE_ERROR"), l_errorMessage);
				return false;
			}
			catch (NapiException ex)
			{
				m_resultAction = 1;
				LOG.log(Level.INFO, "Error calling DeviceMethod " + l_methodName + ": NapiException: " + ex.getLocalizedMessage());
				this.results.setValue(KEY_EXCEPTION, ex);
                
                // MODE_SILENT hides only the box; the exception is still logged and stored in
                // results.
                if( MODE_SILENT.compareToIgnoreCase(l_mode) != 0)
                {
                	String l_errorMessage = MessageFormat.format(Resources.getText("TOOL_ACTION_MSG_METHODCALL_NAPI"), l_methodName, ex.getLocalizedMessage());							
        			MessageBox.showError(l_owner, Resources.getText("TOOL_ACTION_MSG_METHODCALL_TITLE_FAILED"), l_errorMessage);
                }
                
				return false;
			}
			catch (TypeCheckException ex)
			{
				m_resultAction = 2;
				LOG.log(Level.SEVERE, "Type mismatch in Parameter or Result: " + ex.getLocalizedMessage());
				this.results.setValue(KEY_EXCEPTION, ex);
				return false;
			}
		}
	}


	@Override
	public String getProgressMessage()
	{
		String l_methodName = (String)this.arguments.getValue(KEY_METHOD);
		// For a method named "X" this gives "calling method X", and with no name "calling method
		// null".
		return "calling method " + l_methodName;
	}


	@Override
	public boolean isInterruptible() 
	{
		// Always true, so callers may call interrupt at any time.
		return true;
	}


	@Override
	public void interrupt()
	{
		// Marked as aborted before the method is interrupted.
		m_resultAction = 1; // Abort
		// Read once into a local so the check and the call use the same reference if execute
		// replaces m_method meanwhile.
		IDeviceMethod l_method = m_method;
		
		if (null != l_method)
		{ 
			// interrupt() may throw a NapiException, which is logged
			try
			{
				l_method.interrupt();
			}
			catch(NapiException ex)
			{
				LOG.log(Level.WARNING, "Error terminating method '" + l_method.getName() + "'", ex);
			}
		}
	}


	@Override
	public int getResultAction()
	{
		return m_resultAction;
	}

}
