/*
 * Records each device's connection key before and after a rearrange, so the change can be reverted
 * or reapplied. Callers fill the two maps through addPreviousState and addPostState. undo and redo
 * then run the same two passes over the chosen map: first every listed device is taken offline and
 * its communication settings are cleared, then each stored key is written back. Both passes report
 * progress on one scale of twice the device count. Equality and hash code depend only on the two
 * maps, not on the result handler.
 */
package de.galrivio.sopas.etlogic.tasks.rearranger;

import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The command for rearranging the connections. Provides all states so the undo/redo operation
 * could be done.
 */
public class RearrangeCommand {
    private static final ResourceDriver RESOURCE = ResourceDriver.getResourceDriver(RearrangeCommand.class);
    private static final Logger LOGGER = Logger.getLogger(RearrangeCommand.class.getName());

    /**
     * Keyed by device, so recording a second state for the same device replaces the first.
     */
    private final Map<IETDevice, ConnectionKey> m_devicesToUndo;
    private final Map<IETDevice, ConnectionKey> m_devicesToRedo;

    /**
     * Receives the results of the go-offline tasks started during the clearing pass.
     */
    private final RearrangeResultHandler m_resultHandler;

    public RearrangeCommand(RearrangeResultHandler resultHandler) {
        m_resultHandler = resultHandler;
        m_devicesToUndo = new HashMap<>();
        m_devicesToRedo = new HashMap<>();
    }

    public void addPreviousState(IETDevice device, ConnectionKey connectionKey) {
        m_devicesToUndo.put(device, connectionKey);
    }

    public void addPostState(IETDevice device, ConnectionKey connectionKey) {
        m_devicesToRedo.put(device, connectionKey);
    }

    /**
     * Rearrange connections to the state saved in the post state.
     *
     * @param progressSupport progress indicator
     */
    public void redo(ITaskProgressSupport progressSupport) {
        // With no post state recorded nothing happens, not even the progress reset.
        if (m_devicesToRedo.isEmpty()) {
            return;
        }
        progressSupport.updateMessage(RESOURCE.getString("redo.task.remove.existing.settings"));
        // Resets the progress indicator before the clearing pass starts counting from 1.
        progressSupport.updateProgress(0L, 0L);
        removeExistingConnectionKeys(m_devicesToRedo, progressSupport);
        progressSupport.updateMessage(RESOURCE.getString("redo.task.rearrange.devices"));
        applyConnectionKeys(m_devicesToRedo, progressSupport);
    }


    /**
     * Rearrange connections to the state saved in the previous state.
     *
     * @param progressSupport progress indicator
     */
    public void undo(ITaskProgressSupport progressSupport) {
        if (m_devicesToUndo.isEmpty()) {
            return;
        }
        progressSupport.updateMessage(RESOURCE.getString("undo.task.remove.existing.settings"));
        progressSupport.updateProgress(0L, 0L);
        removeExistingConnectionKeys(m_devicesToUndo, progressSupport);
        progressSupport.updateMessage(RESOURCE.getString("undo.task.rearrange.devices"));
        applyConnectionKeys(m_devicesToUndo, progressSupport);
    }

    /**
     * Clear existing communication settings.
     *
     * @param progressSupport for progressbar updates.
     */
    private void removeExistingConnectionKeys(Map<IETDevice, ConnectionKey> devicesToProceed, ITaskProgressSupport progressSupport) {
        int currentStep = 0;
        int stepCount = stepCount(devicesToProceed);
        // Only the devices matter here. Their stored keys are not used until applyConnectionKeys.
        for(IETDevice device: devicesToProceed.keySet()) {

            // Switch the device to offline state
            goOffline(device);

            // Clear existing setting
            device.clearCommunicationSettings();

            currentStep++;
            progressSupport.updateProgress(currentStep, stepCount);
        }
    }

    private int stepCount(Map<IETDevice, ConnectionKey> devicesToProceed) {
        // Half the steps belong to clearing and half to applying. With three devices, clearing
        // reports 1/6 to 3/6 and applying reports 4/6 to 6/6.
        return  devicesToProceed.size() * 2;
    }

    void goOffline(IETDevice device) {
        try {
            // Runs the go-offline task directly through doWork on the calling thread. The two
            // false flags are passed as they stand.
            device.getTaskFactory().createGoOfflineTask(m_resultHandler, false, false).doWork();
        } catch (Exception exception) {
            // A failure is logged as a warning and swallowed, so the caller still clears this
            // device's settings and moves on to the others.
            LOGGER.log(Level.WARNING, "Could not go offline for device: " + device.getLabel(), exception);
        }
    }

    private void applyConnectionKeys(Map<IETDevice, ConnectionKey> devicesToProceed, ITaskProgressSupport progressSupport) {
        // Starts at the device count, so this pass continues where removeExistingConnectionKeys
        // stopped and ends at 2n.
        int currentStep = devicesToProceed.size();
        int stepCount = stepCount(devicesToProceed);
        for(Map.Entry<IETDevice, ConnectionKey> entry: devicesToProceed.entrySet()) {
            IETDevice device = entry.getKey();
            ConnectionKey connectionKey = entry.getValue();
            apply(device, connectionKey);

            currentStep++;
            progressSupport.updateProgress(currentStep, stepCount);
        }
    }

    private void apply(IETDevice device, ConnectionKey connectionKey) {
        // A null key leaves the device with the cleared settings from the first pass instead of
        // restoring anything.
        if(connectionKey == null) {
            return;
        }
        Settings settings = connectionKey.getSettings();
        List<Integer> hubAddress = connectionKey.getHubAddress();
        // The key's hub address is passed along with its settings.
        device.setCommunicationSettings(settings, hubAddress);
    }

    public boolean isEmpty() {
        // True only when neither a previous nor a post state has been recorded.
        if(m_devicesToUndo.isEmpty() && m_devicesToRedo.isEmpty()) {
            return true;
        }
        return false;
    }

    public void clear() {
        m_devicesToRedo.clear();
        m_devicesToUndo.clear();

    }


    /**
     * Matches equals: both use only the redo and undo maps, so two commands with equal states but
     * different result handlers are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_devicesToRedo == null) ? 0 : m_devicesToRedo.hashCode());
        result = prime * result + ((m_devicesToUndo == null) ? 0 : m_devicesToUndo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RearrangeCommand other = (RearrangeCommand) obj;
        if (m_devicesToRedo == null) {
            if (other.m_devicesToRedo != null) {
                return false;
            }
        } else if (!m_devicesToRedo.equals(other.m_devicesToRedo)) {
            return false;
        }
        if (m_devicesToUndo == null) {
            if (other.m_devicesToUndo != null) {
                return false;
            }
        } else if (!m_devicesToUndo.equals(other.m_devicesToUndo)) {
            return false;
        }
        return true;
    }
}
