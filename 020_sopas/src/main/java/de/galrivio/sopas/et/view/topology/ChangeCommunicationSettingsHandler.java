/*
 * Reacts to the user choosing a scanned device as a device's new communication partner, and hands
 * the change to a RearrangeSingleDeviceTask queued on the GlobalTaskManager. Nothing happens when
 * the chosen match is already the current device or the device window is open. For any match other
 * than a NoConnectionMatch, the DeviceMatcher classifies the device and scanned type and version.
 * A null result asks the user to confirm a device exchange, and a NO answer reselects the toggle
 * that the TopologyPlate recorded before the click.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.rearranger.IRearrangeCommandStack;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeResultHandler;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeSingleDeviceTask;
import de.galrivio.sopas.etlogic.view.topology.IMatch;
import de.galrivio.sopas.etlogic.view.topology.NoConnectionMatch;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;

/**
 * <p>
 * Listener called when a new communication partner is selected in view. It delegates all
 * actions on the device to a rearrange task queue.
 * </p>
 */
public class ChangeCommunicationSettingsHandler implements EventHandler<ActionEvent> {
    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(ChangeCommunicationSettingsHandler.class);
    private final IETDevice m_device;
    private final IMatch m_match;
    private final RearrangeResultHandler m_resultHandler;
    private final TopologyPlate m_topologyPlate;

    /**
     * @param p_device the selected driver
     * @param p_match the associated match
     * @param p_resultHandler handles the result of the rearrangement
     * @param p_topologyPlate a reference to the topology plate
     */
    public ChangeCommunicationSettingsHandler(IETDevice p_device, IMatch p_match, final RearrangeResultHandler p_resultHandler, TopologyPlate p_topologyPlate) {
        m_device = p_device;
        m_match = p_match;
        m_resultHandler = p_resultHandler;
        m_topologyPlate = p_topologyPlate;
    }

    @Override
    public void handle(ActionEvent p_event) {
        if (m_match.isCurrentDevice(m_device)) {
            // do nothing if nothing changed
            return;
        }

        if (m_device.isDeviceWindowOpen()) {
            // window is still open, do nothing
            return;
        }

        // Fetched outside the branch because the task below also needs it, including for a
        // NoConnectionMatch.
        IDeviceMatcher l_matcher = AppContext.getBean("DeviceMatcher");

        if (!(m_match instanceof NoConnectionMatch)) {
            DeviceMatcher.MatchType l_matchResult = l_matcher.findMatchType(m_device.getIdent(), m_match.getScannedDevice().getType(), m_match.getScannedDevice().getVersion());
            
            // A null match type is the only case that needs confirmation; any non-null type goes
            // straight on to the task.
            if(l_matchResult == null){
                // Both texts are "name, version" strings inserted into the dialog message.
                String l_fromDriver = m_device.getIdent().getName() + ", " + m_device.getIdent().getVersion();
                String l_toDriver = m_match.getScannedDevice().getLabel() + ", " + m_match.getScannedDevice().getVersion();
                // Cancel is hidden and NO is the preselected answer.
                DialogOption l_dlgOption = MessageBox.QuestionBuilder.create()
                        .owner(getStage())
                        .dialogTitle(RESOURCES.getString("rearranger.task.title"))
                        .title(RESOURCES.getString("rearrange.deviceexchange.title"))
                        .message(RESOURCES.getMessage("rearrange.deviceexchange.message", l_fromDriver, l_toDriver))
                        .hideCancel()
                        .defaultOption(DialogOption.NO)
                        .build()
                        .showModal();
                
                // On NO the previously selected toggle is selected again, so the menu shows the
                // unchanged partner; any other answer continues to the rearrangement.
                if (DialogOption.NO.equals(l_dlgOption)) {
                    m_topologyPlate.getToggleGrp().selectToggle(m_topologyPlate.getOldToggle());
                    return;
                }
            }
        }

        // Beans are looked up from AppContext on every call; the rearrangement itself is left to
        // the queued task.
        IRearrangeCommandStack l_rearrangeCommandStack = AppContext.getBean("RearrangeCommandStack", IRearrangeCommandStack.class);
        GlobalTask<?> l_rearrangeTask
            = new RearrangeSingleDeviceTask(m_device, m_match, l_rearrangeCommandStack, m_resultHandler, l_matcher);
        GlobalTaskManager l_gtm = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
        l_gtm.enqueue(l_rearrangeTask);
    }

    /**
     * Primary stage, used as the owner of the confirmation dialog.
     */
    private Stage getStage() {
        return AppContext.getBean("PrimaryStage", Stage.class);
    }
}
