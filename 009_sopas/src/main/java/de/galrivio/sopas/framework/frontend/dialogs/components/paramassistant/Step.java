package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageFactory;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ButtonsInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ConditionsInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.HelpInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.StepEventInfo;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class Step provides the information of a single page to be displayed in an Assistant framework.
 * A Step organizes its information by providing its page (either a DevicePage or a bean),
 * the handling of the integrated buttons and the help title and text of this Step instance.
 */
public final class Step implements IConditionListener {
    /**
     * the LOG which dumps the messages of this class
     */
    private static final Logger LOG = Logger.getLogger(Step.class.getName());
    /* ===================  the properties of this class afected by xml configuration  ================== */
    /**
     * the name of the DevicePage (if any) of this Step
     */
    private final String m_pageName;
    /**
     * the name of the bean (if any) of this Step
     */
    private final String m_beanName;
    /**
     * the name of the condition which must be satisfied to make this Step available
     */
    private final String m_conditionName;
    /**
     * the prefix for the resource bundles key/value pairs
     */
    private final String m_prefix;
    /* =================  the objects which are created during the lifetime of this Step  ================ */
    /**
     * the IStepListener instance
     * @supplierCardinality 0..1
     */
    private IStepListener m_stepListener;
    /**
     * @supplierCardinality 0..1
     */
    private IDeviceObject m_device;
    /**
     * @supplierCardinality 0..1
     */
    private ICondition m_condition;
    /**
     * the DevicePage instance of this Step
     * @supplierCardinality 0..1
     */
    private Component m_devicePage;
    /* ==========  the state of the enabled-flags for e.g. the buttons of this Step  ================= */
    /**
     * the availability of this Step
     */
    private boolean m_available;
    /**
     * the cancel-Condition instance for this Step
     * @supplierCardinality 0..1
     */
    private ICondition m_cancelCondition;
    /**
     * the finish-Condition instance for this Step
     * @supplierCardinality 0..1
     */
    private ICondition m_finishCondition;
    /**
     * the back-Condition instance for this Step
     * @supplierCardinality 0..1
     */
    private ICondition m_backCondition;
    /**
     * the forward-Condition instance for this Step
     * @supplierCardinality 0..1
     */
    private ICondition m_forwardCondition;
    /**
     * the condition for the finish button from the condition set
     */
    private boolean m_canFinish;
    /**
     * the condition for the cancel button from the condition set
     */
    private boolean m_canCancel;
    /**
     * the condition for the back button from the condition set
     */
    private boolean m_canBack;
    /**
     * the condition for the next button from the condition set
     */
    private boolean m_canForward;
    /* ==================  the event handling configuration variables for Step  ====================== */
    /**
     * @supplierCardinality 0..1
     */
    private final HelpInfo m_helpInfo;
    /**
     * @supplierCardinality 0..1
     */
    private final StepEventInfo m_eventsInfo;
    /**
     * @supplierCardinality 0..1
     */
    private final ButtonsInfo m_buttonsInfo;
    /**
     * @supplierCardinality 0..1
     */
    private final ConditionsInfo m_conditionInfo;

    /**
     * Constructor.
     *
     * @param pageName the name of the DevicePage
     * @param beanName the name of the bean
     * @param conditionName the condition which must be satisfied for this Step to become available
     * @param prefix the resource bundles key/value prefix
     * @param helpInfo the HelpInfo instance encapsulating the ResourceKey s of this Step
     * @param eventsInfo the event handling configuration element for this Step
     * @param buttonsInfo the ButtonsInfo instance of this Step
     * @param conditionInfo the ConditionsInfo instance of this Step
     */
    public Step(final String pageName, final String beanName, final String conditionName, final String prefix,
                final HelpInfo helpInfo, final StepEventInfo eventsInfo, final ButtonsInfo buttonsInfo,
                final ConditionsInfo conditionInfo) {
        m_pageName       = pageName;
        m_beanName       = beanName;
        m_conditionName  = conditionName;
        m_prefix         = prefix;
        m_helpInfo       = helpInfo;
        m_eventsInfo     = eventsInfo;
        m_buttonsInfo    = buttonsInfo;
        m_conditionInfo  = conditionInfo;

        // These defaults stay in force when a condition name is null or empty, or when the device
        // has no such condition: the step is available and every button enabled.
        m_available      = true;
        m_canFinish      = true;
        m_canCancel      = true;
        m_canBack        = true;
        m_canForward      = true;
    }

