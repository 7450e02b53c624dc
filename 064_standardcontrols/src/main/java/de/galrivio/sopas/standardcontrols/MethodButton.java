/*
 * Invokes one configured device method when the button is pressed, and ties the button's enabled
 * state to the device. initializeVariables resolves the method by name from the configuration.
 * actionPerformed then queues a call on the device model executor: it reads the arguments from the
 * method register, invokes the method, and stores the result or reports the error according to the
 * exception type. MethodButtonPolicy wraps a default control policy and forwards its visible,
 * consistent and synchron states. Its enabled state is the default one combined with user level,
 * method availability and online state. The policy reads the outer m_method, so it relies on
 * initializeVariables having resolved it.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.DAUICallable;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.control.api.IDAProgressProvider;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@code MethodButton}s can be used to call methods of the IDADevice.
 * Method parameters are taken from the method register and the method results are
 * stored in the method result register. The name of the method has to be provided
 * over the configuration. If this method does not exist on the device the
 * initialization of the control fails.<p>
 * 
 * <ul>
 * <li> <b>MethodNameRef: </b> {@code String} mandatory property. Provides the name of the method
 * to call.
 * </ul>
 * 
 * {@code MethodButton} is:
 * <ul>
 * <li> enabled over the enabling policy
 * </ul>
 */
public final class MethodButton extends ButtonControlBase {
    
    /**
     * ButtonControlPolicy which disables the MethodButton if the required
     * user level is higher than the current.
     */
    private class MethodButtonPolicy extends DAControlPolicy {
        /**
         * Policy built in initialize that supplies the base states; this policy only refines its
         * enabled state.
         */
        private DAControlPolicy m_defaultPolicy;
        private DAControlPolicyListener m_defaultPolicyListener;
        private DADeviceListener m_userLevelListener;
        private IDADevice m_device;
        /**
         * Last enabled state reported by the default policy; it starts false, so evaluateEnabled
         * yields false until the default policy has reported enabled.
         */
        private boolean m_enabled = false;
        

        /**
         * {@inheritDoc}
         */
        @Override
        public void initialize(IDAControlContext context) {
            super.initialize(context);
            
            // The default policy is created with an empty variable list, so it is not bound to any
            // variables, and it is initialized with the same context as this policy.
            m_defaultPolicy = context.createDefaultControlPolicy(Collections.<IDAVariable>emptyList());
            m_defaultPolicy.initialize(context);

            // Kept so terminate removes the device listener from the same device it was added to.
            m_device = getContext().getDevice();
            m_defaultPolicyListener = new InnerPolicyListener();
            m_userLevelListener = new UserLevelListener();
            
            // Listeners are added only after the default policy, the device and both listeners are
            // set, so a callback never sees unset fields.
            m_defaultPolicy.addControlPolicyListener(m_defaultPolicyListener);
            m_device.addDeviceListener(m_userLevelListener);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void terminate() {
            // Listeners are removed before the default policy is terminated and the fields are
            // nulled; super.terminate runs last.
            m_device.removeDeviceListener(m_userLevelListener);
            m_defaultPolicy.removeControlPolicyListener(m_defaultPolicyListener);
            m_defaultPolicy.terminate();
            
            m_defaultPolicy = null;
            m_defaultPolicyListener = null;
            m_userLevelListener = null;
            
            super.terminate();
        }

        /**
         * Evaluates the enabled state from the default policy, the user level, the method
         * availability and the online state, and fires the result.
         */
        private void evaluateEnabled() {
            // The check runs on the device model executor because it queries the device and the
            // method. The result arrives later in handleResult, which fires it.
            getContext().getDeviceModelExecutor().invokeLater(new DAUICallable<Boolean>() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                protected Boolean doWork(IDAProgressProvider progress) throws Exception {
                    DAUserLevel l_currentUserLevel = m_device.getUserLevel();
                    DAUserLevel l_methodUserLevel = m_method.getUserLevel();
                    // A method without a user level is treated as needing RUN.
                    if (l_methodUserLevel == null) {
                        l_methodUserLevel = DAUserLevel.RUN;
                    }

                    // The current level must rank at least as high as the method's (compareTo >=
                    // 0). Example: default policy enabled, level sufficient, method available,
                    // device offline gives false, so the button stays disabled.
                    boolean l_isAllowed = l_currentUserLevel.compareTo(l_methodUserLevel) >= 0
                        && m_method.isAvailable() && m_device.isOnline();
                    boolean l_newEnabled = m_enabled && l_isAllowed;
                    return l_newEnabled;
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                protected void handleResult(Boolean newEnabled, Exception ex) {
                    fireEnabledChanged(newEnabled);
                }
            });
        }
        
        /**
         * Delegates to the default policy. Its states come back through InnerPolicyListener, so
         * initial states reach this policy's listeners by the same path as later changes, with
         * enabled re-evaluated on the way.
         */
        @Override
        public void fireStates() {
            m_defaultPolicy.fireStates();
        }
        
        
        /**
         * Listener for the changes in the default control conditions.
         */
        private class InnerPolicyListener extends DAControlPolicyListener {

            /**
             * {@inheritDoc}
             */
            @Override
            public void enabledChanged(boolean isEnabled) {
                // The flag is stored before evaluating so that the queued check combines the
                // newest default state.
                m_enabled = isEnabled;
                evaluateEnabled();
            }

            /**
             * {@inheritDoc}
             */
            public void visibleChanged(final boolean isVisible) {
                // States other than enabled are passed on unchanged, posted to the Swing thread
                // without waiting.
                SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                    public void run() {
                        fireVisibleChanged(isVisible);
                    }
                });
            }

