package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.AssistantEventInfo;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.info.ButtonsInfo;
import de.galrivio.sopas.utils.Assert;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class Sequence provides the capability to fill an Assistant's pages with meaning. It does so by connecting
 * Steps with the information to be displayed in the switched-on Assistant.
 *
 * @see Step
 */
public final class Sequence implements Step.IStepListener {
    /**
     * the LOG which dumps the messages of this class
     */
    private static final Logger LOG = Logger.getLogger(Sequence.class.getName());
    /**
     * the list with Steps of this Sequence
     */
    private final List<Step> m_steps;
    /**
     * @supplierCardinality 0..1
     */
    private IDeviceObject m_device;
    /**
     * @supplierCardinality 0..1
     * none means empty
     */
    private Step m_previousStep;
    /**
     * @supplierCardinality 0..1
     * none means empty
     */
    private Step m_currentStep;
    /**
     * @supplierCardinality 0..1
     * none means empty
     */
    private Step m_nextStep;
    /**
     * the position of the current step in the list of steps
     */
    private int m_currentPos;
    /**
     * @supplierCardinality 0..1
     */
    private ISequenceListener m_sequenceListener;
    /**
     * the Assistant's window width
     */
    private int m_windowWidth;
    /**
     * the Assistants window height
     */
    private int m_windowHeight;
    /**
     * the flag indicating if DeviceVariables are automatically backed up
     */
    private boolean m_variableBackupEnabled;
    /**
     * the sidebar text
     */
    private String m_sidebarTxt;
    /**
     * the ResourceKey for the Sequence's name
     */
    private final String m_name;
    /**
     * @supplierCardinality 0..1
     */
    private final AssistantEventInfo m_eventInfo;
    /**
     * @supplierCardinality 0..1
     */
    private final ButtonsInfo m_buttonsInfo;

    /**
     * Get an unmodifiable List of the Sequence's Steps
     *
     * @return the list of Step elements
     *
     */
    public List<Step> getSteps() {
        // This is a read-only view. It still reflects later changes made through the list the
        // constructor received, since both wrappers are views.
        return Collections.unmodifiableList(m_steps);
    }

    /**
     * Constructor.
     *
     * @param name the name resource for this sequence which is used to identify it
     * @param steps the list of Step elements
     * @param eventInfo the AssistantEventInfo instance
     * @param buttonsInfo the ButtonsInfo instance of this Sequence
     * @param sidebarText the text displayed in the sidebar
     * @param backupVariables the flag indicating if variables are automatically backed up
     * @param width the ParameterAssistant's window width
     * @param height the ParameterAssistant's window height
     */
    public Sequence(final String name, final List<Step> steps, final AssistantEventInfo eventInfo,
                    final ButtonsInfo buttonsInfo, final String sidebarText, final boolean backupVariables,
                    final int width, final int height) {
        m_name                  = name;
        m_eventInfo             = eventInfo;
        m_buttonsInfo           = buttonsInfo;
        m_sidebarTxt            = sidebarText;
        m_variableBackupEnabled = backupVariables;
        m_windowWidth           = width;
        m_windowHeight          = height;

        /* create an unmodifiable list of Steps */
        m_steps = Collections.unmodifiableList(steps);

        /* no current step until initialize() is called */
        m_currentStep = null;
        // -1 marks "no current step". It must stay in step with m_currentStep, because
        // availableChanged and the update methods compare and walk from this position rather than
        // from the step.
        m_currentPos  = -1;

        /* nothing to do ? */
        if (m_steps.isEmpty()) {
            // An empty list is accepted: initialize then leaves the current, previous and next
            // steps null and fires no callbacks.
            LOG.log(Level.WARNING, "The Sequence's Step list is empty!");
        }
    }