    /**
     * Initialize this Step. Registers for all relevant
     * conditions at the IDeviceObject instance.
     *
     * @param stepListener the IStepListener instance
     * @param device the IDeviceObject instance
     */
    public void initialize(final IStepListener stepListener, final IDeviceObject device) {
        /* don't do it twice */
        if (m_device == null) {
            // The guard keys on m_device. A call with a null device leaves it open, so a later
            // call with a device still registers the conditions.
            m_stepListener = stepListener;
            m_device       = device;

            /* get the Conditions */
            if (m_device != null) {
                /* ======  condition for availability  ====== */
                if ( (getConditionName() != null) && (getConditionName().length() > 0)) {
                    // Availability is stored directly instead of through setAvailable, so no
                    // availableChanged is fired here; Sequence.initialize reports each step's
                    // starting state itself.
                    m_condition = device.getCondition(getConditionName());
                    if (m_condition != null) {
                        // The listener is registered before the state is read, so a change right
                        // after the read still arrives through conditionChanged.
                        m_condition.addConditionListener(this);
                        m_available = m_condition.getState();
                    } else {
                        // The step then keeps its default availability of true.
                        LOG.log(Level.SEVERE,
                                "Could not find Condition {0}.", getConditionName());
                    }
                }

                /* ======  condition for finish button  ===== */
                if ((getFinishConditionName() != null) && (getFinishConditionName().length() > 0)) {
                    // Same register-then-read order as for availability. A missing condition
                    // leaves the flag at its default of true, and the same holds for cancel, back
                    // and forward below.
                    m_finishCondition = device.getCondition(getFinishConditionName());
                    if (getFinishCondition() != null) {
                        getFinishCondition().addConditionListener(this);
                        m_canFinish = getFinishCondition().getState();
                    } else {
                        LOG.log(Level.SEVERE,
                                "Could not find Condition {0}.", getFinishConditionName());
                    }
                }

                /* ======  condition for cancel button  ===== */
                if ( (getCancelConditionName() != null) && (getCancelConditionName().length() > 0)) {
                    m_cancelCondition = device.getCondition(getCancelConditionName());
                    if (m_cancelCondition != null) {
                        m_cancelCondition.addConditionListener(this);
                        m_canCancel = m_cancelCondition.getState();
                    } else {
                        LOG.log(Level.SEVERE,
                                "Could not find Condition {0}.", getCancelConditionName());
                    }
                }

                /* ======  condition for back button  ====== */
                if ( (getBackConditionName() != null) && (getBackConditionName().length() > 0)) {
                    m_backCondition = device.getCondition(getBackConditionName());
                    if (getBackCondition() != null) {
                        getBackCondition().addConditionListener(this);
                        m_canBack = getBackCondition().getState();
                    } else {
                        LOG.log(Level.SEVERE,
                                "Could not find Condition {0}.", getBackConditionName());
                    }
                }

                /* ======  condition for forward button  ====== */
                if ( (getForwardConditionName() != null) && (getForwardConditionName().length() > 0)) {
                    m_forwardCondition = device.getCondition(getForwardConditionName());
                    if (m_forwardCondition != null) {
                        m_forwardCondition.addConditionListener(this);
                        m_canForward = m_forwardCondition.getState();
                    } else {
                        LOG.log(Level.SEVERE,
                                "Could not find Condition {0}.", getForwardConditionName());
                    }
                }
            } else {
                // No condition is looked up, so the step stays available with all buttons enabled.
                LOG.log(Level.SEVERE, "no device specified. The conditions will be ignored.");
            }
        }
    }

    /**
     * DeInitialize this Step. Terminates its page and removes itself from the
     * condition listener lists.
     */
    public void terminate() {
    /* don't do it twice */
        if (m_device != null) {
            // Only a page that implements IViewElement gets terminate; any other component is
            // simply dropped.
            if (m_devicePage instanceof IViewElement) {
                ( (IViewElement) m_devicePage).terminate();
            }
            // Dropping the page makes the next getDevicePage build a fresh one.
            m_devicePage = null;

            if (m_condition != null) {
                m_condition.removeConditionListener(this);
                m_condition = null;
            }

            if (getFinishCondition() != null) {
                getFinishCondition().removeConditionListener(this);
                m_finishCondition = null;
            }

            if (m_cancelCondition != null) {
                m_cancelCondition.removeConditionListener(this);
                m_cancelCondition = null;
            }

            if (getBackCondition() != null) {
                getBackCondition().removeConditionListener(this);
                m_backCondition = null;
            }

            if (m_forwardCondition != null) {
                m_forwardCondition.removeConditionListener(this);
                m_forwardCondition = null;
            }

            // The availability and button flags keep their last values after this point.
            m_stepListener = null;

            // Resetting the device reopens the guard in initialize.
            m_device = null;
        }
    }

