/*
 * Frontend condition that is true only while both the device's CurrentlyOffline condition and its
 * DeviceMapped condition are true. initialize looks both up on the device and registers one shared
 * listener on them. Any state change of either one fires this condition's recomputed state, which
 * may repeat the previous value. initialize must run before getState, and terminate removes the
 * listener from both. It reads no variables, so the evaluate methods return false and it names no
 * targets or used variables.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DACondition;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.ConditionDescription;

import java.util.Collection;
import java.util.Collections;

final class CurrentlyOfflineAndMappedCondition extends DACondition implements ICoreCondition {
    private static final String NAME = "CurrentlyOfflineAndMapped";

    private IDACondition m_offlineCondition;
    private IDACondition m_mappedCondition;
    private DAConditionListener m_conditionListener;

    void initialize(ICoreDevice device) {
        // Both conditions must already be registered on the device when this runs, since listeners
        // are added to them right away.
        m_offlineCondition = device.getCondition(CurrentlyOfflineCondition.NAME);
        m_mappedCondition = device.getCondition("DeviceMapped");

        m_conditionListener = new DAConditionListener() {
            @Override
            public void stateChanged(IDACondition condition, boolean newState) {
                // Ignores which condition changed and its new state, and reports the freshly
                // combined state instead. For example, offline becoming true while the device is
                // not mapped fires false.
                fireStateChanged(getState());
            }
        };

        m_offlineCondition.addConditionListener(m_conditionListener);
        m_mappedCondition.addConditionListener(m_conditionListener);
    }

    /**
     * Must get the same listener instance that initialize added, so it relies on initialize having
     * run.
     */
    void terminate() {
        m_offlineCondition.removeConditionListener(m_conditionListener);
        m_mappedCondition.removeConditionListener(m_conditionListener);
    }

    @Override
    public boolean getState() {
        if (m_offlineCondition.getState() && m_mappedCondition.getState()) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return CurrentlyOfflineAndMappedCondition.NAME;
    }

    public void hasListenerChanged(boolean hasListener) {
    }

    @Override
    public boolean evaluateAndUpdate() {
        return false;
    }

    @Override
    public boolean evaluate(IDAVariable variable, IDANode newValue) {
        return false;
    }

    @Override
    public boolean evaluateAndUpdate(IDAVariable variable, IDANode newValue) {
        return false;
    }

    @Override
    public ConditionDescription.Type getType() {
        return ConditionDescription.Type.FRONTEND;
    }

    @Override
    public Collection<String> getEvaluationTargets() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getUsedVariables() {
        return Collections.emptyList();
    }
}
