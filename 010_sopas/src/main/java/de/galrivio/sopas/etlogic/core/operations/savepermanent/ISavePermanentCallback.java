package de.galrivio.sopas.etlogic.core.operations.savepermanent;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.List;

/**
 * Callback that LegacyDeviceSavePermanentOperation fetches from the application context under the
 * bean name "SavePermanentService" and calls on the device model executor. The two do methods
 * differ only in whether the user is asked before the save.
 */
public interface ISavePermanentCallback
{
    /**
     * Determines the {@link List} of {@link SavePermanentTarget}s available for the given {@link List}
     * of ET devices.
     *
     * @param p_deviceList
     *            the list of ET devices which shall be checked for save permanent capabilities
     * @param handler
     *            the handler for {@link MessageBoxContent} instances
     * @return the list of {@link SavePermanentTarget}s or empty list in case there are none compatible with
     *         the rules being applied here
     */
    List<SavePermanentTarget> getTargets(List<IETDevice> p_deviceList, IMessageBoxHandler handler);

    /**
     * Executes the given atomic save permanent task which for each argument shows a {@link MessageBoxContent}
     * to ask the user for permission to execute the actual save permanent action if the necessary user levels
     * are active on the ET devices.
     *
     * @param p_taskList
     *            the {@link List} of ET devices to be used as targets
     * @param handler
     *            the handler for {@link MessageBoxContent} instances
     */
    void doSavePermanent(List<IETDevice> p_taskList, IMessageBoxHandler handler);

    /**
     * Executes the given atomic save permanent task which for each argument executes the actual save
     * permanent action without asking the user for permission.
     *
     * @param p_taskList
     *            the {@link List} of ET devices to be used as target for the save permanent
     * @param handler
     *            the message box handler used to handle the message boxes
     */
    void doSavePermanentDontAsk(List<IETDevice> p_taskList, IMessageBoxHandler handler);
}