    /**
     * Initialize this sequence. This method visits all the children Step objects
     * and then makes the first available Step the current one.
     *
     * @param sequenceListener the ISequenceListener instance
     * @param device the IDeviceObject instance
     */
    public void initialize(final ISequenceListener sequenceListener, final IDeviceObject device) {
        /* don't do it twice */
        if (m_device == null) {
            // The guard keys on m_device, so it only closes once a non-null device is passed. With
            // a null device, a later call runs the whole setup again.
            m_device           = device;
            // The listener is set before setCurrentStep below so that it receives the initial
            // currentStepChanged and, where a later available step exists, nextStepChanged. The
            // previous step stays null, so no previousStepChanged fires.
            m_sequenceListener = sequenceListener;

            /* visit all children */
            Iterator<Step> l_stepIterator   = m_steps.iterator();
            while (l_stepIterator.hasNext()) {
                Step l_step = l_stepIterator.next();
                // Step.initialize stores its starting availability without calling back, so the
                // sequence is told about each step's starting state by the next line.
                l_step.initialize(this, device);
                // While no current step is set, m_currentPos is -1, so every step lands in the
                // updateNextStep branch, which keeps the next step null. The real previous and
                // next steps are computed by setCurrentStep below.
                availableChanged(l_step); // get a "preset" for the following steps, if this first step is not available
            }

            Step l_currentStep = null; /* in case we don't find an available step below */
            if (m_steps.size() > 0) {
                // Null when no step is available; on a first initialize, setCurrentStep(null) then
                // does nothing, because the current step is already null.
                l_currentStep = getFirstStep();
            }
            setCurrentStep(l_currentStep );
        }
    }

    /**
     * Deinitialize this sequence. This method visits all the children Steps
     * and clears callback lists.
     */
    public void terminate() {
        /* don't do it twice */
        if (m_device != null) {
            // Each Step unregisters from its conditions, drops its page and forgets this sequence,
            // so no further step callbacks arrive here.
            Iterator<Step> l_stepIterator   = m_steps.iterator();
            while (l_stepIterator.hasNext()) {
                Step l_step = l_stepIterator.next();
                l_step.terminate();
            }

            // From here on, changes made through setCurrentStep are no longer reported to anyone.
            m_sequenceListener = null;

            // The current, previous and next steps are kept. After a later initialize, the
            // listener only hears currentStepChanged if the first available step differs from the
            // kept one.
            m_device = null;
        }

    }

    /**
     * Get the resource key for the sequence's name.
     *
     * @return the sequence's name resource key
     */
    public String getName() {
        return m_name;
    }

    /**
     * Get the precedent step.
     *
     * @return the precedent step
     */
    public Step getPreviousStep() {
        return m_previousStep;
    }

    /**
     * Get the current step.
     *
     * @return the current step
     */
    public Step getCurrentStep() {
        return m_currentStep;
    }

    /**
     * Get the next step.
     *
     * @return the next step
     */
    public Step getNextStep() {
        return m_nextStep;
    }

    /**
     * Get the first available step of this sequence.
     *
     * @return the very first Step of this Sequence
     */
    public Step getFirstStep() {
        Step l_firstStep = null; /* in case we don't find an available step below */

        // Returns null for an empty list or when every step is unavailable.
        for (int i = 0; i < m_steps.size(); i++) {
            Step l_step = m_steps.get(i);
            if (l_step.isAvailable()) {
                l_firstStep = l_step;
                break;
            }
        }
        return l_firstStep;
    }

    /**
     * Get the last available step of this sequence.
     *
     * @return the last Step of this Sequence
     */
    public Step getLastStep() {
        Step l_lastStep = null; /* in case we don't find an available step below */

        // Scans backwards, so the result is the highest-indexed available step; it is null under
        // the same conditions as getFirstStep.
        for (int i = m_steps.size() - 1; i >= 0; i--) {
            Step l_step = m_steps.get(i);
            if (l_step.isAvailable()) {
                l_lastStep = l_step;
                break;
            }
        }
        return l_lastStep;
    }

    /**
     * Called on initialisation and if the availability of a step before the current one changes.
     * Re-evaluates the previous step and inform listener if necessary.
     */
    private void updatePreviousStep() {
        /* start with the test if the current step is available */
        Step l_newStep = m_currentStep;

        if (l_newStep != null) { /* if no current step, then there is no previous step */
            // Relies on m_currentPos already matching m_currentStep; setCurrentStep updates it
            // before calling here.
            int l_newIndex = m_currentPos;
            // Walks backwards from m_currentPos, skipping unavailable steps. With steps A,B,C,D,
            // current D and C unavailable, the previous step becomes B; if A to C are all
            // unavailable it becomes null.
            do {
                l_newIndex--;
                if (l_newIndex >= 0) {
                    l_newStep = m_steps.get(l_newIndex);
                } else {
                    l_newStep = null;
                }
            } while ( (l_newStep != null) && !l_newStep.isAvailable());
        }

        setPreviousStep(l_newStep);
    }

