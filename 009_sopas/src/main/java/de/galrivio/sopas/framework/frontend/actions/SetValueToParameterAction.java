package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.communication.exceptions.ExclusiveAccessRequiredException;
import de.galrivio.sopas.framework.core.paramhelper.IUndoInfoFactory;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.undo.edits.DevicePageValueEdit;

import java.awt.Component;

/**
 * Sets the selected parameters value to the desired one.
 *
 */
public class SetValueToParameterAction extends BasicAction {

    /**
     * The GUI-Component to register the undo info (of javax.swing type).
     */
    public static final String KEY_COMPONENT = "KEY_COMPONENT";

    /**
     * The undo info to use (IUndoInfo).
     */
    public static final String KEY_UNDOINFO = "KEY_UNDOINFO";

    /**
     * The DeviceParameter-Object to set the value (of type de.galrivio.sopas.framework.common.IDeviceParameter).
     */
    public static final String KEY_PARAMETER = "KEY_PARAMETER";

    /**
     * The Location of the DeviceParameter
     */
    public static final String KEY_LOCATION = "KEY_LOCATION";


    /**
     * The key to the new parameters value that has to be written. The value
     * type is depending on the parameter type.
     */
    public static final String KEY_VALUE = "KEY_VALUE";
    
    /**
     * @deprecated Use "KEY_DEVICE" instead.
     */
    private static final String KEY_DEVICE_OLD = "DEVICE_REFERENCE";
    
    /**
     * @deprecated Use "KEY_PARAMETER" instead.
     */
    private static final String KEY_PARAMETER_OLD = "Parameter_DeviceParameter";
    
    /**
     * Looked up once per action instance, when the instance is created.
     */
    private final IUndoInfoFactory m_undoInfoFactory = (IUndoInfoFactory)AppContext.getBean("UndoInfoFactory");

