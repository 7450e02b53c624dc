/*
 * Frontend condition that is true while the device is offline. initialize stores the device and
 * registers a device listener that fires the negated online flag on each online change, while
 * getState reads the device directly. terminate unregisters the listener and clears the device, so
 * initialize must come first and getState belongs between the two calls. Because device events
 * drive it, it names no variables and its evaluate methods return false.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DACondition;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.ConditionDescription;

import java.util.Collection;
import java.util.Collections;

final class CurrentlyOfflineCondition extends DACondition implements ICoreCondition {
    /**
     * Package-visible so that CurrentlyOfflineAndMappedCondition can look this condition up on the
     * device by name.
     */
    static final String NAME = "CurrentlyOffline";

    private ICoreDevice m_device;
    private DADeviceListener m_deviceListener;

    void initialize(ICoreDevice device) {
        m_device = device;

        m_deviceListener = new DADeviceListener() {
            @Override
            public void onlineChanged(IDADevice aDevice, boolean isOnline) {
                // Inverts the online flag: going online fires false, and going offline fires true.
                fireStateChanged(!isOnline);
            }
        };

        m_device.addDeviceListener(m_deviceListener);
    }

    void terminate() {
        m_device.removeDeviceListener(m_deviceListener);
        // After this, getState has no device to ask, so a condition must be initialized again
        // before further use.
        m_device = null;
    }

    @Override
    public boolean getState() {
        return !m_device.isOnline();
    }

    @Override
    public String getName() {
        return NAME;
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