    /**
     * Called on initialisation and if the availability of a step after the current one changes.
     * Re-evaluates the next step and inform listener if necessary.
     */
    private void updateNextStep() {
        /* start with the test if the current step is available */
        Step l_newStep = m_currentStep;

        if (l_newStep != null) { /* if no current step, then there is no next step */
            int l_newIndex = m_currentPos;
            // Mirror of updatePreviousStep: with steps A,B,C,D, current A and B unavailable, the
            // next step becomes C. Running past the last index gives null.
            do {
                l_newIndex++;
                if (l_newIndex < m_steps.size()) {
                    l_newStep = m_steps.get(l_newIndex);
                } else {
                    l_newStep = null;
                }
            } while ( (l_newStep != null) && !l_newStep.isAvailable());
        }

        setNextStep(l_newStep);
    }

    /**
     * Set the previousStep property. If it changed, the ISequenceListener
     * gets notified by the previousStepChanged callback.
     *
     * @param previousStep the previous Step of the current Step
     */
    private void setPreviousStep(final Step previousStep) {
        Assert.evalAssertion( (previousStep == null) || m_steps.contains(previousStep));
        // Compared by reference, so the listener is only told when a different Step instance, or
        // null, becomes the previous step.
        if (m_previousStep != previousStep) {
            m_previousStep = previousStep;
            if (m_sequenceListener != null) {
                m_sequenceListener.previousStepChanged(previousStep);
            }
        }
    }

    /**
     * Set the currentStep property. If it changed, the ISequenceListener
     * gets notified by the currentStepChanged callback.
     *
     * @param currentStep the current Step
     */
    public void setCurrentStep(final Step currentStep) {
        // The availability of the given step is not checked; any member of the list, or null, is
        // accepted.
        Assert.evalAssertion( (currentStep == null) || m_steps.contains(currentStep));
        if (m_currentStep != currentStep) {
            m_currentStep = currentStep;

            if (m_currentStep != null) {
                // Step does not override equals, so indexOf looks for this very instance. If the
                // same instance occurs twice in the list, its first index is used.
                m_currentPos = m_steps.indexOf(m_currentStep);
            } else {
                m_currentPos = -1;
            }

            // The listener hears currentStepChanged before previous and next are recomputed, so
            // during that callback getPreviousStep and getNextStep still return the values for the
            // old position. The matching previousStepChanged and nextStepChanged calls follow, and
            // only if those steps actually differ.
            if (m_sequenceListener != null) {
                m_sequenceListener.currentStepChanged(currentStep);
            }

            /* current step has changed, so we have to update the previousStep and nextStep properties */
            updatePreviousStep();
            updateNextStep();
        }
    }

    /**
     * Set the nextStep property. If it changed, the ISequenceListener
     * gets notified by the nextStepChanged callback.
     *
     * @param nextStep the next Step
     */
    private void setNextStep(final Step nextStep) {
        Assert.evalAssertion( (nextStep == null) || m_steps.contains(nextStep));
        // Same reference comparison as setPreviousStep: an unchanged next step fires no callback.
        if (m_nextStep != nextStep) {
            m_nextStep = nextStep;
            if (m_sequenceListener != null) {
                m_sequenceListener.nextStepChanged(nextStep);
            }
        }
    }

    /**
     * This method is called from the Step instances if their availability changes.
     * In turn, it calls the calculation methods for re-evaluation of the
     * next or previous step.
     *
     * @param step the availability changed Step
     */
    @Override
    public void availableChanged(final Step step) {
        // A step not in the list gives -1. That is taken as lying before the current step, or as
        // the current step itself while none is set.
        int l_changedPos = m_steps.indexOf(step);

        // Only the side on which the change happened is recomputed. A change beyond the nearest
        // available neighbour yields the same step again and fires no callback.
        if (l_changedPos < m_currentPos) {
            updatePreviousStep();
        } else if (l_changedPos > m_currentPos) {
            updateNextStep();
        } else if (l_changedPos == m_currentPos) {
            // The current, previous and next steps are all left as they are here.
            LOG.log(Level.SEVERE,
                    "The current step has become unavailable. The displayed page remains visible.");
        }
    }

    /**
     * Provides the resource reference key for the onStart() Action.
     *
     * @return the resource reference key to the onStart() Action, null if undefined
     */
    public String getOnStartActionName() {
        // Without event info no sequence actions are configured, and every action name is null.
        // The button text getters below follow the same null fallback.
        if (m_eventInfo != null) {
            return m_eventInfo.getOnStartActionRef();
        }
        return null;
    }