    /**
     * Provides this Step's DevicePage component. If the DevicePage does not exist,
     * it will be created from the DevicePageFactory, or taken from the bean resources
     * if no page name is given.
     *
     * @return the DevicePage of this Step
     */
    public Component getDevicePage() {
        // The page is built on the first call and cached. A failed creation leaves it null, so the
        // next call tries again.
        if (m_devicePage == null) {
            // A non-empty page name wins; the bean name is only used when no page name is set.
            if ( (getPageName() != null) && (getPageName().length() > 0)) {
                // m_device is read at call time, so a call before initialize or after terminate
                // passes a null device.
                IDevicePage l_page = DevicePageFactory.createDevicePage(m_device, getPrefix(), getPageName());
                if (l_page != null) {
                    // The arguments are layered. The page's own user-level range MIN to MAX has as
                    // parent the device under KEY_DEVICE, whose parent in turn is
                    // FrontendResources.getArguments(null).
                    INamedValues l_parentArgs = new NamedValues();
                    l_parentArgs.setParent(FrontendResources.getArguments(null));
                    l_parentArgs.setValue("KEY_DEVICE", m_device);

                    INamedValues l_args = new NamedValues();
                    l_args.setValue("KEY_MIN_USERLEVEL", UserLevel.MIN);
                    l_args.setValue("KEY_MAX_USERLEVEL", UserLevel.MAX);
                    l_args.setParent(l_parentArgs);

                    l_page.setArguments(l_args);
                    l_page.initialize();
                    // The cast throws ClassCastException if the factory returns a page that is not
                    // an AWT Component.
                    m_devicePage = (Component) l_page;
                } else {
                    LOG.log(Level.SEVERE,
                            "Error creating DevicePage {0}.", getPageName());
                }
            } else if (m_beanName != null) {
                // The bean name is only checked for null, so an empty name still reaches the
                // lookup. A null result is cached as null and looked up again on the next call.
                m_devicePage = (Component) Resources.getBean(m_device, m_beanName);
            }
        }
        return m_devicePage;
    }

    /**
     * Provides this Step's help title string.
     *
     * @return the help title of this Step instance
     */
    public String getHelpTitle() {
        // Without help info the lookup is still made, with a null key; what that yields is left to
        // Resources.getText.
        if (m_helpInfo != null) {
            return Resources.getText(m_device, m_helpInfo.getTitleRef());
        } else {
            return Resources.getText(m_device, null);
        }
    }

    /**
     * Provides this Step's help text.
     *
     * @return the Step's help text
     */
    public String getHelpText() {
        if (m_helpInfo != null) {
            return Resources.getText(m_device, m_helpInfo.getTextRef());
        } else {
            return Resources.getText(m_device, null);
        }
    }

    /**
     * Set the Step's availability.
     *
     * @param available the new availability
     */
    void setAvailable(final boolean available) {
        // The listener is called even when the value is unchanged. Sequence recomputes and only
        // fires its own availability callbacks on an actual change.
        m_available = available;
        if (m_stepListener != null) {
            m_stepListener.availableChanged(this);
        }
    }

    /**
     * Set the Step's finish-accessibility.
     *
     * @param newState the new "finish-condition" accessibility
     */
    void setCanFinish(final boolean newState) {
        // Same unconditional notification; Sequence forwards every such call to its listener as a
        // conditions change.
        m_canFinish = newState;
        if (m_stepListener != null) {
            m_stepListener.canFinishChanged(this);
        }
    }

    /**
     * Set the Step's cancel-accessibility.
     *
     * @param newState the new "cancel-condition" accessibility
     */
    void setCanCancel(final boolean newState) {
        m_canCancel = newState;
        if (m_stepListener != null) {
            m_stepListener.canCancelChanged(this);
        }
    }