    /**
     * This is the main function of the SetValueToParameterAction. The parameter is set to the new value.
     * @return true if the parameter exists and the value could be set, else false
     */
    public boolean execute() {

        boolean l_bSuccess = false;

        // The new key is read first; the old key is used only when the new one is absent.
        IDeviceObject l_device = (IDeviceObject)arguments.getValue("KEY_DEVICE");
        if(l_device == null) {
            // fallback
            l_device = (IDeviceObject)arguments.getValue(KEY_DEVICE_OLD);
        }
        
        Component l_component = (Component)arguments.getValue(KEY_COMPONENT);
        
        IUndoInfo ui = (IUndoInfo)arguments.getValue(KEY_UNDOINFO);
        
        IDeviceParameter l_parameter = (IDeviceParameter)arguments.getValue(KEY_PARAMETER);
        if(l_parameter == null) {
            // fallback
            l_parameter = (IDeviceParameter)arguments.getValue(KEY_PARAMETER_OLD);
        }
        
        String l_location = (String)arguments.getValue(KEY_LOCATION);
        // A missing location is treated as the empty string.
        if (l_location == null) {
        	l_location = "";
        }
        
        Object l_value = arguments.getValue(KEY_VALUE);

        boolean l_bRetry = true;

        // if a parameter is given, then go on
        if (l_parameter != null) {

            while (l_bRetry) {

            	// Reset at the start of each pass, so only a successful login in the
            	// authentication branch can request another pass.
            	l_bRetry = false;
            	
            	// get view controller and hide it while writing ...
            	ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
            	
            	// The view is hidden during the write and exposed again in the finally block for
            	// every outcome, including passes that retry.
            	l_vc.hide();
            	
            	try {   
            		/**
            		 * Set parameter value and maintain undo info.
            		 * Set parameter value to the new value and add IUndoInfo to
            		 * the Undo Stack.
            		 */
					DownloadMode l_modeBefore = l_device.getDownloadMode();

					// Undo info is built only when none was passed and a component is given. The
					// old value is read before the write so the undo can restore it. On a retry,
					// undo info built in an earlier pass is reused.
					if (ui == null && l_component != null) {

						Object l_oldValue = l_parameter.getValue(l_location);
						ui = m_undoInfoFactory.createUndoInfo(l_device, l_parameter, l_oldValue, l_value, l_component);

					}
					
					DevicePageValueEdit.execute(l_parameter, l_location, l_value, ui);
					
                    // Success is set only after the write returns without an exception.
                    l_bSuccess = true;
                    
                    /**
                     * Display warning when auto switch to dl on demand was made.
                     */
                    DownloadMode l_modeAfter = l_device.getDownloadMode();
                    // A changed download mode after a successful write is reported through an
                    // error box, but the write still counts as a success.
                    if(!l_modeAfter.equals(l_modeBefore)){
                    	MessageBox.showError(l_vc.getParentWindow(), 
                								Resources.getText("TOOL_TITLE_CHANGED_TO_DL_ON_DEMAND"),
                								Resources.getText("TOOL_WRN_TC_SWITCHED_TO_DL_ON_DEMAND"));
                    }
                    
                } catch (TypeCheckException te) {
                    MessageBox.showError(l_vc.getParentWindow(), 
                    						Resources.getText("TOOL_TITLE_TYPE_CHECK_EXCEPTION"),
                    						te.getLocalizedMessage());
                } catch (ExclusiveAccessRequiredException ea) {
                    MessageBox.showError(l_vc.getParentWindow(), 
                								Resources.getText("TOOL_TITLE_EXCLUSIVE_ACCESS_REQUIRED_EXCEPTION"),
                								ea.getLocalizedMessage());
                } catch (AuthenticationException ae) {
                    UserLevel l_lastRequiredUserlevel = ae.getRequiredUserLevel();
                    showLastRequiredUserLevel(l_lastRequiredUserlevel);    

                    /**
                     * Create a ToolAction instance which at time would be executed mostly
                     * by an MenuAction or ButtonAction instance. Set the arguments for this ToolAction.
                     */
                    IToolAction l_loginAction = (IToolAction)Resources.getBean("LogInDeviceAction");
                    INamedValues l_args = new NamedValues();
                    l_args.setValue("KEY_DEVICE", l_device);
                    l_args.setValue("KEY_USERLEVEL", l_lastRequiredUserlevel);
                    // Chaining to the login action's own arguments keeps its defaults visible
                    // beneath the device and user level set here.
                    l_args.setParent(l_loginAction.getArguments());
                    l_loginAction.setArguments(l_args);
                    l_loginAction.execute();

                    Integer l_modalResult = (Integer)l_loginAction.getResults().getValue("KEY_MODALRESULTS");
                    // Only a modal result of 0 from the login action triggers another write
                    // attempt. A null or any other result ends the loop with failure.
                    if ((l_modalResult != null) && (l_modalResult.intValue() == 0)) {
                    	l_bRetry = true;
                    }     
                }
                catch (ErrorTelegramException e) {
                	IErrorResolver l_errorResolver = (IErrorResolver)l_device.getExtender("ErrorResolver");
                	// The numeric device error code is turned into text by the device's
                	// "ErrorResolver" extender.
                	String l_errorMessage = l_errorResolver.resolveErrorNumber(e.getErrorCode());
                    MessageBox.showError(l_vc.getParentWindow(), 
                								Resources.getText("TOOL_TITLE_DEVICE_ERROR"),
                								l_errorMessage);
                } 
                catch (NapiException ne) {
                    MessageBox.showError(l_vc.getParentWindow(),
                								Resources.getText("TOOL_TITLE_COMMUNICATION_ERROR"),
                								ne.getLocalizedMessage());
                } finally {
                	l_vc.expose();
                }
            }
            
            // Without a parameter nothing is written and false is returned.
            return l_bSuccess;
        }
        
        // else return false

        return l_bSuccess;
    }
}
