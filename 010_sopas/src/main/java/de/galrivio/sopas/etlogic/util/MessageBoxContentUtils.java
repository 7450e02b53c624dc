package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.util.List;

/**
 * A collection of static helper method which initialize logic and graphical components and combine them to a single
 * {@link MessageBoxContent} that is returned after completion.
 *
 */
public class MessageBoxContentUtils {

    /**
     * Keys ending in eq1 hold the text for exactly one device, and keys ending in gt1 hold the
     * text for any other count.
     */
    public static final ResourceDriver RES = ResourceDriver.getResourceDriver(MessageBoxContentUtils.class);

    /**
     * Creates message box content to indicate that addable device candidates are currently not available (e.g., because them SDDs are not
     * available).
     *
     * @param unavailableDevices
     *            contains the devices, which are currently unavailable and thus cannot be added.
     *
     * @return prepared message box content.
     */
    public static MessageBoxContent createMessageBoxContentSddsUnavailable(final List<IDeviceIdent> unavailableDevices) {

        // The title of the dialog.
        final String l_dialogTitle;
        // The title needs to be generated with a pluralization scheme.
        final String l_title;
        // The message of the dialog, needs to be generated with a pluralization scheme.
        final StringBuilder l_sb;

        // Create the title of the dialog.
        // Look for the plural to be applicable and provide appropriate messages for the given amount of unavailable
        // devices.
        l_sb = new StringBuilder();
        // Only a size of exactly 1 picks the singular keys. Every other size, including an empty
        // list, takes the gt1 keys with the count passed in. So an empty list produces plural text
        // with no device lines.
        if (unavailableDevices.size() == 1) {
            l_dialogTitle = RES.getString("add.uninstalled.devices.dialogtitle.eq1");
            l_title = RES.getString("add.uninstalled.devices.title.eq1");
            l_sb.append(RES.getString("add.uninstalled.devices.message.1.eq1"));
            l_sb.append("\n\n");
            for (final IDeviceIdent l_ident : unavailableDevices) {
                // One line per device, as name, dash, version, each ending in a newline, so the
                // closing text starts directly after the list.
                l_sb.append(l_ident.getName() + " - " + l_ident.getVersion() + "\n");
            }
            l_sb.append(RES.getString("add.uninstalled.devices.message.2.eq1"));
        } else {
            // getMessage inserts the count into the plural text. The singular keys are read with
            // getString and take no count.
            l_dialogTitle = RES.getMessage("add.uninstalled.devices.dialogtitle.gt1", unavailableDevices.size());
            l_title = RES.getMessage("add.uninstalled.devices.title.gt1", unavailableDevices.size());
            l_sb.append(RES.getString("add.uninstalled.devices.message.1.gt1"));
            l_sb.append("\n\n");
            for (final IDeviceIdent l_ident : unavailableDevices) {
                l_sb.append(l_ident.getName() + " - " + l_ident.getVersion() + "\n");
            }
            l_sb.append(RES.getString("add.uninstalled.devices.message.2.gt1"));
        }

        // Every variant is built as a warning. The dialog title, title and body all come from the
        // same branch.
        return MessageBoxContent.WarningBuilder.create().dialogTitle(l_dialogTitle).message(l_sb.toString())
                .title(l_title).build();
    }

    /**
     * Creates message box content to indicate that addable device candidates are currently not reachable (e.g., because them POCO is connected but not SCL managed),
     * but can be added (as device stubs).
     *
     * @param unreachableDevices
     *            contains the devices, which are currently not reachable (e.g., not SCL managed), but can be added as device stubs.
     *
     * @return prepared message box content.
     */
    public static MessageBoxContent createMessageBoxContentDevicesUnreachable(final List<IScannedDevice> unreachableDevices) {

        // The title of the dialog.
        final String l_dialogTitle;
        // The title needs to be generated with a pluralization scheme.
        final String l_title;
        // The message of the dialog, needs to be generated with a pluralization scheme.
        final StringBuilder l_sb;

        // Create the title of the dialog.
        // Look for the plural to be applicable and provide appropriate messages for the given amount of unreachable
        // devices.
        l_sb = new StringBuilder();
        // Same singular and plural split as for unavailable SDDs, and an empty list also goes to
        // the gt1 branch.
        if (unreachableDevices.size() == 1) {
            l_dialogTitle = RES.getString("add.unreachable.devices.dialogtitle.eq1");
            l_title = RES.getString("add.unreachable.devices.title.eq1");
            l_sb.append(RES.getString("add.unreachable.devices.message.1.eq1"));
            l_sb.append("\n\n");
            for (final IScannedDevice l_iScannedDevice : unreachableDevices) {
                l_sb.append(l_iScannedDevice.getLabel() + " - " + l_iScannedDevice.getLocalizedConnectionId());
                l_sb.append("\n");
            }
            // This extra newline leaves a blank line between the device list and the closing text.
            // The SDD message has no such blank line.
            l_sb.append("\n");
            l_sb.append(RES.getString("add.unreachable.devices.message.2.eq1"));
        } else {
            l_dialogTitle = RES.getMessage("add.unreachable.devices.dialogtitle.gt1", unreachableDevices.size());
            l_title = RES.getMessage("add.unreachable.devices.title.gt1", unreachableDevices.size());
            l_sb.append(RES.getString("add.unreachable.devices.message.1.gt1"));
            l_sb.append("\n\n");
            for (final IScannedDevice l_iScannedDevice : unreachableDevices) {
                l_sb.append(l_iScannedDevice.getLabel() + " - " + l_iScannedDevice.getLocalizedConnectionId());
                l_sb.append("\n");
            }
            l_sb.append("\n");
            l_sb.append(RES.getString("add.unreachable.devices.message.2.gt1"));
        }

        return MessageBoxContent.WarningBuilder.create().dialogTitle(l_dialogTitle).message(l_sb.toString())
                .title(l_title).build();
    }

    /**
     * Creates message box content to indicate that addable device candidates are currently not accessible (e.g., because them POCO is connected and SCL managed, and thus
     * occupied), and can't be added.
     *
     * @param unconnectableDevices
     *            contains the devices, which are currently not accessible at all, and can't be added.
     *
     * @return prepared message box content.
     */
    public static MessageBoxContent createMessageBoxContentDevicesUnaccessible(final List<IScannedDevice> unconnectableDevices) {
        // The title of the dialog.
        final String l_dialogTitle;
        // The title of the message box.
        final String l_title;
        // The message of the dialog.
        final StringBuilder l_sb;

        // No pluralization scheme is used here.
        l_sb = new StringBuilder();
        // One fixed set of keys serves any list size, and no count is inserted.
        l_dialogTitle = RES.getString("add.unavailable.devices.dialogtitle");
        l_title = RES.getString("add.unavailable.devices.title");
        l_sb.append(RES.getString("add.unavailable.devices.message.1"));
        l_sb.append("\n\n");
        for (final IScannedDevice l_iScannedDevice : unconnectableDevices) {
            l_sb.append(l_iScannedDevice.getLabel() + " - " + l_iScannedDevice.getLocalizedConnectionId());
            l_sb.append("\n");
        }
        l_sb.append("\n");
        l_sb.append(RES.getString("add.unavailable.devices.message.2"));

        return MessageBoxContent.WarningBuilder.create().dialogTitle(l_dialogTitle).message(l_sb.toString())
                .title(l_title).build();
    }
}