    /**
     * Provides the resource reference key for the onCommit() Action which is executed in the event that an
     * Assistant commits its changes.
     *
     * @return the resource reference key to the onCommit() Action, null if undefined
     */
    public String getOnCommitActionName() {
        if (m_eventInfo != null) {
            return m_eventInfo.getOnCommitActionRef();
        }
        return null;
    }

    /**
     * Provides the resource reference key for the onCancel() Action which is executed in the event that an
     * Assistant cancels its operation.
     *
     * @return the resource reference key to the onCancel() Action, null if undefined
     */
    public String getOnCancelActionName() {
        if (m_eventInfo != null) {
            return m_eventInfo.getOnCancelActionRef();
        }
        return null;
    }

    /**
     * Provides the resource reference key for the text of the "back"-Button which is associated with this Sequence.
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
     * Provides the resource reference key for the text of the "cancel"-Button which is associated with this Sequence.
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
     * Provides the resource reference key for the text of the "finish"-Button which is associated with this Sequence.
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
     * Provides the resource reference key for the text of the "next"-Button which is associated with this Sequence.
     *
     * @return the resource reference key for the text of the next button, null if undefined
     */
    public String getNextTxt() {
        if (m_buttonsInfo != null) {
            return m_buttonsInfo.getForwardTextRef();
        }
        return null;
    }

    /**
     * Returns the width of the Assistant window.
     *
     * @return the Assistant window's width
     */
    public int getWindowWidth() {
        return m_windowWidth;
    }

    /**
     * Returns the height of the Assistant window.
     *
     * @return the Assistant window's height
     */
    public int getWindowHeight() {
        return m_windowHeight;
    }

    /**
     * Returns the flag indicating if DeviceVariables are automatically backed up.
     *
     * @return the backup flag
     */
    public boolean isVariableBackupEnabled() {
        return m_variableBackupEnabled;
    }

    /**
     * The text displayed in the sidebar
     *
     * @return the sidebar text
     */
    public String getSidebarTxt() {
        return m_sidebarTxt;
    }

    /**
     * An interface for callbacks for Sequence changes.
     */
    public static interface ISequenceListener {
        /**
         * If the next Step from the current position changes, report it. The
         * availability changed call back of a Step will cause this call back to
         * be called. In that case, if the Step itself is not available, its
         * successor will be inspected and so on.
         *
         * @param nextStep the next Step
         */
        void nextStepChanged(Step nextStep);

        /**
         * If the previous Step from the current position changes, report it.
         * The availability changed call back of a Step will cause this call back to
         * be called. In that case, if the Step itself is not available, its
         * predecessor will be inspected and so on.
         *
         * @param previousStep the previous Step of the current Step
         */
        void previousStepChanged(Step previousStep);

        /**
         * Informs clients about a change of the current Step.
         *
         * @param currentStep the current Step
         */
        void currentStepChanged(Step currentStep);

        /**
         * Called by the Step instances if the conditions state has changed.
         *
         * @param stepWhichChanged the Step instance which triggered the callback
         */
        void currentStepConditionsChanged(Step stepWhichChanged);
    }

    /**
     * If the conditions state of a Step has changed, report it.
     * If the finish, cancel, back or forward condition of a Step
     * has changed, then this method will be called back from
     * the Step to which the change refers to, and this Sequence
     * informs its listener about the change.
     *
     * @param step the Step instance which triggered the callback
     */
    void currentStepConditionsChanged(final Step step) {
        // This is forwarded for any step initialized with this sequence, not only the current one.
        // The listener has to compare the step with getCurrentStep itself.
        if (m_sequenceListener != null) {
            m_sequenceListener.currentStepConditionsChanged(step);
        }
    }

    /**
     * All four button conditions funnel into the same callback. The listener reads canBack,
     * canCancel, canFinish and canForward from the step to learn the new state.
     */
    @Override
    public void canBackChanged(final Step step) {
        currentStepConditionsChanged(step);
    }

    @Override
    public void canCancelChanged(final Step step) {
        currentStepConditionsChanged(step);
    }

    @Override
    public void canFinishChanged(final Step step) {
        currentStepConditionsChanged(step);
    }

    @Override
    public void canForwardChanged(final Step step) {
        currentStepConditionsChanged(step);
    }
}
