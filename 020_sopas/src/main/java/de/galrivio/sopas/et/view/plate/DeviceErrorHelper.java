/*
 * Picks and shows one warning box explaining why a device cannot be opened. The helper keeps the
 * device given at construction, and each call to showErrorOnOpen reads the device's aggregated
 * state bindings at that moment and tests them in a fixed order. For the first case that holds, it
 * builds a warning from resource texts and hands it to a message box handler owned by the given
 * window. Every text carries the device label, its ident name followed by its location name in
 * parentheses.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.stage.Window;

/**
 * @category view
 */
public class DeviceErrorHelper
{
    /** The resources. */
    final static ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceErrorHelper.class);

    /** The device. */
    private IETDevice m_device;

    /**
     * Instantiates a new device error helper.
     *
     * @param p_device
     *        the device
     */
    public DeviceErrorHelper(IETDevice p_device)
    {
        // Only the device is stored here, so each warning reflects the state bindings as they are
        // when showErrorOnOpen runs, not as they were at construction.
        this.m_device = p_device;
    }

    /**
     * Shows a warning describing why the device cannot be opened.
     *
     * @param p_owner
     *        the owner of the stage
     */
    public void showErrorOnOpen(Window p_owner)
    {
        // The checks run in order and only the first that holds is shown: a device that is both
        // inaccessible and a reachable duplicate yields only the unavailable warning.
        if (!m_device.getAggregatedDeviceStates().getAccesibleBinding().get())
        {
            // Name and location are joined as name(location) with no space, and this label fills
            // both the dialog title and the message.
            MessageBoxContent l_messageBoxContent = MessageBoxContent.WarningBuilder
                    .create()
                    .dialogTitle(
                            RESOURCES.getMessage("messagebox.unavailable.dialogtitle",
                                    m_device.getIdent().getName() + "(" + m_device.getLocationName() + ")"))
                    .title(RESOURCES.getMessage("messagebox.unavailable.title"))
                    .message(
                            RESOURCES.getMessage("messagebox.unavailable.message", m_device.getIdent().getName() + "("
                                    + m_device.getLocationName() + ")")).build();
            // Each branch builds its own handler with p_owner as the owner window.
            FXMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(p_owner);
            l_messageBoxHandler.handle(l_messageBoxContent);
        }
        else if (m_device.getAggregatedDeviceStates().getReachableDuplicateBinding().get())
        {
            // Reached only for an accessible device; the duplicate test comes before the
            // reachability test, so a duplicate gets this warning even if it is also unreachable.
            MessageBoxContent l_messageBoxContent = MessageBoxContent.WarningBuilder
                    .create()
                    .dialogTitle(
                            RESOURCES.getMessage("messagebox.reachable.duplicate.dialogtitle",
                                    m_device.getIdent().getName() + "(" + m_device.getLocationName() + ")"))
                    .title(RESOURCES.getString("messagebox.reachable.duplicate.title"))
                    .message(
                            RESOURCES.getMessage("messagebox.reachable.duplicate.message",
                                    m_device.getIdent().getName() + "(" + m_device.getLocationName() + ")")).build();
            FXMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(p_owner);
            l_messageBoxHandler.handle(l_messageBoxContent);
        }
        else if (!m_device.getAggregatedDeviceStates().getReachableBinding().get())
        {
            // Reached when the device is accessible and not a reachable duplicate, but not
            // reachable.
            MessageBoxContent l_messageBoxContent = MessageBoxContent.WarningBuilder
                    .create()
                    .dialogTitle(
                            RESOURCES.getMessage("messagebox.unreachable.dialogtitle",
                                    m_device.getIdent().getName() + "(" + m_device.getLocationName() + ")"))
                    .title(RESOURCES.getMessage("messagebox.unreachable.title"))
                    .message(
                            RESOURCES.getMessage("messagebox.unreachable.message", m_device.getIdent().getName() + "("
                                    + m_device.getLocationName() + ")")).build();

            FXMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(p_owner);
            l_messageBoxHandler.handle(l_messageBoxContent);
        }
        else
        {
            // Fallback once all three state checks pass, showing the nosdd texts.
            MessageBoxContent l_messageBoxContent = MessageBoxContent.WarningBuilder
                    .create()
                    .dialogTitle(
                            RESOURCES.getMessage("messagebox.nosdd.dialogtitle",
                                    m_device.getIdent().getName() + "(" + m_device.getLocationName() + ")"))
                    .title(RESOURCES.getMessage("messagebox.nosdd.title"))
                    .message(
                            RESOURCES.getMessage("messagebox.nosdd.message", m_device.getIdent().getName() + "("
                                    + m_device.getLocationName() + ")")).build();
            FXMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(p_owner);
            l_messageBoxHandler.handle(l_messageBoxContent);
        }
    }
}