    /**
     * Set the Step's back-accessibility.
     *
     * @param newState the new "back-condition" accessibility
     */
    void setCanBack(final boolean newState) {
        m_canBack = newState;
        if (m_stepListener != null) {
            m_stepListener.canBackChanged(this);
        }
    }

    /**
     * Set the Step's next-accessibility.
     *
     * @param newState the new "next-condition" accessibility
     */
    void setCanForward(final boolean newState) {
        m_canForward = newState;
        if (m_stepListener != null) {
            m_stepListener.canForwardChanged(this);
        }
    }

    /**
     * Provides this Step's availability from the condition set.
     *
     * @return the availability flag
     */
    public boolean isAvailable() {
        return m_available;
    }

    /**
     * Provides this Step's finish-accessibility from the condition set.
     *
     * @return the finish-accessibility flag
     */
    public boolean canFinish() {
        return m_canFinish;
    }

    /**
     * Provides this Step's cancel-accessibility from the condition set.
     *
     * @return the cancel-accessibility flag
     */
    public boolean canCancel() {
        return m_canCancel;
    }

    /**
     * Provides this Step's back-accessibility from the condition set.
     *
     * @return the back-accessibility flag
     */
    public boolean canBack() {
        return m_canBack;
    }

    /**
     * Provides this Step's next-accessibility from the condition set.
     *
     * @return the forward-accessibility flag
     */
    public boolean canForward() {
        return m_canForward;
    }

    /**
     * Called on condition changes.
     *
     * @see de.galrivio.sopas.framework.common.IConditionListener#conditionChanged(java.lang.String, boolean)
     */
    @Override
    public void conditionChanged(final String conditionName, final boolean newState) {
        // Each name is tested separately, in this order. A condition configured for several roles
        // therefore updates all of them, and the listener receives one callback per matching role.
        if (getConditionName() != null && getConditionName().equals(conditionName)) {
            setAvailable(newState);
        }
        if (getFinishConditionName() != null && getFinishConditionName().equals(conditionName)) {
            setCanFinish(newState);
        }
        if (getCancelConditionName() != null && getCancelConditionName().equals(conditionName)) {
            setCanCancel(newState);
        }
        if (getBackConditionName() != null && getBackConditionName().equals(conditionName)) {
            setCanBack(newState);
        }
        if (getForwardConditionName() != null && getForwardConditionName().equals(conditionName)) {
            setCanForward(newState);
        }
    }

    /**
     * Provides the resource reference key for the onBack() Action which is executed in the event that the
     * "Back" Button is hit during the display of this Sequence's Step.
     *
     * @return the resource reference key to the onBack() Action, null if undefined
     */
    public String getOnBackActionName() {
        // Without event info the step has no actions, and every action name is null.
        if (m_eventsInfo != null) {
            return m_eventsInfo.getOnBackActionRef();
        } else {
            return null;
        }
    }

    /**
     * Provides the resource reference key for the onForward() Action which is executed in the event that the
     * "Next" Button is hit during the display of this Sequence's Step.
     *
     * @return the resource reference key to the onForward() Action, null if undefined
     */
    public String getOnForwardActionName() {
        if (m_eventsInfo != null) {
            return m_eventsInfo.getOnForwardActionRef();
        } else {
            return null;
        }
    }

    /**
     * Provides the resource reference key for the onShow() Action which is executed when the Step &
     * its page is shown.
     *
     * @return the resource reference key to the onShow() Action, null if undefined
     */
    public String getOnShowActionName() {
        if (m_eventsInfo != null) {
            return m_eventsInfo.getOnShowActionRef();
        } else {
            return null;
        }
    }

    /**
     * Provides the resource reference key for the onHide() Action which is executed when the Step &
     * its page is hidden.
     *
     * @return the resource reference key to the onHide() Action, null if undefined
     */
    public String getOnHideActionName() {
        if (m_eventsInfo != null) {
            return m_eventsInfo.getOnHideActionRef();
        } else {
            return null;
        }
    }

    /**
     * Provides the resource reference key for the text of the "back"-Button which is associated with this Step.
     *
     * @return the resource reference key for the text of the back button, null if undefined
     */
    public String getBackTxt() {
        if (m_buttonsInfo != null) {
            return m_buttonsInfo.getBackTextRef();
        }
        return null;
    }