            /**
             * {@inheritDoc}
             */
            public void consistentChanged(final boolean isConsistent) {
                SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                    public void run() {
                        fireConsistentChanged(isConsistent);
                    }
                });
            }

            /**
             * {@inheritDoc}
             */
            public void synchronChanged(final boolean isSynchron) {
                SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                    public void run() {
                        fireSynchronChanged(isSynchron);
                    }
                });
            }
        }
        
        
        /**
         * Device listener for the changes in the online state and the userlevel changes.
         */
        private class UserLevelListener extends DADeviceListener {

            /**
             * {@inheritDoc}
             */
            public void userLevelChanged(IDADevice source, DAUserLevel userLevel) {
                // The new level in the argument is not used; evaluateEnabled reads the current
                // level from the device again.
                evaluateEnabled();
            }

            /**
             * {@inheritDoc}
             */
            public void onlineChanged(IDADevice source, boolean isOnline) {
                // An online change re-runs the full check, which reads isOnline from the device
                // itself.
                evaluateEnabled();
            }
        }
    }
    
    /**
     * Class logger.
     */
    private static final Logger LOG = Logger.getLogger(MethodButton.class.getName());
    
    /**
     * A resource driver for this class.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MethodButton.class);
    
    /**
     * Key to the property that stores the method name.
     */
    static final String PROP_METHOD_NAME_REF = "MethodNameRef";
    
    /**
     * Name of the method.
     */
    private String m_methodName = null;
    
    /**
     * Method that is called when the button is pressed.
     */
    private IDAMethod m_method;
    
    /**
     * Creates an instance.
     */
    public MethodButton() {
        super();
    }
    
    /**
     * Creates an instance with an {@code ControlExceptionHandler}.
     * @param errorHandler the {@code ControlExceptionHandler}.
     */
    MethodButton(IControlExceptionHandler errorHandler) {
        super(errorHandler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DAControlPolicy createControlPolicy() {
        // Created as an inner instance so the policy can read m_method of this button.
        return new MethodButtonPolicy();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeVariables() {
        super.initializeVariables();
        
        // A missing MethodNameRef property is logged, reported to the error handler, and fails
        // initialization with IllegalArgumentException.
        m_methodName = getContext().getConfiguration().getProperties().get(PROP_METHOD_NAME_REF);
        if (m_methodName == null) {
            LOG.log(Level.SEVERE, "Method Name has to be provided.");
            m_errorHandler.logException(this, getContext(), 
                "Method Name has to be provided.");
            throw new IllegalArgumentException("Method Name has to be provided.");
        }
        
        // The method is looked up once here. An unknown name is logged only to the class logger
        // and fails initialization.
        m_method = getContext().getDevice().getMethod(m_methodName);
        if (m_method == null) {
            LOG.log(Level.SEVERE, 
                new StringBuilder("The device method ").append(m_methodName).append(" was not found.").toString());
            throw new IllegalArgumentException(
                new StringBuilder("The device method ").append(m_methodName).append(" was not found.").toString());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void terminateVariables() {
        // References are cleared before the superclass terminates its own variables.
        m_method = null;
        m_methodName = null;
        super.terminateVariables();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void actionPerformed() {
        // The register and the method are captured into finals before queuing, so the callable
        // uses the values present at the time of the click.
        final IDALegacyMethodRegister l_methodRegister = 
            getContext().getDevice().getMethodRegister();
        final IDAMethod l_method = m_method;
        
        DAUICallable<IDANode> l_callable = new DAUICallable<IDANode>() {
            /**
             * {@inheritDoc}
             */
            @Override
            protected IDANode doWork(IDAProgressProvider progress) throws Exception {
                // Arguments are read from the register when the call runs on the executor, not
                // when the button is pressed.
                IDANode l_args = l_methodRegister.getArgumentRegister(m_method);
                return l_method.invoke(l_args);
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            protected void handleResult(IDANode result, Exception ex) {
                // On success the returned node is written to the method's result register; there
                // is no message to the user.
                if (ex == null) {
                    l_methodRegister.setResultRegister(l_method, result);
                } else if (ex instanceof DAInvalidTypeException) {
                    LOG.log(Level.SEVERE, "Method arguments are not of valid type.");
                    String l_title = RES.getString("messagebox.error.methodcall.title");
                    String l_message = RES.getMessage(
                        "messagebox.error.methodcall.typeerror", m_methodName);
                    reportError(l_title, l_message, ex);
                } else if (ex instanceof DAInvalidPathException) {
                    LOG.log(Level.SEVERE, "Invalid path is specified.");
                    m_errorHandler.logException(MethodButton.this, getContext(), 
                        getName(), "Invalid path is specified.", ex);
                } else if (ex instanceof DAConnectionException) {
                    LOG.log(Level.SEVERE, "Connection failed as the device is offline");
                    String l_title = RES.getString("messagebox.error.methodcall.title");
                    // The text depends on the device state when the error is handled: online gives
                    // a generic connection error, offline gives a message naming the method.
                    String l_message = getContext().getDevice().isOnline() ?
                        RES.getString("messagebox.error.methodcall.connectionerror")
                        : RES.getMessage("messagebox.error.methodcall.offline",
                            m_methodName);
                    reportError(l_title, l_message, ex);
                } else if (ex instanceof DAAccessException) {
                    LOG.log(Level.SEVERE, "Communication error calling the method.");
                    String l_title = RES.getString("messagebox.error.methodcall.title");
                    String l_message = RES.getMessage("messagebox.error.methodcall.authentification", 
                            m_methodName);
                    reportError(l_title, l_message, ex);
                } else if (ex instanceof DASRTException) {
                    LOG.log(Level.SEVERE, 
                        new StringBuilder("Error telegram received: ")
                            .append(((DASRTException) ex).getErrorNumber()).toString());
                    String l_title = RES.getString("messagebox.error.methodcall.title");
                    // The error number of the error telegram is looked up in the context resources
                    // to get the message shown.
                    String l_message = getContext().getResources()
                        .getSRTErrorText(((DASRTException) ex).getErrorNumber());
                    reportError(l_title, l_message, ex);
                } else if (ex instanceof DAException){
                    LOG.log(Level.SEVERE, ex.getMessage());
                    String l_title = RES.getString("messagebox.error.methodcall.title");
                    String l_message = ex.getLocalizedMessage();
                    reportError(l_title, l_message, ex);
                } else {
                    LOG.log(Level.SEVERE, "Method invoke failed.");
                    m_errorHandler.logException(MethodButton.this, getContext(), 
                        getName(), "Method invoke failed.", ex);
                }
            }
        };
        // The call is queued and actionPerformed returns at once, so pressing the button does not
        // wait for the device.
        getContext().getDeviceModelExecutor().invokeLater(l_callable);
    }

}