    /**
     * Provides the resource reference key for the text of the "cancel"-Button which is associated with this Step.
     *
     * @return the resource reference key for the text of the cancel button, null if undefined
     */
    public String getCancelTxt() {
        if (m_buttonsInfo != null) {
            return m_buttonsInfo.getCancelTextRef();
        }
        return null;
    }

    /**
     * Provides the resource reference key for the text of the "finish"-Button which is associated with this Step.
     *
     * @return the resource reference key for the text of the finish button, null if undefined
     */
    public String getFinishTxt() {
        if (m_buttonsInfo != null) {
            return m_buttonsInfo.getFinishTextRef();
        }
        return null;
    }

    /**
     * Provides the resource reference key for the text of the "next"-Button which is associated with this Step.
     *
     * @return the resource reference key for the text of the next button, null if undefined
     */
    public String getNextTxt() {
        if (m_buttonsInfo != null) {
            return m_buttonsInfo.getForwardTextRef();
        }
        return null;
    }

    /* ===================  Conditions  ======================= */

    /**
     * Getter for the condition checked for enabling/disabling the finish button.
     *
     * @return the finish-Condition
     */
    private ICondition getFinishCondition() {
        return m_finishCondition;
    }

    /**
     * Getter for the condition checked for enabling/disabling the back button.
     *
     * @return the back-Condition
     */
    private ICondition getBackCondition() {
        return m_backCondition;
    }

    /**
     * Getter for the name of the cancel Condition to be used for calculating the cancel button's enabled-ness.
     *
     * @return the cancel Condition's name
     */
    public String getCancelConditionName() {
        // Null without ConditionsInfo. Initialize and conditionChanged both treat that as no
        // condition for the button.
        if (m_conditionInfo != null) {
            return m_conditionInfo.getCancelConditionName();
        } else {
            return null;
        }
    }

    /**
     * Getter for the name of the finish Condition to be used for calculating the finish button's enabled-ness.
     *
     * @return the finish Condition's name
     */
    public String getFinishConditionName() {
        if (m_conditionInfo != null) {
            return m_conditionInfo.getFinishConditionName();
        } else {
            return null;
        }
    }

    /**
     * Getter for the name of the back Condition to be used for calculating the back button's enabled-ness.
     *
     * @return the back Condition's name
     */
    public String getBackConditionName() {
        if (m_conditionInfo != null) {
            return m_conditionInfo.getBackConditionName();
        } else {
            return null;
        }
    }

    /**
     * Getter for the name of the forward Condition to be used for calculating the forward button's enabled-ness.
     *
     * @return the forward Condition's name
     */
    public String getForwardConditionName() {
        if (m_conditionInfo != null) {
            return m_conditionInfo.getForwardConditionName();
        } else {
            return null;
        }
    }

    /**
     * Getter for the name of the condition which must be satisfied to make this Step available.
     *
     * @return the condition which must be satisfied for this step to become available
     */
    public String getConditionName() {
        return m_conditionName;
    }

    /**
     * Getter for the resource bundles key/value prefix
     *
     * @return the resource bundles key/value prefix
     */
    public String getPrefix() {
        return m_prefix;
    }

    /**
     * Getter for the name of the DevicePage of this Step.
     *
     * @return the name of the DevicePage of this Step
     */
    public String getPageName() {
        return m_pageName;
    }

    /**
     * This interface provides methods for informing clients about Step changes.
     */
    public interface IStepListener {
        /**
         * Informs the listener that the Step's availability has changed.
         *
         * @param changedStep The Step whose availability has changed
         */
        public void availableChanged(Step changedStep);

        /**
         * Informs the listener that the Step's finish-condition has changed.
         *
         * @param changedStep The Step whose finish-condition has changed
         */
        public void canFinishChanged(Step changedStep);

        /**
         * Informs the listener that the Step's cancel-condition has changed.
         *
         * @param changedStep The Step whose cancel-condition has changed
         */
        public void canCancelChanged(Step changedStep);

        /**
         * Informs the listener that the Step's back-condition has changed.
         *
         * @param changedStep The Step whose back-condition has changed
         */
        public void canBackChanged(Step changedStep);

        /**
         * Informs the listener that the Step's forward-condition has changed.
         *
         * @param changedStep The Step whose forward-condition has changed
         */
        public void canForwardChanged(Step changedStep);
    }
}
